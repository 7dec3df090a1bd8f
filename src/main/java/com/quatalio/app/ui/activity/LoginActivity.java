package com.quatalio.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.quatalio.app.R;
import com.quatalio.app.bean.LazyCardEntityResponse;
import com.quatalio.app.common.ConstantValue;
import com.quatalio.app.utils.FileUtil;
import com.quatalio.app.utils.GsonUtils;
import com.quatalio.app.utils.SharedPreferencesUtils;
import com.quatalio.app.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录: sends phone and password; saves the token the API returns and closes.
 */
public class LoginActivity extends BaseActivity {
    private EditText phone, password;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setImageForNavButton(ButtonType.LEFT, R.drawable.back_arrow_wt);
        setVisibilityForNavButton(ButtonType.RIGHT, false);
        setTitleForNavbar(getString(R.string.login));
        phone = (EditText) getViewById(R.id.login_phone);
        password = (EditText) getViewById(R.id.login_password);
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
        params.put("phone", phone.getText().toString());
        params.put("password", password.getText().toString());
        new Request<String, Request>("POST", ConstantValue.host() + ConstantValue.LOGIN, params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (200 == response.code()) {
                    Map<?, ?> result = GsonUtils.json2bean(response.body(), Map.class);
                    SharedPreferencesUtils.saveString(context, FileUtil.TOKEN, (String) result.get("token"));
                    finish();
                } else {
                    LazyCardEntityResponse.YnError ynError = GsonUtils.json2bean(response.body(), LazyCardEntityResponse.YnError.class);
                    Toast.makeText(context, ynError.errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                UIUtils.handleFailure(context, response);
            }
        });
    }
}
