/*
 * Drives the account screens as a user would: start runs SplashActivity until it finishes and
 * returns the Intent it launched, open builds UserActionActivity from that Intent, and type, click
 * and pick fill fields, tap views and choose rows in list dialogs. The tests check where each flow
 * lands, by the next started activity's class or by the views present, what PreferenceUser stores,
 * and the field errors or dialog texts that validation produces. Each test begins from the server
 * reset done in ServerTest.
 */
package app.brarizo.Ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.Install.InstallClass;
import app.brarizo.Models.Install.User;
import app.brarizo.R;
import app.brarizo.ServerTest;
import app.brarizo.Ui.Activities.MapsActivity;
import app.brarizo.Ui.Activities.SplashActivity;
import app.brarizo.Ui.Activities.UserActionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Start, login, registration, visitor entry and the info pages, through the real screens. */
public class AccountTest extends ServerTest {

    /**
     * Compared with the started Intent's component class name.
     */
    private static final String HOME = "app.brarizo.Ui.Activities.HomePartnerActivity";

    /** Runs the launcher until it leaves, and returns the screen it started. */
    private static Intent start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waiting on isFinishing gives the splash's background work time to end; the Intent it
        // started is then the next one recorded by its shadow.
        waitUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static UserActionActivity open(Intent intent) {
        UserActionActivity activity = Robolectric.buildActivity(UserActionActivity.class, intent).setup().get();
        // Idling runs what the screen posted during setup before the test looks up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // getError is null when no error is set, so a null return means the field passed
        // validation.
        return error == null ? null : error.toString();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens a list dialog of the register screen and taps its row. */
    private static void pick(Activity activity, int id, int row) {
        click(activity, id);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The row index counts the RecyclerView's laid-out children, so row 1 is the second item
        // shown.
        list.getChildAt(row).performClick();
    }

    private static String startedClass(Activity activity) {
        // Each call takes the next recorded Intent off the shadow, so a second call reads a
        // different launch.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startLoadsTheInstallAndOpensLogin() {
        UserActionActivity activity = open(start());
        assertNotNull(InstallPreference.GetInstall(activity).getCountries());
        // The toolbar showing the Login string confirms the login form opened first, not
        // registration.
        assertEquals(activity.getString(R.string.Login), ((TextView) activity.findViewById(R.id.toolbarNameTxt)).getText().toString());
        assertNotNull(activity.findViewById(R.id.editTextPassword));
    }

    @Test
    public void startInTheSavedLanguageOpensLoginWithItsForm() {
        // The language is saved before the launcher runs while the device stays English; the
        // toolbar title below is expected in the saved language.
        AppLanguage.saveLanguage(RuntimeEnvironment.getApplication(), "ar");
        // A new process: the device is in English, whatever an earlier screen applied.
        Locale.setDefault(Locale.ENGLISH);
        RuntimeEnvironment.setQualifiers("en");
        UserActionActivity activity = open(start());
        assertEquals("تسجيل الدخول", ((TextView) activity.findViewById(R.id.toolbarNameTxt)).getText().toString());
        assertNotNull(activity.findViewById(R.id.editTextPassword));
    }

    @Test
    public void loginStoresThePartnerAndOpensHome() {
        UserActionActivity activity = open(start());
        AtomicBoolean done = new AtomicBoolean();
        // Two accounts are made directly through ConnectionManager, a customer and then a partner;
        // the second User gets no setType, yet the later assertions expect it stored as the
        // partner.
        User customer = new User("Customer", "c@mail.com", "966511111111", "secret12", "en", null);
        customer.setType(RootManager.UserTypesCustomer);
        new ConnectionManager(activity).createRegistration(customer, response -> done.set(true));
        waitUntil(done::get);
        // The flag is reset so the second wait really waits for the second registration.
        done.set(false);
        new ConnectionManager(activity).createRegistration(new User("Partner", "p@mail.com", "966512345678", "secret12", "en", null), response -> done.set(true));
        waitUntil(done::get);

        // The local form "0512345678" is expected to match the account registered as
        // "966512345678"; the wrong password must show the server's message.
        type(activity, R.id.editTextMobile, "0512345678");
        type(activity, R.id.editTextPassword, "wrong");
        click(activity, R.id.btnAction);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Wrong mobile or password", dialogMessage());

        // The customer's number without its leading digits also logs in, but the screen answers
        // with use_app_user_to_login and stores no user.
        type(activity, R.id.editTextMobile, "511111111");
        type(activity, R.id.editTextPassword, "secret12");
        click(activity, R.id.btnAction);
        waitUntil(() -> dialogMessage().equals(activity.getString(R.string.use_app_user_to_login)));
        assertNull(PreferenceUser.User(activity));

        // Only the mobile is retyped; the password field still holds the correct password from the
        // customer attempt.
        type(activity, R.id.editTextMobile, "0512345678");
        click(activity, R.id.btnAction);
        waitUntil(activity::isFinishing);
        assertEquals(HOME, startedClass(activity));
        assertEquals("Partner", PreferenceUser.User(activity).getName());
        assertNotNull(PreferenceUser.User(activity).getToken());
        // The stored partner goes straight to Home at the next start.
        assertEquals(HOME, start().getComponent().getClassName());
    }

    @Test
    public void registerStoresThePartnerAndOpensHome() {
        UserActionActivity activity = open(start());
        click(activity, R.id.text_register);
        type(activity, R.id.editTextUserName, "Sara");
        type(activity, R.id.editTextEmail, "sara@mail.com");
        type(activity, R.id.editTextMobile, "0512345678");
        type(activity, R.id.editTextPassword, "secret12");
        ((CheckBox) activity.findViewById(R.id.checkBox_privacy)).setChecked(true);
        // Row 1 is the second city of the install's first country, which the stored city_id is
        // checked against below.
        pick(activity, R.id.textSelectCity, 1);
        // Row 1 of the type list is expected to be the company type, since provider_type is later
        // checked against Type_Company and the company name field then applies.
        pick(activity, R.id.textSelectType, 1);
        type(activity, R.id.editTextCompanyName, "Sara Events");
        // The location asks for the permission first, and opens the map once it is granted.
        deny(Manifest.permission.ACCESS_FINE_LOCATION);
        click(activity, R.id.textSelectLocation);
        grantRequest(activity);
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(activity, R.id.btnAction);
        waitUntil(activity::isFinishing);
        assertEquals(HOME, startedClass(activity));
        User user = PreferenceUser.User(activity);
        assertEquals(RootManager.UserTypesPartner, user.getType());
        // The mobile is stored in international form: typed "0512345678" becomes "966512345678".
        assertEquals("966512345678", user.getMobile());
        assertEquals(InstallPreference.GetInstall(activity).getCountries().get(0).getCities().get(1).getId(), user.getCity_id());
        // provider_type is a string, so the integer constant is compared as text.
        assertEquals("" + RootManager.Type_Company, user.getProvider_type());
        assertEquals("Sara Events", user.getCompany_name());
        // Back leaves the register screen for the login screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Finding the visitor link, part of the login form, shows that back returned to login.
        assertNotNull(activity.findViewById(R.id.text_visitor));
    }

    @Test
    public void visitorEntersHomeWithoutAnAccount() {
        UserActionActivity activity = open(start());
        click(activity, R.id.text_visitor);
        assertEquals(HOME, startedClass(activity));
        // Home is started for a visitor, yet no user is stored.
        assertNull(PreferenceUser.User(activity));
    }

    @Test
    public void infoPagesShowTheTextsOfTheInstall() {
        UserActionActivity login = open(start());
        InstallClass install = InstallPreference.GetInstall(login);
        // The privacy page as the register screen opens it, then the two others.
        click(login, R.id.text_register);
        click(login, R.id.text_privacy);
        // The privacy Intent is the one the screen really starts; the about and terms Intents are
        // built by hand with the same actionIntent extra.
        Intent privacy = shadowOf(login).getNextStartedActivity();
        Intent about = new Intent().putExtra("actionIntent", login.getString(R.string.AboutApp));
        Intent terms = new Intent().putExtra("actionIntent", login.getString(R.string.Termsofuse));
        String[] texts = {install.getPrivacy(), install.getAbout(), install.getTerms()};
        Intent[] pages = {privacy, about, terms};
        for (int i = 0; i < pages.length; i++) {
            // Each page is a fresh UserActionActivity whose text must equal the matching install
            // text and whose toolbar title is the actionIntent extra itself.
            UserActionActivity page = open(pages[i]);
            assertEquals(texts[i], ((TextView) page.findViewById(R.id.text_page)).getText().toString());
            assertEquals(pages[i].getStringExtra("actionIntent"), ((TextView) page.findViewById(R.id.toolbarNameTxt)).getText().toString());
        }
    }

    @Test
    public void mapReturnsThePointItWasGiven() {
        // The casts make putExtra take the Serializable overload; the values are still Doubles,
        // which the map screen reads and getDoubleExtra reads back.
        Intent intent = new Intent().putExtra("latitude", (Double) 24.71).putExtra("longitude", (Double) 46.67);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Confirming without moving the map must return the same point with RESULT_OK; the delta
        // 0.0 demands the exact values.
        click(activity, R.id.btnAction);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(24.71, shadowOf(activity).getResultIntent().getDoubleExtra("latitude", 0.0), 0.0);
        assertEquals(46.67, shadowOf(activity).getResultIntent().getDoubleExtra("longitude", 0.0), 0.0);
    }

    @Test
    public void loginRequiresMobileAndPassword() {
        UserActionActivity activity = open(start());
        String required = activity.getString(R.string.required_field);
        // Each click reports the first empty field in order, so the password error appears only
        // once the mobile is filled and its own error has cleared.
        click(activity, R.id.btnAction);
        assertEquals(required, error(activity, R.id.editTextMobile));
        type(activity, R.id.editTextMobile, "512345678");
        click(activity, R.id.btnAction);
        assertNull(error(activity, R.id.editTextMobile));
        assertEquals(required, error(activity, R.id.editTextPassword));
        // No dialog at all: validation stops before any request or message.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerRequiresEachField() {
        UserActionActivity activity = open(start());
        String required = activity.getString(R.string.required_field);
        click(activity, R.id.text_register);
        click(activity, R.id.btnAction);
        assertEquals(required, error(activity, R.id.editTextUserName));
        type(activity, R.id.editTextUserName, "Sara");
        click(activity, R.id.btnAction);
        assertEquals(required, error(activity, R.id.editTextEmail));
        // A partial address gets the valid_email_address error instead of required_field.
        type(activity, R.id.editTextEmail, "sara@");
        click(activity, R.id.btnAction);
        assertEquals(activity.getString(R.string.valid_email_address), error(activity, R.id.editTextEmail));
        type(activity, R.id.editTextEmail, "sara@mail.com");
        click(activity, R.id.btnAction);
        assertEquals(required, error(activity, R.id.editTextMobile));
        type(activity, R.id.editTextMobile, "512345678");
        click(activity, R.id.btnAction);
        assertEquals(required, error(activity, R.id.editTextPassword));
        type(activity, R.id.editTextPassword, "secret12");
        // A missing privacy consent is reported in a dialog, not as a field error.
        click(activity, R.id.btnAction);
        assertEquals(activity.getString(R.string.agreePrivacyPolicy), dialogMessage());
        ((CheckBox) activity.findViewById(R.id.checkBox_privacy)).setChecked(true);
        click(activity, R.id.btnAction);
        // City and type are TextViews, and their missing-choice errors are set on them like on the
        // edit fields.
        assertEquals(activity.getString(R.string.SelectCity), error(activity, R.id.textSelectCity));
        pick(activity, R.id.textSelectCity, 0);
        click(activity, R.id.btnAction);
        assertEquals(activity.getString(R.string.SelectType), error(activity, R.id.textSelectType));
        pick(activity, R.id.textSelectType, 1);
        click(activity, R.id.btnAction);
        // With type row 1 chosen the company name is required, and while it is empty the screen
        // stays open.
        assertEquals(required, error(activity, R.id.editTextCompanyName));
        assertFalse(activity.isFinishing());
    }
}
