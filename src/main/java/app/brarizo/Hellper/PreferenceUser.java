/*
 * Reads the signed-in account from AppPreferences and opens the home screen as a fresh task. The
 * stored value "0" means no user, the same default AppPreferences returns for a missing key.
 */
package app.brarizo.Hellper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.brarizo.Manager.AppPreferences;
import app.brarizo.Models.Install.User;
import app.brarizo.Ui.Activities.HomePartnerActivity;

import com.google.gson.Gson;

public class PreferenceUser {

    /**
     * The signed-in user stored under "userJson", or null when none is stored ("0").
     */
    public static User User(Context context) {
        String userJson = AppPreferences.getString(context, "userJson");
        if (TextUtils.equals("0", userJson)) {
            return null;
        }
        // Gson fills only the fields present in the stored JSON; any others stay 0, false or null.
        return new Gson().fromJson(userJson, User.class);
    }

    /**
     * Opens Home in a new task in place of every screen before it. Home reads the account from
     * "userJson"; a null user enters as a visitor.
     */
    public static void GoToActivityMain(Activity activity, User user) {
        Intent intent = new Intent(activity, HomePartnerActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back from Home cannot
        // return to the screens that led here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Ends the calling screen as well as clearing its task.
        activity.finish();
    }
}
