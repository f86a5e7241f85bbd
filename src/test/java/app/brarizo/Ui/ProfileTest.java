/*
 * Drives the partner's profile screen and its editor through UserActionActivity, which is opened
 * with an "actionIntent" extra holding a string resource's text, against the server that
 * ConnectionManager reaches. Before each test, SplashActivity runs until the install data is
 * stored, then a partner is registered through the server and the reply is saved as the signed-in
 * user. The helpers click views and then idle the main looper, so posted work such as dialogs or
 * fragment swaps is done before the next step. Dialogs are found as the latest one ShadowDialog
 * knows of, and answer waits for the server's reply text before closing it. Each test then checks
 * the screen, the stored user through PreferenceUser, or the portfolio list fetched from the
 * server.
 */
package app.brarizo.Ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.Install.City;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Portfolio;
import app.brarizo.R;
import app.brarizo.ServerTest;
import app.brarizo.Ui.Activities.CreateServiceActivity;
import app.brarizo.Ui.Activities.MapsActivity;
import app.brarizo.Ui.Activities.SplashActivity;
import app.brarizo.Ui.Activities.UserActionActivity;
import app.brarizo.Ui.Fragments.ProfileParnterFragment;
import app.brarizo.WebService.model.response.LoginResponse;
import app.brarizo.WebService.model.response.PortfoliosResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The partner's profile and its editor, through the real screens against the stand-in server. */
public class ProfileTest extends ServerTest {

    /**
     * Used as the Context for ConnectionManager calls and preference writes made outside the
     * screens under test.
     */
    private SplashActivity splash;
    /**
     * The user as the server returned it on registration; its id keys the portfolio lookups in
     * portfolios().
     */
    private User partner;

    /** A partner registered as the app does (mobile with 966, no city) and stored as "userJson". */
    @Before
    public void signIn() {
        // Building SplashActivity starts the install download, and waitUntil holds until
        // InstallPreference has it, because the editor's city picker and the country and city
        // asserts in editAndSaveTheProfile read from that data.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> InstallPreference.GetInstall(splash) != null);
        // The mobile is kept with its 966 prefix and the city is null:
        // theFormMarksEachFailingField expects the prefix to be refused, and editAndSaveTheProfile
        // expects the picked city to bring its country.
        User user = new User("Sara", "sara@mail.com", "966512345678", "secret12", "en", null);
        user.setType(RootManager.UserTypesPartner);
        user.setBio("Cakes for every day");
        // Registering through the app's own ConnectionManager gives the partner a server-side id,
        // and the stored JSON is the server's reply rather than the local User.
        partner = ((LoginResponse) call(cb -> new ConnectionManager(splash).createRegistration(user, cb))).getUser();
        AppPreferences.saveString(splash, "userJson", new Gson().toJson(partner));
    }

    /**
     * Reads page 1, up to 50 items, straight from the server, bypassing the UI;
     * addAPortfolioPhotoAndAVideoLink shows the newest item comes first.
     */
    private List<Portfolio> portfolios() {
        return ((PortfoliosResponse) call(cb -> new ConnectionManager(splash).GetPortfoliosList(partner.getId(), 1, 50, cb))).getPortfolios();
    }

