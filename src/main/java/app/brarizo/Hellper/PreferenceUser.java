package app.brarizo.Hellper;

import android.content.Context;
import android.text.TextUtils;

import app.brarizo.Manager.AppPreferences;
import app.brarizo.Models.Install.User;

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
        return new Gson().fromJson(userJson, User.class);
    }
}
