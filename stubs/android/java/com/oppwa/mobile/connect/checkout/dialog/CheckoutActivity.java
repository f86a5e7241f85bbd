// Stand-in for the HyperPay checkout screen (billing), which cannot be had here. A plain screen
// that takes the checkout id, asks the app's before-submit receiver as a checkout does, and
// returns to its caller once the receiver restarts it with "transaction aborted" false. It charges
// nothing and answers unpaid: the stand-in server keeps the payment unpaid unless a test's own
// call marks it paid.
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CheckoutActivity extends Activity {

    public static final String ACTION_ON_BEFORE_SUBMIT = "com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT";
    public static final String EXTRA_CHECKOUT_ID = "com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID";
    public static final String EXTRA_PAYMENT_BRAND = "com.oppwa.mobile.connect.checkout.dialog.EXTRA_PAYMENT_BRAND";
    public static final String EXTRA_SENDER_COMPONENT_NAME = "com.oppwa.mobile.connect.checkout.dialog.EXTRA_SENDER_COMPONENT_NAME";
    public static final String EXTRA_TRANSACTION_ABORTED = "com.oppwa.mobile.connect.checkout.dialog.EXTRA_TRANSACTION_ABORTED";

    private String checkoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkoutId = getIntent().getStringExtra(EXTRA_CHECKOUT_ID);
        Intent beforeSubmit = new Intent(ACTION_ON_BEFORE_SUBMIT);
        beforeSubmit.setPackage(getPackageName());
        beforeSubmit.putExtra(EXTRA_CHECKOUT_ID, checkoutId);
        beforeSubmit.putExtra(EXTRA_PAYMENT_BRAND, getIntent().getStringExtra(EXTRA_PAYMENT_BRAND));
        beforeSubmit.putExtra(EXTRA_SENDER_COMPONENT_NAME, getComponentName());
        // The broadcast goes out as soon as the screen is created, with no payment form, whereas
        // the real checkout sends it only when the shopper submits entered payment details.
        sendBroadcast(beforeSubmit);
    }

    /**
     * The receiver's answer: the submit goes on (result OK with the checkout id) unless it was
     * aborted (result canceled).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_TRANSACTION_ABORTED, true)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CHECKOUT_ID, checkoutId));
        }
        finish();
    }
}
