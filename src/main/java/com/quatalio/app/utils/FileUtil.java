package com.quatalio.app.utils;

import android.content.Context;

public class FileUtil {
    /** The key the login screen saves the user's token under. */
    public static final String TOKEN = "token";

    public static String getToken(Context context) {
        return SharedPreferencesUtils.getString(context, TOKEN);
    }
}
