/*
 * Shows a home screen with a banner carousel over a list of hot loan products, both filled from
 * server requests sent through loadData. initView binds the views, asks for the banners, attaches
 * HomeHotAdapter to mBorrowDataList and then asks for the first page of loans; pull-down refresh
 * repeats both requests. The loan request's callback drives the loading dialog and ends the
 * pull-refresh animation. Banner and row taps check for a user token: without one they open login,
 * otherwise they open ProductDetailActivity or H5Activity, and a row tap also posts a browse
 * record.
 */
package com.quatalio.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.makeramen.roundedimageview.RoundedImageView;
import com.quatalio.app.R;
import com.quatalio.app.adapter.HomeHotAdapter;
import com.quatalio.app.bean.LazyCardEntityResponse;
import com.quatalio.app.common.ConstantValue;
import com.quatalio.app.mBanner.BGABanner;
import com.quatalio.app.refresh.OnRefreshListener;
import com.quatalio.app.refresh.PullRefreshLayout;
import com.quatalio.app.ui.activity.MainActivity;
import com.quatalio.app.ui.activity.ProductDetailActivity;
import com.quatalio.app.utils.CommonUtils;
import com.quatalio.app.utils.FileUtil;
import com.quatalio.app.utils.GsonUtils;
import com.quatalio.app.utils.Jump;
import com.quatalio.app.utils.SharedPreferencesUtils;
import com.quatalio.app.utils.StringUtils;
import com.quatalio.app.utils.UIUtils;
import com.quatalio.app.utils.transfrom.GlideRoundTransform;
import com.quatalio.app.view.banner.ConvenientBanner;
import com.quatalio.app.view.banner.holder.CBViewHolderCreator;
import com.quatalio.app.view.banner.holder.Holder;
import com.quatalio.app.view.banner.listener.OnItemClickListener;
import com.quatalio.app.view.listview.MyListView;
import com.quatalio.app.webview.H5Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 *
 */
public class HomeFragment extends BaseFragment implements BGABanner.Adapter, OnRefreshListener, View.OnClickListener, HomeHotAdapter.OnItemClickListener ,BGABanner.Delegate{
    private static final String TAG = HomeFragment.class.getSimpleName();
    private PullRefreshLayout mRefreshLayout;
    private MyListView mListView;
    private ScrollView mScrollView;
    private RelativeLayout topRL;


    private int height;
    private TextView titleTV;
    private int clickHelp=0;
    private int clicMessage = 0;

    private RelativeLayout bannerRl;
    private ConvenientBanner convenientBanner;
    private ImageView home_bannerLeft;



    private List<LazyCardEntityResponse.YnBannerBean> mBannerDataList = new ArrayList<>();
    private HomeHotAdapter mBorrowAdapter;
    /**
     * The adapter keeps this same list instance, so getBorrowDataList refills it in place instead
     * of replacing it.
     */
    private List<LazyCardEntityResponse.YnHotLoanBean> mBorrowDataList = new ArrayList<>();
    private static final String PAGENAME = "首页";
    /**
     * Holds the last parsed hot-loan response; it is overwritten on every successful list request.
     */
    private LazyCardEntityResponse.YnHotLoan mRequest;
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTag(TAG);
        setPageName(PAGENAME);
        topRL = getViewById(R.id.topRL);
        mRefreshLayout = getViewById(R.id.refresh_layout);
        titleTV = getViewById(R.id.titleTV);
        mScrollView = getViewById(R.id.borrowScrollView);
        mListView = getViewById(R.id.borrowListView);

        convenientBanner = getViewById(R.id.home_banner);
        home_bannerLeft = getViewById(R.id.home_bannerLeft);
        bannerRl = getViewById(R.id.bannerRl);
        // The banner callback touches only banner views, so it does not depend on the adapter
        // created below.
        getBorrowBanner();
        // The adapter gets the live mBorrowDataList, so later clear/addAll plus
        // notifyDataSetChanged show new rows without handing over a new list.
        mBorrowAdapter = new HomeHotAdapter(activity,mBorrowDataList);
        mListView.setAdapter(mBorrowAdapter);

