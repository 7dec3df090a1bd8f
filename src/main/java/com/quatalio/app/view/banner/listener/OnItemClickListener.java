/*
 * ConvenientBanner passes the index of the tapped page, when taps are allowed.
 */
package com.quatalio.app.view.banner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
