/*
 * Public-field holders for API JSON. GsonUtils maps JSON keys onto fields of the same name, as
 * ProductDetailActivity does with YnHotLoanBean and BaseActivity with YnError.
 */
package com.quatalio.app.bean;

import java.util.List;

public class LazyCardEntityResponse {

    public static class YnBanner {
        public List<YnBannerBean> list;
    }

    public static class YnBannerBean {
        public String title;
        public String img;
        /** "h5" or "loandetail" */
        public String type;
        public String url;
        public int mid;
    }

    public static class YnHotLoan {
        public List<YnHotLoanBean> list;
    }

    /**
     * Rows and the detail screen read only name and desc.
     */
    public static class YnHotLoanBean {
        public int id;
        public String name;
        public String desc;
    }

    public static class YnError {
        public String errorMsg;
    }
}
