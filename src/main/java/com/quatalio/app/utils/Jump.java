/*
 * Starts the target activity with the bundle's extras put on its Intent.
 */
package com.quatalio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Jump {
    public static void forward(Context context, Class<?> target, Bundle extras) {
        Intent intent = new Intent(context, target);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
