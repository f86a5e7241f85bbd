/*
 * Builds the app's AlertDialogs and turns each button press into a callback value. Screens react
 * to strings such as "yes", "retry", "cancel" or "ok", or to typed text, instead of wiring dialogs
 * themselves. Covered: plain messages, confirmations, a push banner, a reusable list picker, a
 * portfolio browser, and input dialogs for uploads, ratings and reasons. Each method shows its
 * dialog at once, so it must be called on the UI thread with a running activity. A dialog closed
 * by Back or an outside tap reports nothing unless a method says otherwise.
 */
package app.brarizo.Manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.brarizo.CallBack.InstallCallback;
import app.brarizo.CallBack.InstallTwoStringCallback;
import app.brarizo.CallBack.InstallTwoValueCallback;
import app.brarizo.Models.Portfolio;
import app.brarizo.R;

public class DialogManager {

    /**
     * One OK button that only closes, with no callback; showErrorDialog and showThanksRateDialog
     * both reuse it.
     */
    public static void showCustomErrorDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Reports "yes" when the action button is pressed; cancelling reports nothing.
     */
    public static void showTwoActionDialog(Activity activity, String title, String message, String action, InstallCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(action, (dialog, which) -> callback.onStatusDone("yes"))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Reports "retry" from the retry button and "cancel" from the cancel button; it cannot be
     * dismissed otherwise.
     */
    public static void InternetUnAvailableDialog(Activity activity, String title, String message, InstallCallback callback) {
        // setCancelable(false) blocks Back and outside taps. The caller therefore always gets
        // exactly one of "retry" or "cancel" and can retry the request or leave.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, (dialog, which) -> callback.onStatusDone("retry"))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onStatusDone("cancel"))
                .show();
    }

    public static void showErrorDialog(Activity activity, String message) {
        // Uses the localized error string as the title.
        showCustomErrorDialog(activity, activity.getString(R.string.error), message);
    }

    public static void showThanksRateDialog(Activity activity, String title, String message) {
        // The same one-button dialog under another name; closing it tells the caller nothing.
        showCustomErrorDialog(activity, title, message);
    }

    /**
     * Cannot be cancelled; reports "ok" from its OK button.
     */
    public static void showCustomErrorDialogNotCancel(Activity activity, String title, String message, InstallCallback callback) {
        // Because it cannot be cancelled, pressing OK is the only way out, so the caller's
        // follow-up always runs.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onStatusDone("ok"))
                .show();
    }

    /**
     * Yes and No run the caller's listeners. A null listener makes its button only close the
     * dialog.
     */
    public static void showSuccessDialog(Activity activity, String title, String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, positive)
                .setNegativeButton(R.string.no, negative)
                .show();
    }

    /**
     * A push's title and body at the top of the screen. Reports "yes" when the user opens it;
     * closing it reports nothing.
     */
    public static void showCustomErrorDialogTop(Activity activity, String title, String body, InstallCallback callback) {
        // create instead of show, so the window can be moved before the dialog appears.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(R.string.open, (d, which) -> callback.onStatusDone("yes"))
                .setNegativeButton(R.string.close, null)
                .create();
        // Pins the dialog to the top edge, like a banner.
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();
    }

