package com.quatalio.app.mBanner;

import android.view.View;

/**
 * The callbacks a banner calls: one to fill each page, one for a tap on a page.
 */
public class BGABanner {

    public interface Adapter {
        void fillBannerItem(BGABanner banner, View itemView, Object model, int position);
    }

    public interface Delegate {
        void onBannerItemClick(BGABanner banner, View itemView, Object model, int position);
    }
}
