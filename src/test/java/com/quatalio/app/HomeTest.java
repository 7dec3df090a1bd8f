/*
 * Drives MainActivity's home screen under Robolectric against an ApiServer loaded from the JSON
 * strings TWO and ONE, or variants of them, and checks what the screen shows and does. The checks
 * cover the banner ViewPager and its dot row, the hot-loan ListView rows, banner autoplay, pull
 * gestures on the PullRefreshLayout, toasts for empty, refused and unreachable answers, and the
 * message flag. The static helpers find views by id and read them back as plain values; Start and
 * TapTest reuse them and TWO. Each test keeps its server in the server field, and the @After
 * method stops whichever server that field holds at the end.
 */
package com.quatalio.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.quatalio.app.refresh.OnRefreshListener;
import com.quatalio.app.refresh.PullRefreshLayout;
import com.quatalio.app.ui.activity.LoginActivity;
import com.quatalio.app.ui.activity.MainActivity;
import com.quatalio.app.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.ApiServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Two banners and two hot loans, plus the one user (phone 138, password pw) that TapTest logs
     * in with. The first banner is an h5 one with a URL; the second is a loandetail one that
     * points at loan 2 through mid.
     */
    static final String TWO = "{'banners':{'home_page_banner':[{'img':'b.png','type':'h5','url':'https://example.com/a','mid':0},"
            + "{'img':'b.png','type':'loandetail','mid':2}]},"
            + "'loans':[{'id':1,'name':'闪电贷','desc':'5000元'},{'id':2,'name':'安心借','desc':'20000元'}],'users':[{'phone':'138','password':'pw'}]}";
    /**
     * One banner, whose image none.png the third test expects to fail loading, and one loan with
     * id 3.
     */
    static final String ONE = "{'banners':{'home_page_banner':[{'img':'none.png','type':'h5','url':'https://example.com/c','mid':0}]},"
            + "'loans':[{'id':3,'name':'周转金','desc':'3000元'}]}";
    ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The banner container holds the ViewPager as child 0 and the dot row as child 1; both helpers
     * rely on that order for their casts.
     */
    static ViewPager pager(Activity activity) {
        return (ViewPager) ((ViewGroup) activity.findViewById(R.id.home_banner)).getChildAt(0);
    }

    static ViewGroup dots(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.home_banner)).getChildAt(1);
    }

    /**
     * Gives the resource id that the ImageView's drawable was built from, as Robolectric's shadow
     * recorded it, so a dot can be compared with R.drawable.dot_focused or dot_normal.
     */
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.borrowListView);
        List<String> rows = new ArrayList<>();
        // Walks only the rows the ListView currently has as child views and turns each into "name
        // desc", for example "闪电贷 5000元" for TWO's first loan.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row.findViewById(R.id.hot_name)) + " " + text(row.findViewById(R.id.hot_desc)));
        }
        return rows;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Down at y 200, two moves and up, at one instant, so that nothing flings. */
    static void drag(Activity activity, float dy) {
        View layout = activity.findViewById(R.id.refresh_layout);
        // Each pair is {action, offset from y 200}, where 0 is ACTION_DOWN, 2 is ACTION_MOVE and 1
        // is ACTION_UP. For dy 300 the finger goes down at 200, moves to 350 and then 500, and
        // lifts at 500; a negative dy drags upward instead.
        for (float[] event : new float[][] {{0, 0}, {2, dy / 2}, {2, dy}, {1, dy}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) event[0], 50, 200 + event[1], 0));
        }
    }

    @Test
    public void startShowsBannersAndHotLoans() throws Exception {
        server = Api.serve(TWO);
        MainActivity activity = Api.home();
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, dots(activity).getVisibility());
        assertEquals(R.drawable.dot_focused, image(dots(activity).getChildAt(0)));
        assertEquals(R.drawable.dot_normal, image(dots(activity).getChildAt(1)));
        // Both loans fit in the server's first page of ten, so both rows appear, in the order the
        // data lists them.
        assertEquals(asList("闪电贷 5000元", "安心借 20000元"), rows(activity));
        assertEquals(-2, pager(activity).getChildAt(1).getTranslationX(), 0);
        // Glide replaces card_default with the served image.
        Api.await(() -> !(((ImageView) pager(activity).getChildAt(0)).getDrawable() instanceof RoundedDrawable));
    }

    @Test
    public void threeBannersTurnOnePageEvery5sAlsoAfterARefresh() throws Exception {
        // Appending a third h5 banner after the mid 2 one makes three pages, so the turn order
        // wraps: starting at page 0, the pager shows 1, then 2, then 0.
        server = Api.serve(TWO.replace("'mid':2}", "'mid':2},{'img':'b.png','type':'h5','mid':0}"));
        MainActivity activity = Api.home();
        ViewPager pager = pager(activity);
        for (int refresh = 0; refresh < 2; refresh++) {
            int first = pager.getCurrentItem();
            for (int turn = 1; turn <= 3; turn++) {
                // Each 5 s of main-looper time must advance exactly one page, and the focused dot
                // must follow the current item.
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                assertEquals((first + turn) % 3, pager.getCurrentItem());
                assertEquals(R.drawable.dot_focused, image(dots(activity).getChildAt(pager.getCurrentItem())));
            }
            // Pulls down 300 to reload and waits until the scroll view is back at translation 0.
            // It then sleeps in real time and drains the main looper, so answers posted from
            // OkHttp's thread are handled before the second round checks that the pages keep
            // turning.
            drag(activity, 300);
            Api.await(() -> activity.findViewById(R.id.borrowScrollView).getTranslationY() == 0);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void oneBannerTakesNoSwipeButATapAndShowsCardDefaultWhenItsImageFails() throws Exception {
        server = Api.serve(ONE);
        MainActivity activity = Api.home();
        ViewPager pager = pager(activity);
        assertEquals(View.GONE, dots(activity).getVisibility());
        // With a single banner, the pager's onTouchEvent returns false for a down, so it takes no
        // swipe; the same down followed by an up 10 ms later still counts as a tap.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0);
        assertFalse(pager.onTouchEvent(down));
        pager.dispatchTouchEvent(down);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 50, 0));
        ShadowLooper.idleMainLooper();
        // Before any login, a banner tap opens LoginActivity rather than the banner's own page.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Real time passes for the failed image request, then the looper is drained, so the
        // fallback is in place: a RoundedDrawable whose bitmap came from card_default.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        RoundedDrawable page = (RoundedDrawable) ((ImageView) pager.getChildAt(0)).getDrawable();
        assertEquals(R.drawable.card_default, shadowOf(page.getSourceBitmap()).getCreatedFromResId());
    }

    @Test
    public void pullDownAtTheTopReloadsBothListsPullUpAtTheBottomCallsItsListener() throws Exception {
        StringBuilder loans = new StringBuilder();
        // Builds twelve loans with ids 1 to 12 and empty descriptions, each preceded by a comma;
        // substring(1) below drops the first comma.
        for (int i = 1; i <= 12; i++) {
            loans.append(",{'id':").append(i).append(",'name':'贷").append(i).append("','desc':''}");
        }
        // The greedy .* runs to the last ']' in TWO, so the users array is replaced along with the
        // loans; the banners come earlier and stay as they are.
        server = Api.serve(TWO.replaceFirst("'loans':\\[.*\\]", "'loans':[" + loans.substring(1) + "]"));
        MainActivity activity = Api.home();
        // Twelve loans yield ten rows, the size of one page of hot loans.
        assertEquals(10, rows(activity).size());
        PullRefreshLayout layout = activity.findViewById(R.id.refresh_layout);
        ScrollView scroll = activity.findViewById(R.id.borrowScrollView);
        List<String> calls = new ArrayList<>();
        // Swaps in a listener that only records which hook fired, so no reload runs during these
        // gestures.
        layout.setOnRefreshListener(new OnRefreshListener() {
            public void onPullDownRefresh() {
                calls.add("down");
            }

            public void onPullUpRefresh() {
                calls.add("up");
            }
        });
        // A pull down while not at the top calls nothing, and at the top neither a 50 px pull nor
        // an upward drag calls anything. Only a pull up after scrolling to the bottom reaches
        // onPullUpRefresh; the scroll offset of 100000 is clamped to the end.
        scroll.scrollTo(0, 100);
        drag(activity, 300);
        scroll.scrollTo(0, 0);
        drag(activity, 50);
        drag(activity, -300);
        assertEquals(asList(), calls);
        scroll.scrollTo(0, 100000);
        drag(activity, -300);
        assertEquals(asList("up"), calls);

        // The home fragment is the first fragment and implements OnRefreshListener, so setting it
        // back makes the next pull down reload for real, this time from a server with ONE's data.
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        layout.setOnRefreshListener((OnRefreshListener) home);
        server.stop();
        server = Api.serve(ONE);
        scroll.scrollTo(0, 0);
        drag(activity, 300);
        // During the reload the scroll view is held 60 px down, and it returns to 0 once both the
        // loan list and the banners show ONE's content.
        assertEquals(60, scroll.getTranslationY(), 0);
        Api.await(() -> rows(activity).equals(asList("周转金 3000元")) && pager(activity).getAdapter().getCount() == 1);
        assertEquals(0, scroll.getTranslationY(), 0);
    }

    @Test
    public void emptyRefusedAndUnansweredRequests() throws Exception {
        // Empty banner and loan lists hide both the banner frame and the banner view.
        server = Api.serve("{'banners':{'home_page_banner':[]},'loans':[]}");
        MainActivity activity = Api.home();
        assertEquals(View.GONE, activity.findViewById(R.id.bannerRl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home_banner).getVisibility());

        server.stop();
        // Without a home_page_banner key, ApiServer answers 404 with 没有该广告位, which the app shows
        // as a toast.
        server = Api.serve("{'banners':{},'loans':[]}");
        Api.home();
        assertTrue(ShadowToast.showedToast("没有该广告位"));

        // A second server answers every path with status 503 and its own errorMsg.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"errorMsg\":\"系统维护\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // Sets the quatalio.api property to the refusing server's port; the next Api.home is
        // expected to reach that server, which the 系统维护 toast below confirms.
        System.setProperty("quatalio.api", "http://127.0.0.1:" + refusing.getAddress().getPort());
        Api.home();
        // ShadowToast counts every toast of this test, so this total of 3 includes the earlier
        // 没有该广告位 toast along with those the 503 answers caused.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("系统维护"));

        // With the refusing server stopped, the request gets no answer at all, and the app shows
        // its network_error text.
        refusing.stop(0);
        activity = Api.home();
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageFlagIsClearedOnlyBy8003And80130() throws Exception {
        server = Api.serve(TWO);
        MainActivity activity = Api.home();
        SharedPreferences preferences = activity.getSharedPreferences(SharedPreferencesUtils.NAME, 0);
        // The flag starts as true. A call with only request code 8003, or only result code 80130,
        // must leave it set; only the pair 8003 with 80130 clears it.
        preferences.edit().putBoolean("mHaveMessage", true).commit();
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        home.onActivityResult(8003, 1, null);
        home.onActivityResult(1, 80130, null);
        assertTrue(preferences.getBoolean("mHaveMessage", false));
        home.onActivityResult(8003, 80130, null);
        assertFalse(preferences.getBoolean("mHaveMessage", true));
    }
}
