package com.quatalio.app;

import android.view.View;

import com.quatalio.app.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import stub.ApiServer;

/**
 * The start (README): the API stand-in with the sample data, or the data file named by -Ddata,
 * and the real MainActivity under Robolectric; prints what the home screen shows.
 * Not named *Test, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ApiServer server = Api.serve(Paths.get(System.getProperty("data", "stubs/server/sample-data.json")));
        MainActivity activity = Api.home();
        boolean banner = activity.findViewById(R.id.home_banner).getVisibility() == View.VISIBLE;
        System.out.println("== 首页\nbanner pages: " + (banner ? HomeTest.pager(activity).getAdapter().getCount() : 0));
        for (String row : HomeTest.rows(activity)) {
            System.out.println("hot loan: " + row);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        server.stop();
    }
}
