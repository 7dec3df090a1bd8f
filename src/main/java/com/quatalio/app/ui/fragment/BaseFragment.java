/*
 * Base for fragments. onAttach keeps the host Activity, and onCreateView inflates the layout,
 * creates a Glide RequestManager tied to this fragment, and then runs the hooks in order. Loading
 * dialogs go through the host, which must be a BaseActivity. loadData, unlike BaseActivity's
 * version, hands every answer to the callback without checking the status code.
 */
package com.quatalio.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.quatalio.app.common.ConstantValue;
import com.quatalio.app.ui.activity.BaseActivity;

import java.util.Map;

/**
 * Inflates getLayoutResId, then calls initView, initListener and initData.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach by casting the context, so the host must be an Activity.
     */
    protected Activity activity;
    /**
     * Glide.with(this) ties image loads to this fragment's lifecycle; it is ready from initView
     * on.
     */
    protected RequestManager requestManager;
    /**
     * Null until onCreateView, so getViewById works only from initView onward.
     */
    private View rootView;
    private String tag;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        requestManager = Glide.with(this);
        // Views are found first, then listeners are wired, then data is requested.
        initView(savedInstanceState);
        initListener();
        initData();
        return rootView;
    }

    protected abstract int getLayoutResId();

    protected abstract void initView(Bundle savedInstanceState);

    protected void initListener() {
    }

    protected abstract void initData();

    protected <T extends View> T getViewById(int id) {
        // Searches only this fragment's view, not the whole activity.
        return rootView.findViewById(id);
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    /** Analytics stand-in: logs the page shown. */
    protected void setPageName(String pageName) {
        Log.i("page", tag + " " + pageName);
    }

    protected void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading(String message) {
        ((BaseActivity) activity).showLoading(message);
    }

    protected void dismissLoading() {
        ((BaseActivity) activity).dismissLoading();
    }

    /**
     * Sends a request to the API path url; NO_CACHE, the one cache mode, always goes to the network.
     */
    protected void loadData(String method, String url, CacheMode cacheMode, Map<String, String> params, StringCallback callback) {
        // The callback gets every answer, including non-200 ones, so it must check the code
        // itself.
        new Request<String, Request>(method, ConstantValue.host() + url, params).execute(callback);
    }
}
