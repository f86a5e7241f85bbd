/*
 * Answers the checkout dialog's before-submit broadcast by starting the component that sent it
 * again, with a reply that carries the same checkout id and a not-aborted flag. Requests with no
 * sender component, or with a sender from another package, are dropped without a reply.
 */
package app.brarizo.HyperPay.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class CheckoutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action falls through with nothing done.
        if ("com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT".equals(action)) {
            String paymentBrand = intent.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_PAYMENT_BRAND");
            String checkoutId = intent.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID");
            ComponentName componentName =
                    intent.getParcelableExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_SENDER_COMPONENT_NAME");

            // The checkout screen runs inside this application
            if (componentName == null
                    || !context.getPackageName().equals(componentName.getPackageName())) {
                // A null or foreign sender ends handling here, before any reply intent is built.
                return;
            }

            // Create the Intent
            Intent returnIntent =
                    new Intent("com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT");

            // Return broadcast to the component that sent the request
            returnIntent.setComponent(componentName);
            // Setting the package as well as the component keeps the reply inside that one
            // package.
            returnIntent.setPackage(componentName.getPackageName());
            // Starting an activity from a receiver's non-activity context requires this flag;
            // Android throws otherwise.
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The id is echoed back as received, so it is null if the incoming extra was absent.
            returnIntent.putExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID", checkoutId);
            // The aborted flag is always false, so the reply never marks the transaction as
            // aborted.
            returnIntent.putExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_TRANSACTION_ABORTED", false);

            context.startActivity(returnIntent);
        }
    }
}
