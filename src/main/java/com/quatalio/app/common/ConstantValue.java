package com.quatalio.app.common;

/**
 * API addresses: paths on the server that {@link #host()} names.
 */
public class ConstantValue {
    public static final String BANNER_LIST = "/banner/list";
    public static final String LOANHOT_LIST = "/loan/hot";
    public static final String LIULAN_RECORD = "/loan/record";
    public static final String LOAN_DETAIL = "/loan/detail";
    public static final String LOGIN = "/user/login";

    /**
     * The API server: the system property "quatalio.api", this machine by default.
     */
    public static String host() {
        return System.getProperty("quatalio.api", "http://localhost:8080");
    }
}
