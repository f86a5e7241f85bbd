/*
 * Re-titles every item of a navigation drawer menu with a span. The span forces one typeface for
 * both drawing and measuring the text.
 */
package app.brarizo.Manager;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

public class FontManager {

    /**
     * Sets the app's font, the platform's medium sans-serif, on the titles of the drawer's items.
     */
    public static void ChangeFontMenu(Context context, NavigationView navigationView) {
        // The typeface is looked up by family name once and shared by every span.
        Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        Menu menu = navigationView.getMenu();
        // Only top-level items are visited; items inside a submenu keep their font.
        for (int i = 0; i < menu.size(); i++) {
            SpannableString title = new SpannableString(menu.getItem(i).getTitle());
            // Both overrides are needed. updateMeasureState sets the font used to measure width
            // and updateDrawState the one used to paint, so the measured width matches the drawn
            // text.
            title.setSpan(new MetricAffectingSpan() {
                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setTypeface(typeface);
                }

                @Override
                public void updateMeasureState(TextPaint paint) {
                    paint.setTypeface(typeface);
                }
            }, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.getItem(i).setTitle(title);
        }
    }
}
