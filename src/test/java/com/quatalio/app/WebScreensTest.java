/*
 * Opens the four web screens directly with title, url and urlstatus extras and checks them through
 * Robolectric's ShadowWebView. The checks cover the URL each screen loads (H5Activity adds the
 * saved token), the titles, the loading dialog, back handling, and which links leave for an
 * outside viewer. That viewer is a fake https handler that only addViewer puts into the shadow
 * package manager, so tests can compare behaviour with and without an app able to take a link.
 * wentToViewer counts a link as handed over only when that viewer was started and the screen is
 * finishing.
 */
package com.quatalio.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.quatalio.app.utils.FileUtil;
import com.quatalio.app.utils.SharedPreferencesUtils;
import com.quatalio.app.webview.H5Activity;
import com.quatalio.app.webview.HomeBannerWithUrlActivity;
import com.quatalio.app.webview.ProtrcolActivity;
import com.quatalio.app.webview.RetryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    static final ComponentName VIEWER = new ComponentName("org.viewer", "org.viewer.View");

    /**
     * setup runs create, start and resume, so the WebView has already been told to load the url by
     * the time this returns.
     */
    static <T extends Activity> T open(Class<T> screen, String url, int urlstatus) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("title", "活动").putExtra("url", url).putExtra("urlstatus", urlstatus);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static ShadowWebView web(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview));
    }

    /** Follows a link in the screen's page; true when it went to the viewer and the screen closed. */
    static boolean follow(Activity screen, String url) {
        // Calls the client's hook as the WebView would for a clicked link. Its return value is not
        // used; the started activity and the finishing state decide the result.
        web(screen).getWebViewClient().shouldOverrideUrlLoading(screen.findViewById(R.id.webview), url);
        return wentToViewer(screen);
    }

    static boolean wentToViewer(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next != null && VIEWER.equals(next.getComponent()) && screen.isFinishing();
    }

    @Test
    public void h5AppendsTheTokenShowsTheTitleAndStepsBack() {
        // Token t1 is added as a query parameter, after ? when the URL has no query and after &
        // when it already has one, such as x=1.
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), FileUtil.TOKEN, "t1");
        assertEquals("https://example.com/a?token=t1", web(open(H5Activity.class, "https://example.com/a", 0)).getLastLoadedUrl());
        H5Activity h5 = open(H5Activity.class, "https://example.com/a?x=1", 0);
        assertEquals("https://example.com/a?x=1&token=t1", web(h5).getLastLoadedUrl());
        assertEquals("活动", HomeTest.text(h5.findViewById(R.id.nav_title)));
        assertEquals("活动", HomeTest.text(h5.findViewById(R.id.text_title)));
        // A loading dialog shows while the page loads and closes once onPageFinished is called.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        web(h5).getWebViewClient().onPageFinished(h5.findViewById(R.id.webview), web(h5).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // While the WebView can go back, both the nav_left button and the back key step back,
        // giving two goBack calls, and the screen stays open. Once it cannot go back, nav_left
        // closes the screen; on a fresh screen, backiv closes it too.
        web(h5).setCanGoBack(true);
        h5.findViewById(R.id.nav_left).performClick();
        assertTrue(h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web(h5).getGoBackInvocations());
        assertFalse(h5.isFinishing());
        web(h5).setCanGoBack(false);
        h5.findViewById(R.id.nav_left).performClick();
        assertTrue(h5.isFinishing());
        H5Activity other = open(H5Activity.class, "https://example.com/a", 0);
        other.findViewById(R.id.backiv).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void bannerAndProtocolScreensLoadTheirPageAndLinksAndClose() throws Exception {
        addViewer();
        for (Class<? extends Activity> screen : new Class[] {HomeBannerWithUrlActivity.class, ProtrcolActivity.class}) {
            Activity page = open(screen, "https://example.com/p", 0);
            // These screens load the URL as given, and with a viewer present they keep an ordinary
            // https link inside their WebView.
            assertEquals("https://example.com/p", web(page).getLastLoadedUrl());
            assertEquals("活动", HomeTest.text(page.findViewById(R.id.nav_title)));
            assertFalse(follow(page, "https://example.com/q"));
            assertEquals("https://example.com/q", web(page).getLastLoadedUrl());
            page.findViewById(R.id.nav_left).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void retryHandsStatus3ToTheViewerAndLoadsOthers() throws Exception {
        addViewer();
        // urlstatus 3 sends the URL to the viewer and closes the screen at once, while status 0
        // loads the URL in place.
        assertTrue(wentToViewer(open(RetryActivity.class, "https://example.com/r", 3)));
        assertEquals("https://example.com/r", web(open(RetryActivity.class, "https://example.com/r", 0)).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheFirstViewer() throws Exception {
        H5Activity h5 = open(H5Activity.class, "https://example.com/a", 0);
        // With no viewer installed, an .apk link is not handed anywhere. Once a viewer exists,
        // ordinary links still load inside, and only the .apk link goes to the viewer and closes
        // the screen.
        assertFalse(follow(h5, "https://example.com/app.apk"));
        addViewer();
        assertFalse(follow(h5, "https://example.com/b"));
        assertEquals("https://example.com/b", web(h5).getLastLoadedUrl());
        assertTrue(follow(h5, "https://example.com/app.apk"));
    }

    static void addViewer() throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers VIEWER with a VIEW filter for the https scheme, so https VIEW intents resolve
        // to it.
        packageManager.addActivityIfNotPresent(VIEWER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(VIEWER, filter);
    }
}
