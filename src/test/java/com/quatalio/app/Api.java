package com.quatalio.app;

import com.quatalio.app.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

import static org.junit.Assert.assertTrue;

/** Test helper: the API stand-in, the home screen, a wait on the main looper. */
public class Api {
    /** Serves json, written with ' for ", and b.png; points the app at it. */
    public static ApiServer serve(String json) throws Exception {
        Path data = Files.createTempDirectory("api").resolve("data.json");
        Files.writeString(data, json.replace('\'', '"'));
        Files.copy(Paths.get("stubs/server/banner1.png"), data.resolveSibling("b.png"));
        return serve(data);
    }

    public static ApiServer serve(Path data) throws Exception {
        ApiServer server = new ApiServer(data, 0);
        System.setProperty("quatalio.api", server.url());
        return server;
    }

    /** Starts MainActivity and waits for both of its requests to be answered. */
    public static MainActivity home() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the main looper, 10 ms at a time, until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