        // Called after the adapter exists, so the null check on mBorrowAdapter in onSuccess finds
        // it set.
        getBorrowDataList();
    }
    private void initListeners(){
    }

    /**
     * Needs mBorrowAdapter from initView; refresh gestures go to onPullDownRefresh and row taps to
     * OnItemTypeClick.
     */
    @Override
    protected void initListener() {
        super.initListener();
        mRefreshLayout.setOnRefreshListener(this);
        mBorrowAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View view) {

    }


    /**
     * Requests banners for position "home_page_banner" without cache, then shows or hides the
     * banner area and hands a non-empty list to setBannerDataList.
     */
    private void getBorrowBanner() {
        System.out.println("首页广告");
        Map<String, String> mParams = new HashMap<>();
        mParams.put("position","home_page_banner");

        loadData("GET", ConstantValue.BANNER_LIST, CacheMode.NO_CACHE, mParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                System.out.println("结果："+response.body());
                // Only HTTP 200 bodies are parsed as a banner list; any other code is parsed as a
                // YnError and its errorMsg is shown as a toast.
                if (200 == response.code()) {
                    LazyCardEntityResponse.YnBanner mRequest = GsonUtils.json2bean(response.body(), LazyCardEntityResponse.YnBanner.class);
                    // A null parse result or null list leaves the banner views as they were.
                    if (mRequest != null && mRequest.list != null) {
                        List<LazyCardEntityResponse.YnBannerBean> builtList = mRequest.list;
                        if (builtList!=null&&builtList.size()>0){
                            bannerRl.setVisibility(View.VISIBLE);
                            // With two banners or any other count, home_bannerLeft ends up GONE.
                            if(builtList.size() == 2){
                                home_bannerLeft.setVisibility(View.GONE);
                            }else{
                                home_bannerLeft.setVisibility(View.GONE);
                            }
                            convenientBanner.setVisibility(View.VISIBLE);
                            setBannerDataList(builtList);
                        }else{
                            // An empty list hides both the container and the carousel.
                            bannerRl.setVisibility(View.GONE);
                            convenientBanner.setVisibility(View.GONE);
                        }

                    }

                } else {
                    LazyCardEntityResponse.YnError ynError = GsonUtils.json2bean(response.body(), LazyCardEntityResponse.YnError.class);
                    showToast(ynError.errorMsg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A failed request changes no views, so the banners from the last successful load
                // stay on screen.
                System.out.println("错误："+"");

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Configures the ConvenientBanner with NetworkImageHolderView pages, a page transformer,
     * count-based paging rules and a click handler that indexes into bannerDataList.
     */
    private void setBannerDataList(final List<LazyCardEntityResponse.YnBannerBean> bannerDataList) {
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                                      @Override
                                      public NetworkImageHolderView createHolder() {
                                          return new NetworkImageHolderView();
                                      }
                                  },
                bannerDataList)
                .setPageTransformer(new ViewPager.PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {

                        // Pages more than one width away on either side are reset to full scale.
                        if (position < -1) {
                            page.setScaleX(1);
                            page.setScaleY(1);
                        } else if (position <= 1) { // [-1,1]
                            // The factor 0 makes scale 1 for every position in [-1,1]; for example
                            // position 0.5 gives scale 1 and translation -2, position -0.5 gives
                            // translation +2, position 0 gets no translation.
                            float scale = 1 + (1 - Math.abs(position)) * (0);
                            page.setScaleX(scale);
                            if (position > 0) {
                                page.setTranslationX(-scale * 2);
                            } else if (position < 0) {
                                page.setTranslationX(scale * 2);
                            }
                            page.setScaleY(scale);
                        } else {
                            page.setScaleX(1);
                            page.setScaleY(1);
                        }
                    }
                });
        // One banner: no indicator dots and no swiping. Two: dots and swiping but no auto-turn.
        // Three or more: dots, swiping and auto-turn every 5000 ms.
        if (bannerDataList != null && bannerDataList.size() > 1) {
            convenientBanner.setPointViewVisible(true);
            convenientBanner.setManualPageable(true);
            if(bannerDataList!=null&&bannerDataList.size()>2) {
                convenientBanner.startTurning(5000);
            }
        } else {
            convenientBanner.setPointViewVisible(false);
            convenientBanner.setManualPageable(false);//设置不能手动影响
            // setIsClick is called only in the single-banner branch.
            convenientBanner.setIsClick(true);
        }
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                UIUtils.utrack(getActivity(),"jiekuanliebiaobanner");
                // Without a user token every banner tap opens login, whatever its type.
                if(StringUtils.isEmpty(UIUtils.getUserToken(getActivity()))){
                    MainActivity.getMainClass().goLogin("","",0);
                }else{
                    // Only types "h5" and "loandetail" open a page; any other type does nothing
                    // after tracking.
                    if (bannerDataList.get(position).type.equals("h5")){
                        Bundle mBundle = new Bundle();
                        // This path uses a fixed page title, not the banner's own title.
                        mBundle.putString("title", "活动详情");
                        mBundle.putString("url",bannerDataList.get(position).url);
                        Jump.forward(getActivity(),H5Activity.class,mBundle);
                    }else if (bannerDataList.get(position).type.equals("loandetail")){
                        Intent intent = new Intent(activity,ProductDetailActivity.class);
                        // mid is turned into a string by concatenation, because the detail screen
                        // reads "productId" as a String extra.
                        intent.putExtra("productId",""+bannerDataList.get(position).mid);
                        intent.putExtra("loanposition","bannerdetail");
                        startActivity(intent);
                    }


                }

            }
        });
    }


    @Override
    public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
        ImageView imageView=(ImageView)itemView;
        LazyCardEntityResponse.YnBannerBean bannerDetails = (LazyCardEntityResponse.YnBannerBean) model;
        requestManager.load(bannerDetails.img)
                .placeholder(R.drawable.card_default)
                .error(R.drawable.card_default).into(imageView);
    }

    @Override
    public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
        // Unlike the ConvenientBanner handler, only "loandetail" requires a token here; "h5" opens
        // with the banner's own title and no login check. Calling equals on the constant keeps a
        // null type from throwing.
        LazyCardEntityResponse.YnBannerBean bannerDetails = (LazyCardEntityResponse.YnBannerBean) model;
        UIUtils.utrack(getActivity(),"bannerdianji");
        if ("loandetail".equals(bannerDetails.type)
                ) {
            if (StringUtils.isEmpty(UIUtils.getUserToken(activity))) {
                MainActivity.getMainClass().goLogin("","",0);
            } else {
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("productId", ""+bannerDetails.mid);
                intent.putExtra("loanposition","bannerdetail");
                startActivity(intent);
            }
        }
        // Checked separately from the first if, so each type string leads to at most one of the
        // two screens.
        if ("h5".equals(bannerDetails.type)) {
            Intent helpIntent = new Intent(activity, H5Activity.class);
            helpIntent.putExtra("title", bannerDetails.title);
            helpIntent.putExtra("url", bannerDetails.url);
            startActivity(helpIntent);
        }
    }

    /**
     * 获取热门贷款列表
     */
    private void getBorrowDataList() {
        // Always asks for page "0", and onSuccess replaces the whole list, so refresh reloads the
        // first page instead of appending.
        System.out.println("长度是："+mBorrowDataList.size());
        Map<String, String> mParams = new HashMap<>();
        mParams.put("pno",""+0);

        loadData("POST", ConstantValue.LOANHOT_LIST, CacheMode.NO_CACHE, mParams, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);

                // Shown in onStart and removed in onFinish, so the dialog ends on both success and
                // error.
                showLoading(UIUtils.getString(R.string.progressing));
            }

            @Override
            public void onSuccess(Response<String> response) {
                System.out.println("结果1："+response.body());
                // Non-200 responses are parsed as YnError and toasted, and the list keeps its old
                // rows.
                if (200 == response.code()) {
                    mRequest = GsonUtils.json2bean(response.body(), LazyCardEntityResponse.YnHotLoan.class);
                    if (mRequest != null && mRequest.list != null) {
                        // Clear then addAll keeps the adapter's list reference; a null list in the
                        // response keeps the old rows instead.
                        mBorrowDataList.clear();
                        mBorrowDataList.addAll(mRequest.list);
                        if (mBorrowAdapter != null) {
                            mBorrowAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    LazyCardEntityResponse.YnError ynError = GsonUtils.json2bean(response.body(), LazyCardEntityResponse.YnError.class);
                    showToast(ynError.errorMsg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
                mRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                System.out.println("结果0："+response.body());
                // Failures are passed to UIUtils.handleFailure along with the activity.
                UIUtils.handleFailure(activity, response);
            }
        });
    }



    /**
     * banner条目视图
     *
     */
    public class NetworkImageHolderView implements Holder<LazyCardEntityResponse.YnBannerBean> {


        private RoundedImageView imageView;
        private TextView banner_title;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
            imageView = view.findViewById(R.id.img_banner);
            // FIT_XY and radius 4 shape the view, while UpdateUI also crops and rounds the bitmap
            // with the same radius of 4.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setCornerRadius(4);
            return view;
        }




        @Override
        public void UpdateUI(Context context, int position, LazyCardEntityResponse.YnBannerBean data) {
            // Loads the banner's img URL with the card_default placeholder and error image,
            // centre-cropped and then given 4-unit rounded corners.
            Glide.with(context)
                    .load(data.img)
                    .placeholder(R.drawable.card_default)
                    .error(R.drawable.card_default)
                    .transform(new CenterCrop(getActivity()), new GlideRoundTransform(getActivity(),4))
                    .into(imageView);
        }

    }

    @Override
    public void onPullDownRefresh() {
        // Both requests run again; only the loan-list callback calls onRefreshComplete, so the
        // banner request does not hold the refresh animation open.
        getBorrowDataList();
        getBorrowBanner();
    }

    /**
     * Pull-up does nothing, which fits the list always being loaded from page 0.
     */
    @Override
    public void onPullUpRefresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact request/result code pair clears the stored "mHaveMessage" flag; other
        // results are ignored.
        if (requestCode == 8003 && resultCode == 80130) {
            SharedPreferencesUtils.saveboolean(activity, "mHaveMessage", false);
        }
    }


    @Override
    public void OnItemTypeClick(int position) {
        // Ends any running refresh animation before handling the tap.
        mRefreshLayout.onRefreshComplete();
        // Taps that CommonUtils.isFastDoubleClick reports as too close together are dropped, so
        // one tap does not open the detail screen twice.
        if (!CommonUtils.isFastDoubleClick()) {
            //mListView当前页面点击防止重复点击
            if(StringUtils.isEmpty(FileUtil.getToken(activity))){
                MainActivity.getMainClass().goLogin("","",0);
            }else {
                // The browse record is posted before the detail screen starts, and its response is
                // not awaited.
                goLiuLanRecord(""+mBorrowDataList.get(position).id);
                UIUtils.utrack(getActivity(),"chanpinxiangqing");
                if (mBorrowDataList.size() != 0) {
                    Intent intent = new Intent(activity, ProductDetailActivity.class);
                    intent.putExtra("productId", "" + mBorrowDataList.get(position).id);
                    // "hotdetail" marks the source as a list row, as "bannerdetail" does for
                    // banner taps.
                    intent.putExtra("loanposition","hotdetail");
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Posts loanId, position "loandetail" and the user token to LIULAN_RECORD with no cache;
     * success does nothing and errors fall to the StringCallback default.
     */
    private void goLiuLanRecord(String id){
        Map<String, String> mParams = new HashMap<>();
        mParams.put("loanId", "" + id);
        mParams.put("position",  "loandetail");
        mParams.put("token", UIUtils.getUserToken(getActivity()));
        loadData("POST",ConstantValue.LIULAN_RECORD, CacheMode.NO_CACHE,mParams,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }

        });

    }
}
