/*
 * Drives the partner's service editor (CreateServiceActivity) and the ticket screens under
 * Robolectric against a local HTTP API, checking both what the screens show and what the server
 * stored afterwards. Static helpers talk to the API directly: api sends one request and parses the
 * JSON reply, and signIn must run first in each test because it resets and then sets the shared
 * static token that api sends as a bearer header, and it stores the user and install data the
 * screens read from preferences. Each test seeds server data, opens a screen, drives it through
 * clicks and dialog buttons, then reads products or tickets back over the same API.
 */
package app.brarizo.Ui.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.brarizo.Manager.AppPreferences;
import app.brarizo.R;
import app.brarizo.ServerTest;
import app.brarizo.WebService.model.response.TicketDetialsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTicketsTest extends ServerTest {

    /**
     * Bearer token added to every api call and shared across tests; while null, requests go
     * unauthenticated, which is how signIn's registration runs.
     */
    private static String token;

    /**
     * Adds the Authorization header only when a token is set and writes a body, with its
     * Content-Type, only when one is given, so GET requests carry neither. The whole reply is
     * parsed as one JSON object; HttpURLConnection.getInputStream throws IOException on an error
     * status, so a failed request fails the test rather than returning a body.
     */
    private static JsonObject api(String method, String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            c.getOutputStream().write(body);
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static JsonObject get(String path) throws IOException {
        return api("GET", path, null, null);
    }

    /**
     * The form string is sent as is, with no encoding here, so callers pass pairs already in
     * URL-encoded form, e.g. name=Paint&price=30.
     */
    private static JsonObject post(String path, String form) throws IOException {
        return api("POST", path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
    }

    /** A personal partner signed in as the app stores it, with the install data stored. */
    private static void signIn() throws IOException {
        // Cleared first so the registration request is not sent with a token left over from an
        // earlier test.
        token = null;
        JsonObject user = post("auth/register", "type=2&provider_type=1&password=secret&name=Sam&mobile=0500000001").getAsJsonObject("user");
        token = user.get("token").getAsString();
        // Saves the user JSON and the install data under the preference keys the app reads, so
        // activities built afterwards start as this signed-in partner with the categories loaded.
        AppPreferences.saveString(RuntimeEnvironment.getApplication(), "userJson", user.toString());
        AppPreferences.saveString(RuntimeEnvironment.getApplication(), "installJson", get("home/install").get("data").toString());
    }

    /** A product (type 2) of category 2, which offers both types, with two photos. */
    private static void storeProductWithPhotos() throws IOException {
        // Builds the multipart body by hand with the boundary "b": six text parts, then two PNG
        // parts named media[], then the closing delimiter. The boundary must match the one in the
        // Content-Type passed to api below, or the server cannot split the parts.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"name", "Cake"}, {"description", "Sweet"}, {"price", "10"}, {"category_id", "2"}, {"sub_category_id", "21"}, {"type", "2"}};
        for (String[] f : fields) {
            body.writeBytes(("--b\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (int i = 0; i < 2; i++) {
            body.writeBytes(("--b\r\nContent-Disposition: form-data; name=\"media[]\"; filename=\"p" + i + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.writeBytes(png());
            body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter with two trailing dashes ends the body; without it the last part
        // is never terminated.
        body.writeBytes("--b--\r\n".getBytes(StandardCharsets.UTF_8));
        api("POST", "products/store", "multipart/form-data; boundary=b", body.toByteArray());
    }

    /**
     * Tests take element 0 of this list as the product they just stored.
     */
    private static JsonArray products() throws IOException {
        return get("products").getAsJsonArray("products");
    }

    /**
     * Encodes a blank 8x8 ARGB bitmap as PNG, giving a small valid image for both direct uploads
     * and picked content URIs.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Opens the gallery from the screen and returns the given content URIs as its pick. */
    private static void pickPhotos(CreateServiceActivity activity, int count, boolean asClip) {
        // Permission is granted before the click so the click starts the picker, whose request is
        // then read back as the next activity started for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.imageViewUpdateFile).performClick();
        // The captured request is reused below so the result is delivered against the same request
        // the activity made.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        for (int i = 0; i < count; i++) {
            // URIs are numbered from 40, e.g. a count of 2 gives media/40 and media/41; each gets
            // its own PNG stream in the shadow content resolver so the activity can open it.
            Uri uri = Uri.parse("content://media/external/images/media/" + (40 + i));
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
            // With asClip false each pass overwrites setData, so only the last URI is returned,
            // the single-pick form; with asClip true the first URI creates the ClipData and later
            // ones are appended as items, the multi-select form.
            if (!asClip) {
                data.setData(uri);
            } else if (data.getClipData() == null) {
                data.setClipData(ClipData.newRawUri("", uri));
            } else {
                data.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
    }

    /**
     * Returns 0 while no adapter is set, so it can be polled with waitUntil before the list's data
     * has loaded.
     */
    private static int rows(Activity activity, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Reads the latest dialog's message view; fails with a NullPointerException if no dialog has
     * been shown yet.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs the work the click posted before the next
     * assertion reads the screen.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the success dialog with the server's message, acknowledges it, and checks the result. */
    private static void acknowledge(CreateServiceActivity activity, String message) {
        // Polls because the server's reply arrives asynchronously; it matches the exact message so
        // an older dialog still recorded as latest is not taken for the result. The positive
        // button must then finish the editor with result code 202 and IsUpdate set to true.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(202, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("IsUpdate", false));
    }

    /**
     * A null str_service opens an empty editor for a new entry; a product's JSON opens it for
     * editing that product.
     */
    private static CreateServiceActivity editor(String str_service) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateServiceActivity.class).putExtra("str_service", str_service);
        return Robolectric.buildActivity(CreateServiceActivity.class, intent).setup().get();
    }

    @Test
    public void createsAServiceWithTwoPhotos() throws Exception {
        signIn();
        CreateServiceActivity activity = editor(null);
        // Two URIs returned as a ClipData multi-pick must become two image rows.
        pickPhotos(activity, 2, true);
        assertEquals(2, rows(activity, R.id.recycleView_image));
        ((EditText) activity.findViewById(R.id.editTextName)).setText("Plumbing");
        ((EditText) activity.findViewById(R.id.editTextPrice)).setText("25");
        ((EditText) activity.findViewById(R.id.editTextDescription)).setText("Pipes fixed");
        activity.findViewById(R.id.btn_action).performClick();
        acknowledge(activity, "The service was added");

        // The form never sets type or subcategory, so type 1 and subcategory 11 here come from the
        // editor's own selection for this partner's install data.
        JsonObject product = products().get(0).getAsJsonObject();
        assertEquals("Plumbing", product.get("name").getAsString());
        assertEquals(1, product.get("type").getAsInt());
        assertEquals(11, product.get("sub_category_id").getAsInt());
        JsonArray media = product.getAsJsonArray("media");
        assertEquals(2, media.size());
        // Fetches the second photo's file URL to confirm the upload was stored and is served with
        // a non-empty body.
        HttpURLConnection photo = (HttpURLConnection) new URL(media.get(1).getAsJsonObject().get("file").getAsString()).openConnection();
        assertEquals(200, photo.getResponseCode());
        assertTrue(photo.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void editsAProductKeepingItsTypeAndDeletesAPhoto() throws Exception {
        signIn();
        storeProductWithPhotos();
        CreateServiceActivity activity = editor(products().get(0).toString());
        // The stored product has type 2, so the type selector shows the products label rather than
        // services.
        assertEquals(activity.getString(R.string.products), ((TextView) activity.findViewById(R.id.textSelectType)).getText().toString());
        assertEquals(2, rows(activity, R.id.recycleView_image));

        RecyclerView photos = activity.findViewById(R.id.recycleView_image);
        // Measuring and laying out the list creates its child rows, without which getChildAt(0)
        // returns null.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 300);
        photos.getChildAt(0).findViewById(R.id.text_delete).performClick();
        // The first press confirms the delete; the second acknowledges the server's reply once its
        // message appears.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "The image was deleted".equals(dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows(activity, R.id.recycleView_image));
        assertEquals(1, products().get(0).getAsJsonObject().getAsJsonArray("media").size());

        // The last stored photo stays.
        photos.layout(0, 0, 1000, 300);
        photos.getChildAt(0).findViewById(R.id.text_delete).performClick();
        // With one stored photo left, the delete is refused on the device with a message and
        // nothing is sent.
        assertEquals(activity.getString(R.string.last_image_cannot_deleted), dialogMessage());

        // A single pick whose URI has no dot is added.
        pickPhotos(activity, 1, false);
        // Two rows: the one stored photo plus the newly picked one.
        assertEquals(2, rows(activity, R.id.recycleView_image));
        // A lone decimal point is no price; a decimal comma is read as a point.
        EditText price = activity.findViewById(R.id.editTextPrice);
        price.setText(".");
        activity.findViewById(R.id.btn_action).performClick();
        // "." alone is rejected with the required-field error on the price and the form is not
        // sent.
        assertEquals(activity.getString(R.string.required_field), price.getError());
        price.setText("12,5");
        activity.findViewById(R.id.btn_action).performClick();
        acknowledge(activity, "The product was updated");

        JsonObject product = products().get(0).getAsJsonObject();
        // "12,5" is stored as 12.5; the type stays 2 and media counts the remaining stored photo
        // plus the new pick, 1 + 1 = 2.
        assertEquals(12.5, product.get("price").getAsDouble(), 0);
        assertEquals(2, product.get("type").getAsInt());
        assertEquals(2, product.getAsJsonArray("media").size());
    }

    @Test
    public void deletesAService() throws Exception {
        signIn();
        // Seeds a service (type 1) straight through the form API, without photos, so the editor
        // opens on existing data.
        post("products/store", "name=Paint&description=Walls&price=30&category_id=1&sub_category_id=11&type=1");
        CreateServiceActivity activity = editor(products().get(0).toString());
        activity.findViewById(R.id.btn_delete).performClick();
        // Delete first asks for confirmation; only the positive press sends the request.
        assertEquals(activity.getString(R.string.AreYouSureDeleteService), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        acknowledge(activity, "The service was deleted");
        // After the server's message is acknowledged, the product list must be empty.
        assertEquals(0, products().size());
    }

    @Test
    public void categoriesWithoutSubcategoriesCannotBeChosen() throws Exception {
        signIn();
        // The first category comes with an empty list of subcategories, the second with none.
        JsonObject install = JsonParser.parseString(AppPreferences.getString(RuntimeEnvironment.getApplication(), "installJson")).getAsJsonObject();
        JsonArray categories = install.getAsJsonArray("categories");
        categories.get(0).getAsJsonObject().add("sub_categories", new JsonArray());
        categories.get(1).getAsJsonObject().remove("sub_categories");
        AppPreferences.saveString(RuntimeEnvironment.getApplication(), "installJson", install.toString());

        CreateServiceActivity activity = editor(null);
        // The first category's subcategory list is empty, so no subcategory is preselected and the
        // label stays blank.
        assertEquals("", ((TextView) activity.findViewById(R.id.textSelectSubCategory)).getText().toString());
        activity.findViewById(R.id.textSelectCategory).performClick();
        // Idling lets the category picker dialog show before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).getChildAt(1).performClick();
        // Choosing the second category, which has no sub_categories key at all, shows the refusal
        // message and the selected category stays the first one.
        assertEquals(activity.getString(R.string.this_cat_dont_have_subcategory), dialogMessage());
        assertEquals(categories.get(0).getAsJsonObject().get("name").getAsString(),
                ((TextView) activity.findViewById(R.id.textSelectCategory)).getText().toString());
    }

    @Test
    public void theFormRequiresItsFieldsAndTakesAtMostThreePhotos() throws Exception {
        signIn();
        CreateServiceActivity activity = editor(null);
        EditText name = activity.findViewById(R.id.editTextName);
        EditText price = activity.findViewById(R.id.editTextPrice);
        price.setText("25");
        activity.findViewById(R.id.btn_action).performClick();
        // Only the price is filled, so the name gets the required-field error and nothing is sent.
        assertEquals(activity.getString(R.string.required_field), name.getError());

        name.setText("Plumbing");
        price.setText("");
        activity.findViewById(R.id.btn_action).performClick();
        assertEquals(activity.getString(R.string.required_field), price.getError());

        pickPhotos(activity, 4, true);
        // A pick of four photos is refused as a whole: the message shows and none of them are
        // added, rather than keeping the first three.
        assertEquals(activity.getString(R.string.you_should_least_3_images), dialogMessage());
        assertEquals(0, rows(activity, R.id.recycleView_image));

        price.setText("25");
        ((EditText) activity.findViewById(R.id.editTextDescription)).setText("Pipes fixed");
        activity.findViewById(R.id.btn_action).performClick();
        // With every field filled but no photos, submitting is stopped by a dialog and the server
        // still has no products.
        assertEquals(activity.getString(R.string.Select_image_service_please), dialogMessage());
        assertEquals(0, products().size());
    }

    @Test
    public void listsTicketsAndOpensANewOne() throws Exception {
        signIn();
        // One ticket is stored before the screen opens, so its first load must show exactly one
        // row.
        post("tickets/store", "title=Payout&message=Late");
        TicketsActivity activity = Robolectric.buildActivity(TicketsActivity.class).setup().get();
        waitUntil(() -> rows(activity, R.id.recyclerView) == 1);

        activity.findViewById(R.id.text_new_ticket).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.edit_title);
        EditText message = dialog.findViewById(R.id.edit_message);
        title.setText("Refund");
        press(DialogInterface.BUTTON_POSITIVE);
        // The empty message gets the error while the dialog stays open, so the positive button
        // checks the fields without dismissing.
        assertEquals(activity.getString(R.string.required_field), message.getError());
        assertTrue(dialog.isShowing());
        message.setText("Please refund order 3");
        press(DialogInterface.BUTTON_POSITIVE);
        // After sending, the list reloads from the server with both tickets.
        waitUntil(() -> rows(activity, R.id.recyclerView) == 2);
        // The server lists the newest ticket first, so the new one is at index 0.
        assertEquals("Refund", get("tickets").getAsJsonArray("tickets").get(0).getAsJsonObject().get("title").getAsString());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 1 is the older ticket; tapping it opens the details screen with that ticket's JSON
        // in str_ticket.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketDetialsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("str_ticket").contains("Payout"));
    }

    @Test
    public void repliesToAnOpenTicket() throws Exception {
        signIn();
        post("tickets/store", "title=Payout&message=Late");
        JsonObject ticket = get("tickets").getAsJsonArray("tickets").get(0).getAsJsonObject();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDetialsActivity.class).putExtra("str_ticket", ticket.toString());
        TicketDetialsActivity activity = Robolectric.buildActivity(TicketDetialsActivity.class, intent).setup().get();
        assertEquals("Payout", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        // The seeded ticket has no responses yet, so the reply area shows the not-yet-answered
        // text.
        assertEquals(activity.getString(R.string.Not_yet_answered), ((TextView) activity.findViewById(R.id.text_reply)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_dialog_body)).setText("Any news?");
        // The close_dialog view sends the typed body as a reply; the new response then appears as
        // one row.
        activity.findViewById(R.id.close_dialog).performClick();
        waitUntil(() -> rows(activity, R.id.recycler_view) == 1);
        assertEquals("Any news?", get("tickets/show?ticket_id=" + ticket.get("id").getAsInt())
                .getAsJsonObject("ticket").getAsJsonArray("ticket_responses").get(0).getAsJsonObject().get("response").getAsString());
        activity.onBackPressed();
        // Leaving the details screen returns result code 999 to its caller.
        assertEquals(999, shadowOf(activity).getResultCode());
    }
}
