/*
 * Builds one banner page view, then fills it with that page's item and index.
 */
package com.quatalio.app.view.banner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
