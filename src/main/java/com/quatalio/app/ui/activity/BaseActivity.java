/*
 * Base for screens. onCreate puts the subclass layout inside R.id.content of activity_base, wires
 * the left nav button to the leftButtonClicked hook, and then calls the subclass hooks. The nav
 * bar helpers, the one shared ProgressDialog and loadData are all used by subclasses, and by
 * fragments through BaseFragment. loadData prefixes ConstantValue.host() to the path and sends
 * only 200 answers on to the caller's callback.
 */
package com.quatalio.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.quatalio.app.R;
import com.quatalio.app.bean.LazyCardEntityResponse;
import com.quatalio.app.common.ConstantValue;
import com.quatalio.app.utils.GsonUtils;
import com.quatalio.app.utils.UIUtils;

import java.util.Map;

/**
 * A screen with a nav bar (left button, title, right button) above its own layout.
 * Order: initExtraBundle, the layout of getLayoutResId, initView, initData.
 */
public abstract class BaseActivity extends FragmentActivity {
    public enum ButtonType {
        LEFT, RIGHT
    }

    /**
     * Set to this in onCreate; the anonymous request callbacks use it for toasts.
     */
    protected Context context;
    private String tag;
    /**
     * Holds at most one dialog, because showLoading dismisses the previous one first.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Runs before any subclass hook, so UIUtils.getString works inside them.
        UIUtils.init(this);
        // Runs before setContentView, so subclasses can read Intent extras here for later use in
        // initView and initData.
        initExtraBundle();
        setContentView(R.layout.activity_base);
        // Inflating with a non-null root attaches the subclass layout inside the content
        // container.
        getLayoutInflater().inflate(getLayoutResId(), findViewById(R.id.content));
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButtonClicked(v);
            }
        });
        // initView comes first so views exist when initData starts requests that fill them.
        initView(savedInstanceState);
        initData(savedInstanceState);
    }

    protected abstract int getLayoutResId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    protected void initExtraBundle() {
    }

    /**
     * Does nothing by default; subclasses override it, for example to call finish().
     */
    protected void leftButtonClicked(View v) {
    }

    protected <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    private ImageView navButton(ButtonType type) {
        // Both nav buttons are ImageViews in activity_base.
        return findViewById(type == ButtonType.LEFT ? R.id.nav_left : R.id.nav_right);
    }

    protected void setVisibilityForNavButton(ButtonType type, boolean visible) {
        navButton(type).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setImageForNavButton(ButtonType type, int resId) {
        navButton(type).setImageResource(resId);
    }

    protected void setTitleForNavbar(String title) {
        ((TextView) findViewById(R.id.nav_title)).setText(title);
    }

    protected void setTitleColorForNavbar(int color) {
        ((TextView) findViewById(R.id.nav_title)).setTextColor(color);
    }

    protected void setTitleBarBackground(int resId) {
        findViewById(R.id.navbar).setBackgroundResource(resId);
    }

    public void showLoading(String message) {
        dismissLoading();
        // A null title shows only the message.
        loading = ProgressDialog.show(this, null, message);
    }

    public void dismissLoading() {
        // The checks make a call with no dialog, or an already closed one, a no-op.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Sends a request to the API path url; a 200 answer goes to onOk, another shows its errorMsg.
     */
    protected void loadData(String method, String url, Map<String, String> params, final StringCallback onOk) {
        new Request<String, Request>(method, ConstantValue.host() + url, params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only exactly 200 counts as success. For example, a 201 goes to the else branch,
                // and its body is read as a YnError whose errorMsg is toasted.
                if (200 == response.code()) {
                    onOk.onSuccess(response);
                } else {
                    LazyCardEntityResponse.YnError ynError = GsonUtils.json2bean(response.body(), LazyCardEntityResponse.YnError.class);
                    Toast.makeText(context, ynError.errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Reached when there is no answer at all; the exception is logged and a
                // network_error toast is shown.
                UIUtils.handleFailure(context, response);
            }
        });
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    /** Analytics stand-in: logs the page shown. */
    protected void setPageName(String pageName) {
        // Until setTag is called, tag is null and the line reads "null <pageName>".
        Log.i("page", tag + " " + pageName);
    }
}
