/*
 * The login button builds a phone and password map and POSTs it through BaseActivity.loadData.
 * That call gets only 200 answers. The answer's token field is written to the shared preferences,
 * where FileUtil.getToken reads it.
 */
package com.quatalio.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.quatalio.app.R;
import com.quatalio.app.common.ConstantValue;
import com.quatalio.app.utils.FileUtil;
import com.quatalio.app.utils.GsonUtils;
import com.quatalio.app.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录: sends phone and password; saves the token the API returns and closes.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Read only when the button is tapped.
     */
    private EditText phone, password;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setImageForNavButton(ButtonType.LEFT, R.drawable.back_arrow_wt);
        // Only the back button is shown in the nav bar.
        setVisibilityForNavButton(ButtonType.RIGHT, false);
        setTitleForNavbar(getString(R.string.login));
        phone = getViewById(R.id.login_phone);
        password = getViewById(R.id.login_password);
        getViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void leftButtonClicked(View v) {
        finish();
    }

    private void login() {
        Map<String, String> params = new HashMap<>();
        // Sent as typed; empty fields are still sent, as "".
        params.put("phone", phone.getText().toString());
        params.put("password", password.getText().toString());
        // Non-200 answers are toasted by BaseActivity and never reach this callback.
        loadData("POST", ConstantValue.LOGIN, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is read as a plain Map, so "token" must be a JSON string for the cast
                // below to succeed.
                Map<?, ?> result = GsonUtils.json2bean(response.body(), Map.class);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so FileUtil.getToken sees the token immediately.
                SharedPreferencesUtils.saveString(context, FileUtil.TOKEN, (String) result.get("token"));
                // Returns to whichever screen opened login.
                finish();
            }
        });
    }
}
