/*
 * Billing stand-in for the PayPal payment screen: there is no PayPal service behind it and no
 * payment is ever made. Started for a result like PayPal's payment activity, it answers at once
 * with RESULT_CANCELED (not paid) and closes. It takes no key and has no way to answer "paid".
 * Needs a manifest entry: <activity android:name="com.paypal.PayPalStandIn"/>.
 */
package com.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PayPalStandIn extends Activity {

    /** Extras the caller may pass; they are read by nobody, as there is no one to pay. */
    public static final String EXTRA_AMOUNT = "com.paypal.standin.AMOUNT";
    public static final String EXTRA_CURRENCY = "com.paypal.standin.CURRENCY";
    public static final String EXTRA_DESCRIPTION = "com.paypal.standin.DESCRIPTION";

    /** The payment screen for the given order. */
    public static Intent paymentIntent(Context context, String amount, String currency, String description) {
        return new Intent(context, PayPalStandIn.class)
                .putExtra(EXTRA_AMOUNT, amount)
                .putExtra(EXTRA_CURRENCY, currency)
                .putExtra(EXTRA_DESCRIPTION, description);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not paid: the same answer PayPal gives when the buyer cancels.
        setResult(RESULT_CANCELED);
        finish();
    }
}
