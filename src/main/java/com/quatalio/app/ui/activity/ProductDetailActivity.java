package com.quatalio.app.ui.activity;

import android.os.Bundle;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 产品详情: asks the API for the product named by the extra "productId" and shows it.
 */
public class ProductDetailActivity extends BaseActivity {
    private String productId, loanposition;

    @Override
    protected void initExtraBundle() {
        productId = getIntent().getStringExtra("productId");
        loanposition = getIntent().getStringExtra("loanposition");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_home_hot;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setImageForNavButton(ButtonType.LEFT, R.drawable.back_arrow_wt);
        setVisibilityForNavButton(ButtonType.RIGHT, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("loanposition", loanposition);
        new Request<String, Request>("GET", ConstantValue.host() + ConstantValue.LOAN_DETAIL, params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (200 == response.code()) {
                    LazyCardEntityResponse.YnHotLoanBean loan = GsonUtils.json2bean(response.body(), LazyCardEntityResponse.YnHotLoanBean.class);
                    setTitleForNavbar(loan.name);
                    ((TextView) getViewById(R.id.hot_name)).setText(loan.name);
                    ((TextView) getViewById(R.id.hot_desc)).setText(loan.desc);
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

    @Override
    protected void leftButtonClicked(View v) {
        finish();
    }
}
