/*
 * Extras are read in initExtraBundle, before any layout exists. The screen reuses the hot-row
 * layout as its content, GETs LOAN_DETAIL with both extras as parameters, and on a 200 answer
 * fills the nav title and the row's two texts from one YnHotLoanBean.
 */
package com.quatalio.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.quatalio.app.R;
import com.quatalio.app.bean.LazyCardEntityResponse;
import com.quatalio.app.common.ConstantValue;
import com.quatalio.app.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 产品详情: asks the API for the product named by the extra "productId" and shows it.
 */
public class ProductDetailActivity extends BaseActivity {
    /**
     * Null when the Intent lacks the extra; HashMap accepts a null value, so it is then sent as a
     * null parameter.
     */
    private String productId, loanposition;

    @Override
    protected void initExtraBundle() {
        productId = getIntent().getStringExtra("productId");
        loanposition = getIntent().getStringExtra("loanposition");
    }

    @Override
    protected int getLayoutResId() {
        // The hot-row layout supplies the hot_name and hot_desc views that initData fills.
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
        loadData("GET", ConstantValue.LOAN_DETAIL, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The whole body is read as a single loan; its name is shown twice, in the nav bar
                // and in the row.
                LazyCardEntityResponse.YnHotLoanBean loan = GsonUtils.json2bean(response.body(), LazyCardEntityResponse.YnHotLoanBean.class);
                setTitleForNavbar(loan.name);
                ((TextView) getViewById(R.id.hot_name)).setText(loan.name);
                ((TextView) getViewById(R.id.hot_desc)).setText(loan.desc);
            }
        });
    }

    @Override
    protected void leftButtonClicked(View v) {
        // The back arrow closes the screen.
        finish();
    }
}
