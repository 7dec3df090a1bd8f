package com.quatalio.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quatalio.app.R;
import com.quatalio.app.ui.fragment.HomeFragment;

/**
 * The launcher: shows the home screen.
 */
public class MainActivity extends BaseActivity {
    private static MainActivity mainClass;

    public static MainActivity getMainClass() {
        return mainClass;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mainClass = this;
        // The home screen draws its own title bar.
        getViewById(R.id.navbar).setVisibility(View.GONE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new HomeFragment()).commit();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /** Opens the login screen; the arguments are not used. */
    public void goLogin(String from, String extra, int requestCode) {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
