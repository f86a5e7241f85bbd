/*
 * Persists the chosen language and applies it to an activity's resources. Anything other than a
 * stored "ar", including the never-saved default "0", reads as English.
 */
package app.brarizo.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's language, "en" or "ar", kept in AppPreferences under "language".
 */
public class AppLanguage {

    /**
     * Applies the saved language to the activity's resources; called before setContentView.
     */
    public static void setContentLang(Activity activity) {
        Locale locale = new Locale(getLanguage(activity));
        // Also sets the JVM default Locale, so locale-dependent formatting such as String.format
        // follows the app language.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Changes this activity's Resources in place; views inflated before this call keep their
        // old text.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void saveLanguage(Context context, String language) {
        AppPreferences.saveString(context, "language", language);
    }

    public static String getLanguage(Context context) {
        return TextUtils.equals("ar", AppPreferences.getString(context, "language")) ? "ar" : "en";
    }
}
