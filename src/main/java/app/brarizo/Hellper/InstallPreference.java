/*
 * Caches the install reference data across launches as one JSON string in AppPreferences, read
 * back with Gson. "0" is the store's value for a key never saved.
 */
package app.brarizo.Hellper;

import android.content.Context;
import android.text.TextUtils;

import app.brarizo.Manager.AppPreferences;
import app.brarizo.Models.Install.InstallClass;

import com.google.gson.Gson;

public class InstallPreference {

    /**
     * Stores the install data (categories, countries, pages) as JSON under "installJson".
     */
    public static void SaveInstall(Context context, InstallClass installClass) {
        AppPreferences.saveString(context, "installJson", new Gson().toJson(installClass));
    }

    /**
     * The stored install data, or null before the first successful GetInstall.
     */
    public static InstallClass GetInstall(Context context) {
        String installJson = AppPreferences.getString(context, "installJson");
        // AppPreferences returns "0" for a missing key, so this test tells "never saved" apart
        // from stored data.
        if (TextUtils.equals("0", installJson)) {
            return null;
        }
        // Gson fills only the fields named in the JSON; the rest keep their defaults.
        return new Gson().fromJson(installJson, InstallClass.class);
    }
}