    /**
     * The extra carries a string resource's text, not its id; which screen the activity shows
     * depends on that text, as the drawer loop in the first test checks.
     */
    private static UserActionActivity open(int action) {
        Intent intent = new Intent().putExtra("actionIntent", app().getString(action));
        UserActionActivity activity = Robolectric.buildActivity(UserActionActivity.class, intent).setup().get();
        // Runs the work the fragment posted during setup, so views and lists are filled before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The Robolectric application, used before any activity exists and for package-wide services
     * such as the package manager.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The profile's editor, opened from the profile as the partner does. */
    private static UserActionActivity openEditor() {
        // The editor is reached through the profile's edit button, so the same activity goes on to
        // show the editor.
        UserActionActivity activity = open(R.string.ProfilePartner);
        click(activity, R.id.text_edit_profile);
        return activity;
    }

    /**
     * Every click idles the main looper so that dialogs, fragment swaps and other posted work are
     * in place before the next step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text and does not idle the looper, since nothing happens until a button is
     * clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Gives null when the field has no error set, so assertNull means that check passed or was
     * never reached.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The most recently created dialog, whether or not it is still showing; answer therefore also
     * checks isShowing.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Needs a dialog with an android.R.id.message view, or it throws NullPointerException; answer
     * checks for that view before calling it.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the server's reply shown in a dialog, and closes it with its button. */
    private static void answer(String text) {
        // Polls because the reply arrives asynchronously; matching on the exact text makes sure
        // this is the server's reply and not an earlier confirm dialog that is still the latest.
        waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(android.R.id.message) != null
                && message().equals(text));
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Casts to the androidx AlertDialog, so it works only on dialogs of that class.
     */
    private static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the chooser with click, then clicks the row-th laid-out child of its list. For
     * example, row 1 of the type chooser is the company type that editAndSaveTheProfile then finds
     * stored.
     */
    private static void pick(Activity activity, int id, int row) {
        click(activity, id);
        ((RecyclerView) dialog().findViewById(android.R.id.list)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives 0 before an adapter is set, so waitUntil can poll a list that has not loaded yet
     * without throwing.
     */
    private static int count(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Answers the gallery the editor opened with a photo, as the picker app would. */
    private static void pickPhoto(UserActionActivity activity) throws Exception {
        // Takes the editor's pending request; the two asserts check that it asks for content with
        // a single-item picker.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertFalse(gallery.intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        // A real 8x8 PNG in the cache directory gives the app bytes it can decode behind a file
        // Uri it can open.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked Uri to the activity as the result of that same request intent, as
        // the picker returning RESULT_OK would.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the granted flag on the package's requested-permission entry at the permission's index.
     * If the manifest does not request the permission, indexOf gives -1 and the array access
     * throws.
     */
    private static void grant(String permission) throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        int i = Arrays.asList(info.requestedPermissions).indexOf(permission);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
    }

    @Test
    public void profileShowsTheStoredPartnerWithPortfolioAndServices() {
        // A service and a portfolio are created on the server before the profile opens, so each of
        // its two lists should show exactly one item.
        call(cb -> new ConnectionManager(splash).CreateNewService("Birthday cake", "Three layers", 1, 11, 150.0, RootManager.Type_Service, Arrays.asList(), cb));
        call(cb -> new ConnectionManager(splash).CreatePortfolios("Wedding cake", 2, "https://youtu.be/abc", cb));
        UserActionActivity activity = open(R.string.ProfilePartner);
        // The two lists load separately, so the wait covers both before anything is read.
        waitUntil(() -> count(activity, R.id.recyclerView) == 1 && count(activity, R.id.RecyclerView_image_service) == 1);
        assertEquals(activity.getString(R.string.Profile), ((TextView) activity.findViewById(R.id.toolbarNameTxt)).getText().toString());
        assertEquals("Sara", ((TextView) activity.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Cakes for every day", ((TextView) activity.findViewById(R.id.text_biography)).getText().toString());
        // The portfolio item opens the viewer, a video as its link.
        ((RecyclerView) activity.findViewById(R.id.RecyclerView_image_service)).getChildAt(0).findViewById(R.id.img_photo).performClick();
        assertEquals("https://youtu.be/abc", ((TextView) dialog().findViewById(R.id.text_link)).getText().toString());
        // The partner's service opens the editor.
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // The service's row starts CreateServiceActivity with the service serialized in
        // "str_service"; contains avoids depending on that JSON's layout.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateServiceActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getStringExtra("str_service").contains("Birthday cake"));
        // The drawer's item and an order's partner avatar show the same profile.
        for (int action : new int[]{R.string.ProfileListSetting, R.string.ShowProfilePartner}) {
            // Each pass builds a fresh activity; the fragment in fragment_container shows which
            // screen the action text chose.
            assertTrue(open(action).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileParnterFragment);
        }
    }

    @Test
    public void updateMyLocationSavesThePointFromTheMap() throws Exception {
        // With the permission granted and GPS enabled, the button goes straight to the map instead
        // of asking first.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        UserActionActivity activity = open(R.string.ProfilePartner);
        click(activity, R.id.text_update_location);
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName(), map.intent.getComponent().getClassName());
        // The map's answer is a pair of doubles, delivered as the result of the map request.
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", 24.71).putExtra("longitude", 46.67));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen asks for confirmation before sending the point, and only the positive button
        // sends it.
        assertEquals(activity.getString(R.string.DoModifyLocation), message());
        press(AlertDialog.BUTTON_POSITIVE);
        answer("Your profile was updated");
        // The stored user keeps the coordinates as text, so the 24.71 from the map comes back as
        // "24.71".
        assertEquals("24.71", PreferenceUser.User(activity).getLat());
        assertEquals("46.67", PreferenceUser.User(activity).getLng());
    }

    @Test
    public void updateMyLocationAsksForThePermissionFirst() {
        deny(Manifest.permission.ACCESS_FINE_LOCATION);
        UserActionActivity activity = open(R.string.ProfilePartner);
        click(activity, R.id.text_update_location);
        // With the permission denied, the click first requests it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, grantRequest(activity)[0]);
        // The map is still started even though no grant was given.
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void editAndSaveTheProfile() {
        UserActionActivity activity = openEditor();
        assertEquals("Sara", ((EditText) activity.findViewById(R.id.editTextUserName)).getText().toString());
        type(activity, R.id.editTextUserName, "Sara Ahmed");
        // Typed with a leading 0; the save stores it as 966512345678, so the 0 is dropped and 966
        // put in front.
        type(activity, R.id.editTextMobile, "0512345678");
        // Typed in lower case, stored as SA0380000000608010167519, so the IBAN is upper-cased on
        // save.
        type(activity, R.id.editTextUserIban, "sa0380000000608010167519");
        pick(activity, R.id.textSelectType, 1);
        type(activity, R.id.editTextCompanyName, "Sara Cakes");
        // Row 1 of the gender chooser is stored as gender 2.
        pick(activity, R.id.textSelectGender, 1);
        // The stored partner has no city: the picked one brings its country.
        pick(activity, R.id.textSelectCity, 1);
        click(activity, R.id.btn_action);
        answer("Your profile was updated");
        // Closing the reply dialog posts the return to the profile, so the looper is idled again
        // before the fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileParnterFragment);
        User user = PreferenceUser.User(activity);
        // The asserts take row 1 of the city chooser to be the second city of the first country in
        // the install data.
        City city = InstallPreference.GetInstall(activity).getCountries().get(0).getCities().get(1);
        assertEquals("Sara Ahmed", user.getName());
        assertEquals("Sara Cakes", user.getCompany_name());
        assertEquals("" + RootManager.Type_Company, user.getProvider_type());
        assertEquals(2, user.getGender());
        assertEquals(city.getId(), user.getCity_id());
        assertEquals(InstallPreference.GetInstall(activity).getCountries().get(0).getId(), user.getCountry_id());
        assertEquals("SA0380000000608010167519", user.getIban_number());
        assertEquals("966512345678", user.getMobile());
    }

    @Test
    public void uploadAnAvatar() throws Exception {
        // With storage read granted, tapping the avatar opens the gallery directly.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserActionActivity activity = openEditor();
        click(activity, R.id.img_avatar);
        pickPhoto(activity);
        // Picking the photo uploads it at once, with no save click.
        answer("Your profile was updated");
        // The stored avatar becomes a URL on the server the app talks to.
        assertTrue(PreferenceUser.User(activity).getAvatar().startsWith("http://127.0.0.1:18080/"));
    }

    @Test
    public void uploadACertificateOnceTheAccountTypeIsChosen() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserActionActivity activity = openEditor();
        click(activity, R.id.img_uplode_commercial_maroof);
        pickPhoto(activity);
        // A certificate picked before an account type is chosen is refused, with the error on the
        // type chooser, and nothing is sent.
        assertEquals(activity.getString(R.string.SelectType), error(activity, R.id.textSelectType));
        pick(activity, R.id.textSelectType, 0);
        click(activity, R.id.img_uplode_commercial_maroof);
        pickPhoto(activity);
        answer("Your profile was updated");
        // This upload sets only the certificate and leaves the avatar null.
        assertNull(PreferenceUser.User(activity).getAvatar());
        assertTrue(PreferenceUser.User(activity).getMaroof_cert().startsWith("http://127.0.0.1:18080/"));
    }

    @Test
    public void addAPortfolioPhotoAndAVideoLink() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserActionActivity activity = openEditor();
        // Row 0 of this chooser adds a photo, and row 1 adds a video link.
        pick(activity, R.id.imageViewUpdateFile, 0);
        pickPhoto(activity);
        ((EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Wedding cake");
        // The description typed into the custom dialog is sent when the positive button is
        // pressed.
        press(AlertDialog.BUTTON_POSITIVE);
        answer("The portfolio item was added");
        assertEquals(1, count(activity, R.id.recyclerView));
        pick(activity, R.id.imageViewUpdateFile, 1);
        ((EditText) dialog().findViewById(R.id.edit_video_link)).setText("https://www.youtube.com/watch?v=abc");
        ((EditText) dialog().findViewById(R.id.edit_description)).setText("Our shop");
        press(AlertDialog.BUTTON_POSITIVE);
        answer("The portfolio item was added");
        assertEquals(2, count(activity, R.id.recyclerView));
        // The server lists the newest item first: the video added second has type 2, and the photo
        // added first has type 1.
        List<Portfolio> portfolios = portfolios();
        assertEquals("Our shop", portfolios.get(0).getDescription());
        assertEquals(2, portfolios.get(0).getType());
        assertEquals("Wedding cake", portfolios.get(1).getDescription());
        assertEquals(1, portfolios.get(1).getType());
    }

    @Test
    public void deleteAPortfolioItem() {
        // Created with type 2 and a link, like the video item in the test above.
        call(cb -> new ConnectionManager(splash).CreatePortfolios("Wedding cake", 2, "https://youtu.be/abc", cb));
        UserActionActivity activity = openEditor();
        waitUntil(() -> count(activity, R.id.recyclerView) == 1);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.text_delete).performClick();
        // Deleting asks for confirmation, and only the positive button sends the request.
        assertEquals(activity.getString(R.string.AreYouSureDeleteImage), message());
        press(AlertDialog.BUTTON_POSITIVE);
        answer("The portfolio item was deleted");
        // The list is emptied on screen, and the server holds nothing either.
        assertEquals(0, count(activity, R.id.recyclerView));
        assertTrue(portfolios().isEmpty());
    }

    @Test
    public void theFormMarksEachFailingField() {
        UserActionActivity activity = openEditor();
        String required = activity.getString(R.string.required_field);
        // An empty name stops the checks there.
        type(activity, R.id.editTextUserName, "");
        // A bad email that is not flagged yet shows that the name check stops the rest.
        type(activity, R.id.editTextEmail, "sara@");
        click(activity, R.id.btn_action);
        assertEquals(required, error(activity, R.id.editTextUserName));
        assertNull(error(activity, R.id.editTextEmail));
        type(activity, R.id.editTextUserName, "Sara");
        click(activity, R.id.btn_action);
        assertEquals(activity.getString(R.string.valid_email_address), error(activity, R.id.editTextEmail));
        type(activity, R.id.editTextEmail, "sara@mail.com");
        // The stored mobile carries the country code, which the form refuses.
        click(activity, R.id.btn_action);
        // The dialog shows the resource's text, a line break and the refused 966 prefix, and the
        // mobile field is also marked.
        assertEquals(activity.getString(R.string.Dont_put_countrycode_mobile) + "\n966", message());
        assertEquals(required, error(activity, R.id.editTextMobile));
        type(activity, R.id.editTextMobile, "51234");
        click(activity, R.id.btn_action);
        // Five digits are refused with a dialog, while the nine digits typed next pass.
        assertEquals(activity.getString(R.string.mobilenumberdigits), message());
        type(activity, R.id.editTextMobile, "512345678");
        type(activity, R.id.editTextUserIban, "SA12");
        click(activity, R.id.btn_action);
        assertNull(error(activity, R.id.editTextMobile));
        // A four-character IBAN is refused with a field error.
        assertEquals(activity.getString(R.string.invalid_iban), error(activity, R.id.editTextUserIban));
        // No IBAN is allowed; the account type and the city are asked for next.
        type(activity, R.id.editTextUserIban, "");
        click(activity, R.id.btn_action);
        assertNull(error(activity, R.id.editTextUserIban));
        assertEquals(activity.getString(R.string.SelectType), error(activity, R.id.textSelectType));
        pick(activity, R.id.textSelectType, 0);
        click(activity, R.id.btn_action);
        // The city is checked only after an account type has been picked.
        assertEquals(activity.getString(R.string.SelectCity), error(activity, R.id.textSelectCity));
        // A video link must be a YouTube one.
        pick(activity, R.id.imageViewUpdateFile, 1);
        ((EditText) dialog().findViewById(R.id.edit_video_link)).setText("https://vimeo.com/123");
        ((EditText) dialog().findViewById(R.id.edit_description)).setText("Our shop");
        press(AlertDialog.BUTTON_POSITIVE);
        // A non-YouTube link is refused with a dialog before anything is sent, which the server's
        // empty list confirms.
        assertEquals(activity.getString(R.string.Check_video_link_youtube), message());
        assertTrue(portfolios().isEmpty());
    }
}