    /**
     * Shows the given dialog, which callers reuse, with the title and the adapter's rows. A row's
     * tap is handled by the adapter's listener; the cancel button reports "cancel".
     */
    public static void showListDialog(Activity activity, AlertDialog dialog, String title, RecyclerView.Adapter<?> adapter, InstallCallback callback) {
        RecyclerView list = new RecyclerView(activity);
        // The fixed id lets findViewById below find whichever list the dialog really holds, new or
        // from an earlier call.
        list.setId(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Title, view and button take their place when the dialog is first created; later calls
        // find the list it already holds.
        dialog.setTitle(title);
        dialog.setView(list);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (d, which) -> callback.onStatusDone("cancel"));
        // Builds the content if it is not built yet. findViewById finds nothing before this runs.
        dialog.create();
        list = dialog.findViewById(android.R.id.list);
        // Setting the adapter on every call swaps in the caller's current rows, even when the
        // dialog is reused.
        list.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Browses the portfolio from the tapped item: a photo is shown with Glide, a video as its link.
     */
    public static void showImagePortfolio(Activity activity, List<Portfolio> portfolioList, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_portfolio, null);
        ImageView image = view.findViewById(R.id.img_portfolio);
        TextView link = view.findViewById(R.id.text_link);
        TextView description = view.findViewById(R.id.text_description);
        View previous = view.findViewById(R.id.btn_previous);
        View next = view.findViewById(R.id.btn_next);
        // A one-element array, so the button lambdas can change the index they capture.
        int[] current = {position};
        Runnable showItem = () -> {
            Portfolio portfolio = portfolioList.get(current[0]);
            // Only type 2 is treated as a video; every other type is loaded as an image.
            boolean isVideo = portfolio.getType() == 2;
            image.setVisibility(isVideo ? View.GONE : View.VISIBLE);
            link.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            if (isVideo) {
                // A video's media URL is shown as text; nothing is loaded or played.
                link.setText(portfolio.getMedia());
            } else {
                Glide.with(activity).load(portfolio.getMedia()).into(image);
            }
            description.setText(portfolio.getDescription());
            // The buttons are disabled at the ends, so the index stays within 0..size-1. With 3
            // items at index 2, next is off; at index 0, previous is off.
            previous.setEnabled(current[0] > 0);
            next.setEnabled(current[0] < portfolioList.size() - 1);
        };
        previous.setOnClickListener(v -> {
            current[0]--;
            showItem.run();
        });
        next.setOnClickListener(v -> {
            current[0]++;
            showItem.run();
        });
        // Fills the view for the starting item before the dialog shows, so it never opens empty.
        showItem.run();
        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    /**
     * Asks the description of a portfolio photo; reports it (maybe empty) from the upload button.
     */
    public static void showUploadImageDialog(Activity activity, InstallCallback callback) {
        // A bare EditText is the whole content. Nothing is validated, so an empty description is
        // reported as "".
        EditText description = new EditText(activity);
        description.setHint(R.string.description);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.photo_description)
                .setView(description)
                .setPositiveButton(R.string.upload, (dialog, which) -> callback.onStatusDone(description.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks a video link and its description; reports both from the upload button.
     */
    public static void showUploadVideoDialog(Activity activity, InstallTwoStringCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_upload_video, null);
        EditText link = view.findViewById(R.id.edit_video_link);
        EditText description = view.findViewById(R.id.edit_description);
        // Neither field is checked here; both are reported trimmed and may be empty.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_video)
                .setView(view)
                .setPositiveButton(R.string.upload, (dialog, which) -> callback.onStatusDone(link.getText().toString().trim(), description.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * At the bottom of the screen: stars and a comment, reported from the send button.
     */
    public static void showRateDialogBottom(Activity activity, InstallTwoValueCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rate, null);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar_dialog);
        EditText comment = view.findViewById(R.id.edit_comment);
        // The cast drops any half star, so a rating of 3.5 is reported as 3.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_order)
                .setView(view)
                .setPositiveButton(R.string.send, (d, which) -> callback.onStatusDone((int) ratingBar.getRating(), comment.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Moves the window to the bottom edge before it is shown.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Asks the reason of a rejection or cancellation. The action button reports the typed reason
     * (it stays open while the reason is empty); cancelling reports "".
     */
    public static void showRejectCancelOrderDialog(Activity activity, String title, String message, String action, InstallCallback callback) {
        EditText reason = new EditText(activity);
        reason.setHint(R.string.reason);
        // The positive button is given a null listener here and a real one below, because a
        // listener set through the builder always closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(reason)
                .setPositiveButton(action, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.onStatusDone(""))
                .setOnCancelListener(d -> callback.onStatusDone(""))
                .show();
        // getButton returns the button only after show. This listener replaces the closing one, so
        // an empty reason leaves the dialog open with an error.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = reason.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                reason.setError(activity.getString(R.string.required_field));
            } else {
                // Dismiss does not fire the cancel listener, so "" is never reported together with
                // the reason.
                dialog.dismiss();
                callback.onStatusDone(text);
            }
        });
    }
}
