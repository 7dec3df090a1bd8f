/*
 * Stand-in for the app's API server, which is not to be had here: serves every endpoint the app
 * calls (ConstantValue's paths) from a JSON data file, and the image files that file names from
 * the file's folder. Bad input gets a non-200 code and {"errorMsg": ...}. Tests and the start use
 * it; the app does not ship it.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    private static final int PAGE_SIZE = 10;
    private final Path dataFile;
    private final JsonObject data;
    private final HttpServer server;
    /** token -> loan ids viewed, for each token login gave out */
    private final Map<String, List<String>> records = new HashMap<>();

    /** Serves dataFile on the given port of this machine (0: a free one). */
    public ApiServer(Path dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        data = new Gson().fromJson(Files.readString(dataFile), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<String> records(String token) {
        return records.get(token);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().getPath(), path = uri.startsWith("/img/") ? "/img/" : uri;
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object answer = null;
        if (path.equals("/img/")) {
            Path image = dataFile.resolveSibling(uri.substring(5));
            if (Files.isRegularFile(image)) {
                send(exchange, 200, Files.readAllBytes(image));
                return;
            }
        } else if (path.equals("/banner/list")) {
            JsonElement banners = data.getAsJsonObject("banners").get(String.valueOf(params.get("position")));
            if (banners != null) {
                JsonArray list = banners.getAsJsonArray().deepCopy();
                for (JsonElement banner : list) {
                    JsonObject b = banner.getAsJsonObject();
                    b.addProperty("img", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/" + b.get("img").getAsString());
                }
                answer = Map.of("list", list);
            }
        } else if (path.equals("/loan/hot") && String.valueOf(params.get("pno")).matches("\\d+")) {
            int pno = Integer.parseInt(params.get("pno"));
            JsonArray loans = data.getAsJsonArray("loans"), page = new JsonArray();
            for (int i = pno * PAGE_SIZE; i < loans.size() && i < (pno + 1) * PAGE_SIZE; i++) {
                page.add(loans.get(i));
            }
            answer = Map.of("list", page);
        } else if (path.equals("/user/login")) {
            for (JsonElement user : data.getAsJsonArray("users")) {
                if (user.getAsJsonObject().get("phone").getAsString().equals(params.get("phone"))
                        && user.getAsJsonObject().get("password").getAsString().equals(params.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    records.put(token, new ArrayList<>());
                    answer = Map.of("token", token);
                }
            }
        } else if (path.equals("/loan/record")) {
            if (!records.containsKey(params.get("token"))) {
                send(exchange, 401, Map.of("errorMsg", "请先登录"));
                return;
            }
            if (loan(params.get("loanId")) != null) {
                records.get(params.get("token")).add(params.get("loanId"));
                answer = Map.of();
            }
        } else if (path.equals("/loan/detail")) {
            answer = loan(params.get("productId"));
        }
        if (answer != null) {
            send(exchange, 200, answer);
        } else {
            send(exchange, path.equals("/user/login") ? 401 : 404, Map.of("errorMsg", ERRORS.getOrDefault(path, "没有该接口")));
        }
    }

    private static final Map<String, String> ERRORS = Map.of("/img/", "没有该图片", "/banner/list", "没有该广告位",
            "/loan/hot", "页码无效", "/user/login", "手机号或密码错误", "/loan/record", "没有该产品", "/loan/detail", "没有该产品");

    private JsonObject loan(String id) {
        for (JsonElement loan : data.getAsJsonArray("loans")) {
            if (loan.getAsJsonObject().get("id").getAsString().equals(id)) {
                return loan.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
