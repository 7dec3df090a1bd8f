/*
 * Prints a plain-text view of the home screen, loaded from a JSON data file named by the data
 * system property or, by default, stubs/server/sample-data.json. For each banner it reports
 * whether the image arrived or the banner stayed on card_default, then prints each hot-loan row
 * and the latest toast, if there is one. It reuses HomeTest's helpers and stops the server at the
 * end.
 */
package com.quatalio.app;

import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quatalio.app.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import stub.ApiServer;

/** The start (README); not named *Test, so the normal test run leaves it out. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ApiServer server = Api.serve(Paths.get(System.getProperty("data", "stubs/server/sample-data.json")));
        MainActivity activity = Api.home();
        System.out.println("== 首页");
        ViewPager pager = HomeTest.pager(activity);
        if (activity.findViewById(R.id.home_banner).getVisibility() == View.VISIBLE) {
            // Keeping every page alive makes each banner a child of the pager, so all of them load
            // and get listed.
            pager.setOffscreenPageLimit(pager.getAdapter().getCount());
            // About a second of real time, with looper time advanced alongside, lets image answers
            // from the server arrive and be applied.
            for (int wait = 0; wait < 10; wait++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            for (int i = 0; i < pager.getChildCount(); i++) {
                // A TransitionDrawable counts as a loaded image; any other drawable is reported as
                // card_default.
                boolean image = ((ImageView) pager.getChildAt(i)).getDrawable() instanceof TransitionDrawable;
                System.out.println("banner " + (i + 1) + ": " + (image ? "image" : "card_default"));
            }
        }
        for (String row : HomeTest.rows(activity)) {
            System.out.println("hot loan: " + row);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        server.stop();
    }
}
