/*
 * Static helpers. getString relies on the application context that init stores. The failure path
 * logs the exception and shows a network_error toast.
 */
package com.quatalio.app.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.quatalio.app.R;

public class UIUtils {
    /**
     * The application context, not the activity, so no screen is held after it closes; it is null
     * until init.
     */
    private static Context appContext;

    /** BaseActivity hands the application in, for getString. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Needs init first, which BaseActivity.onCreate does.
     */
    public static String getString(int resId) {
        return appContext.getString(resId);
    }

    public static String getUserToken(Context context) {
        return FileUtil.getToken(context);
    }

    /** Analytics stand-in: logs the event. */
    public static void utrack(Context context, String event) {
        Log.i("utrack", event);
    }

    /** A request got no answer. */
    public static void handleFailure(Context context, Response<String> response) {
        // Passing the throwable logs its stack trace too.
        Log.w("network", "no answer", response.getException());
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
