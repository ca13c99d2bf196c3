/*
 * Stand-in for the tsy pay SDK's Alipay client: a billing stand-in with no payment service
 * behind it. No payment is ever made: every doPay() answers, on the main thread, the callback's
 * onError with the network error (the app shows "payment failed: network connection error").
 */
package com.tsy.sdk.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Alipay {

    /** The payment service could not be reached. */
    private static final int ERROR_NETWORK = 3;

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    private final AlipayResultCallBack callback;

    /** params: the signed order string from the app's server; there is no one to pass it to. */
    public Alipay(Context context, String params, AlipayResultCallBack callback) {
        this.callback = callback;
    }

    public void doPay() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ERROR_NETWORK);
            }
        });
    }
}
