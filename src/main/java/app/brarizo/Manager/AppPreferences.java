/*
 * Wraps one private SharedPreferences file, "app_preferences". It is the single string store
 * behind the language, install data and user storage.
 */
package app.brarizo.Manager;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value in memory.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "0" for a key never saved ("0" is also what logout stores for no user).
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "0");
    }
}
