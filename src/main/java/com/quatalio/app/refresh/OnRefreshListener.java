/*
 * PullRefreshLayout calls these when a pull past its threshold is released.
 */
package com.quatalio.app.refresh;

public interface OnRefreshListener {
    void onPullDownRefresh();

    void onPullUpRefresh();
}
