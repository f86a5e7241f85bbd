/*
 * Draws a round red badge bitmap with centred white text and sets it as an ImageView's image. The
 * badge is sized in density-independent pixels, so it keeps the same physical size on every
 * screen.
 */
package app.brarizo.Hellper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.brarizo.R;

public class DrawableRound {

    /**
     * Draws the text (a count) in white on a red circle as the image's content; the text is also
     * its content description.
     */
    public static void TextToDrawableRound(Context context, ImageView imageView, String text) {
        // 24 dp converted to pixels and rounded: a density of 1.5 gives 36, and a density of 2.0
        // gives 48.
        int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.colorRed));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        // The text is 55% of the badge: 26.4 px on a 48 px badge.
        paint.setTextSize(size * 0.55f);
        // CENTER alignment makes the x passed to drawText the middle of the text, not its left
        // edge.
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so (size - ascent - descent) / 2 puts the baseline where the glyphs'
        // vertical middle meets the circle's centre.
        canvas.drawText(text, size / 2f, (size - paint.ascent() - paint.descent()) / 2f, paint);
        imageView.setImageBitmap(bitmap);
        imageView.setContentDescription(text);
    }
}
