/*
 * Stand-in for OkGo's StringCallback (OkGo is not served here). Request.execute calls onStart on
 * the caller's thread, then on the main thread onSuccess for any HTTP answer (the caller reads its
 * code) or onError when none came, then onFinish.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class StringCallback {
    public void onStart(Request<String, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }

    public void onFinish() {
    }
}
