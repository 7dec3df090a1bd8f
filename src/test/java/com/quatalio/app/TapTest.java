/*
 * Checks what taps lead to on the home screen and on the login and product detail screens, against
 * an ApiServer serving HomeTest.TWO. The tests cover the login result, the screen and extras that
 * a banner or hot-loan tap opens, and the detail or refusal for a product id. A tap made without a
 * token first opens LoginActivity; the login helper completes that screen from the intent it was
 * given, after which the same tap reaches its real target. The @After method stops the server each
 * test stored.
 */
package com.quatalio.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.quatalio.app.ui.activity.LoginActivity;
import com.quatalio.app.ui.activity.MainActivity;
import com.quatalio.app.ui.activity.ProductDetailActivity;
import com.quatalio.app.utils.FileUtil;
import com.quatalio.app.utils.UIUtils;
import com.quatalio.app.webview.H5Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.ApiServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TapTest {
    ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Takes the next started activity off Robolectric's queue, so consecutive calls see
     * consecutive starts, and fails unless that activity is the given screen.
     */
    static Intent opened(MainActivity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Phone 138 is TWO's only user, so the password decides the outcome: pw logs in, and anything
     * else is refused.
     */
    static LoginActivity login(Intent intent, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("138");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void loginSavesTheTokenOrShowsTheRefusal() throws Exception {
        server = Api.serve(HomeTest.TWO);
        // The wrong password gets a 401 from the server, and the app shows its errorMsg as a
        // toast.
        login(new Intent(), "wrong");
        Api.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity login = login(new Intent(), "pw");
        Api.await(login::isFinishing);
        // After a successful login the screen finishes, and the token is non-empty and stored
        // identically in both places the app keeps it.
        assertFalse(UIUtils.getUserToken(login).isEmpty());
        assertEquals(UIUtils.getUserToken(login), FileUtil.getToken(login));
    }

    @Test
    public void bannerTapOpensLoginThenItsScreen() throws Exception {
        server = Api.serve(HomeTest.TWO);
        MainActivity activity = Api.home();
        ViewPager pager = HomeTest.pager(activity);
        pager.getChildAt(0).performClick();
        LoginActivity login = login(opened(activity, LoginActivity.class), "pw");
        Api.await(login::isFinishing);
        // With a token, the first banner (an h5 one) opens H5Activity with its url and the 活动详情
        // title. The second (loandetail with mid 2) opens the product detail for id 2, marked
        // bannerdetail.
        pager.getChildAt(0).performClick();
        Intent h5 = opened(activity, H5Activity.class);
        assertEquals("活动详情", h5.getStringExtra("title"));
        assertEquals("https://example.com/a", h5.getStringExtra("url"));
        pager.getChildAt(1).performClick();
        Intent detail = opened(activity, ProductDetailActivity.class);
        assertEquals("2", detail.getStringExtra("productId"));
        assertEquals("bannerdetail", detail.getStringExtra("loanposition"));
    }

    @Test
    public void hotLoanTapRecordsTheViewOpensTheDetailAndDropsAFastSecondTap() throws Exception {
        server = Api.serve(HomeTest.TWO);
        MainActivity activity = Api.home();
        ListView list = activity.findViewById(R.id.borrowListView);
        // Moves the clock forward a second before each counted tap, so that tap does not fall
        // within the interval after the last one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.getChildAt(1).performClick();
        LoginActivity login = login(opened(activity, LoginActivity.class), "pw");
        Api.await(login::isFinishing);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.getChildAt(1).performClick();
        // This tap on row 0 comes right after the row 1 tap with no clock advance, so it is
        // dropped: only the detail for loan 2 starts, and the queue is empty afterwards.
        list.getChildAt(0).performClick();
        Intent detail = opened(activity, ProductDetailActivity.class);
        assertEquals("2", detail.getStringExtra("productId"));
        assertEquals("hotdetail", detail.getStringExtra("loanposition"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        String token = UIUtils.getUserToken(activity);
        // The row 1 tap also posts the view to /loan/record, so the server lists loan 2 under this
        // login's token.
        Api.await(() -> server.records(token).equals(asList("2")));
    }

    @Test
    public void productDetailShowsTheProductOrTheRefusal() throws Exception {
        server = Api.serve(HomeTest.TWO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("loanposition", "hotdetail");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent.putExtra("productId", "2")).setup().get();
        Api.await(() -> "安心借".equals(HomeTest.text(detail.findViewById(R.id.hot_name))));
        assertEquals("20000元", HomeTest.text(detail.findViewById(R.id.hot_desc)));
        // The same intent with productId overwritten to 9, which no loan in TWO has, produces
        // 没有该产品 as a toast.
        Robolectric.buildActivity(ProductDetailActivity.class, intent.putExtra("productId", "9")).setup();
        Api.await(() -> "没有该产品".equals(ShadowToast.getTextOfLatestToast()));
    }
}
