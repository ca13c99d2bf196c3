/*
 * Stand-in for the tsy pay SDK's WeChat Pay client: a billing stand-in with no WeChat client
 * behind it. No payment is ever made: every doPay() answers, on the main thread, the callback's
 * onError with "WeChat missing or too old" (the app shows that message).
 */
package com.tsy.sdk.pay.weixin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WXPay {

    /** No usable WeChat client on the device. */
    private static final int NO_OR_LOW_WX = 1;

    private static WXPay instance;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private WXPay() {
    }

    /**
     * Call before getInstance(). appId: the app's WeChat id; there is no client to register it
     * with.
     */
    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WXPay();
        }
    }

    public static WXPay getInstance() {
        return instance;
    }

    /** payParam: the JSON order from the app's server; there is no one to pass it to. */
    public void doPay(String payParam, final WXPayResultCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(NO_OR_LOW_WX);
            }
        });
    }
}
