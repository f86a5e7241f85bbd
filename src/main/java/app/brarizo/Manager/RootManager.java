/*
 * Shared constants for item kinds, partner types, category flags and user types. Also holds checks
 * for emails, video links and IBANs, a list layout-animation helper, and opening the screen a
 * tapped push refers to. GotoNotificationClick takes a status string from a dialog, such as the
 * "yes" of showCustomErrorDialogTop, plus an intent carrying the push's extras.
 */
package app.brarizo.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.brarizo.R;
import app.brarizo.WebService.model.response.TicketDetialsActivity;

public class RootManager {

    // The kind of an item the partner sells, sent as its "type".
    public static final int Type_Service = 1;
    public static final int Type_Product = 2;

    // The partner's provider_type ("1"/"2"); a category with user_type 2 is for companies only.
    public static final int Type_Personal = 1;
    public static final int Type_Company = 2;

    // The "set" value of a category's has_product / has_service flags.
    public static final int has_product = 1;
    public static final int has_service = 1;

    // User.type
    public static final int UserTypesCustomer = 1;
    public static final int UserTypesPartner = 2;

    public static boolean isEmailValid(String email) {
        // Null or empty fails before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isYoutubeUrl(String url) {
        return url != null && url.trim().matches("(?i)(https?://)?(www\\.|m\\.)?(youtube\\.com/(watch\\?v=|embed/|shorts/)|youtu\\.be/)[\\w-]+\\S*");
    }

    /**
     * No IBAN (the profile may have none) or a Saudi IBAN: "SA" (either case) and 22 digits.
     * Otherwise the field shows why and gets the focus, and false is returned.
     */
    public static boolean CheckIBAB(Context context, String iban, EditText editText) {
        // matches needs the whole string. "sa" plus 22 digits, 24 characters in all, passes; a
        // space inside it, or 21 or 23 digits, fails.
        if (TextUtils.isEmpty(iban) || iban.matches("[sS][aA]\\d{22}")) {
            return true;
        }
        editText.setError(context.getString(R.string.invalid_iban));
        editText.requestFocus();
        return false;
    }

    public static void runLayoutAnimation(RecyclerView recyclerView, int animationRes) {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), animationRes));
        // Sets the animation, then schedules it to run on the list's next layout pass.
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Opens the screen a push refers to once the user chose to open it ("yes"). The push's data
     * come as String extras of the "app.brarizo_FCM-MESSAGE" broadcast: "type" tells what it
     * refers to and "ref_id" the id of that thing, handed on as the int extra "ref_id".
     */
    public static void GotoNotificationClick(String status, Activity activity, Intent pushIntent) {
        // Any other status, or a missing push intent, opens nothing.
        if (!TextUtils.equals("yes", status) || pushIntent == null) {
            return;
        }
        String type = pushIntent.getStringExtra("type");
        Class<?> screen = null;
        // A null type is mapped to "" because a switch on a null String throws. Unknown kinds fall
        // to default.
        switch (type == null ? "" : type) {
            // Each kind joins here with its screen as that screen is written: "order" an order id
            // (OrderDetailsActivity), "ticket" a ticket id (TicketDetialsActivity), "chat" the
            // sender's user id (ChatActivity), "notification" (NotifcationsActivity).
            case "order":
                screen = app.brarizo.Ui.Activities.OrderDetailsActivity.class;
                break;
            case "ticket":
                screen = TicketDetialsActivity.class;
                break;
            case "chat":
                screen = app.brarizo.Ui.Activities.ChatActivity.class;
                break;
            case "notification":
                screen = app.brarizo.Ui.Activities.NotifcationsActivity.class;
                break;
            default:
                break;
        }
        // Unknown kind: no screen is opened.
        if (screen == null) {
            return;
        }
        int refId;
        try {
            // parseInt of null also throws NumberFormatException, so a missing ref_id also gives
            // -1. "42" becomes 42; "" or "abc" becomes -1.
            refId = Integer.parseInt(pushIntent.getStringExtra("ref_id"));
        } catch (NumberFormatException e) {
            refId = -1;
        }
        // Started on top of the current screen, with no flags.
        Intent intent = new Intent(activity, screen);
        intent.putExtra("ref_id", refId);
        activity.startActivity(intent);
    }
}
