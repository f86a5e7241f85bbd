/*
 * End-to-end Robolectric tests of the partner home screen against the stub server: the launch path
 * through SplashActivity, the drawer's actions, logout and language change, push handling, and the
 * orders and services lists it hosts. Helpers share instance state: start must run before signUp
 * or partnerWithAnOrder because it creates the ConnectionManager they call through and the splash
 * activity they save preferences with. signUp registers over the app's own ConnectionManager and
 * stores the result as the signed-in user; partnerWithAnOrder adds a service as a partner, orders
 * it as a new customer, keeps the order id, then stores the partner again as the signed-in user.
 * home builds HomePartnerActivity through setup with the given launch intent.
 */
package app.brarizo.Ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Hellper.MessagingService;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.Install.Category;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Order;
import app.brarizo.Models.Product;
import app.brarizo.R;
import app.brarizo.ServerTest;
import app.brarizo.Ui.Activities.CreateServiceActivity;
import app.brarizo.Ui.Activities.HomePartnerActivity;
import app.brarizo.Ui.Activities.NotifcationsActivity;
import app.brarizo.Ui.Activities.OrderDetailsActivity;
import app.brarizo.Ui.Activities.RoomChatActivity;
import app.brarizo.Ui.Activities.SplashActivity;
import app.brarizo.Ui.Activities.TicketsActivity;
import app.brarizo.Ui.Activities.TransactionsActivity;
import app.brarizo.Ui.Activities.UserActionActivity;
import app.brarizo.Ui.Fragments.ProductsListFragment;
import app.brarizo.WebService.model.response.LoginResponse;
import app.brarizo.WebService.model.response.OrdersResponse;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: its entry, the drawer's items, pushes, and the orders and services lists it hosts. */
public class HomeTest extends ServerTest {

    /**
     * Latest launched splash; used as the context for preferences and the ConnectionManager.
     */
    private SplashActivity splash;
    private ConnectionManager manager;
    /**
     * Kept so the partner can be stored again after the customer signs in, and for its token.
     */
    private User partner;
    /**
     * Id of the single order partnerWithAnOrder creates, checked by the push and orders-list
     * tests.
     */
    private int orderId;

    /** Runs the launcher until it leaves, and returns the screen it started. */
    private Intent start() {
        // Waits until the splash finishes on its own, since it decides where to go only after its
        // startup work completes.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        // The manager is created only after the splash has finished, with that splash as its
        // context.
        manager = new ConnectionManager(splash);
        return shadowOf(splash).getNextStartedActivity();
    }


    private User signUp(String mobile, int type) {
        // Email and display name are built from the mobile number so each user is distinct; "en"
        // is the stored locale.
        User user = new User("Name " + mobile, mobile + "@mail.com", mobile, "secret12", "en", null);
        user.setType(type);
        // Registers over the app's own client, so the stored JSON is the user object the app
        // itself parsed, including its token.
        User signed = ((LoginResponse) call(cb -> manager.createRegistration(user, cb))).getUser();
        AppPreferences.saveString(splash, "userJson", new Gson().toJson(signed));
        return signed;
    }

    /** A signed-in partner with a service that a customer has ordered. */
    private void partnerWithAnOrder() {
        start();
        partner = signUp("966500000031", RootManager.UserTypesPartner);
        // The first category and its first subcategory come from the install data the splash
        // stored.
        Category category = InstallPreference.GetInstall(splash).getCategories().get(0);
        // A one-byte JPEG part is enough as the required photo payload.
        MultipartBody.Part photo = MultipartBody.Part.createFormData("images[]", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1}));
        call(cb -> manager.CreateNewService("Repair", "Fixes", category.getId(), category.getSubCategory().get(0).getId(), 40.0,
                RootManager.Type_Service, Collections.singletonList(photo), cb));
        // Signing up the customer replaces the stored user, so the order below is placed as that
        // customer.
        signUp("966500000032", RootManager.UserTypesCustomer);
        call(cb -> manager.CreateNewOrder(1, "2027-01-10", "10:00", 1, "", cb));
        // The customer has exactly one order, so the first listed one is the order just placed.
        orderId = ((OrdersResponse) call(cb -> manager.GetOrdersList(false, 1, 10, cb))).getOrders().get(0).getId();
        // Restores the partner as the signed-in user so home screens built afterwards belong to
        // the partner.
        AppPreferences.saveString(splash, "userJson", new Gson().toJson(partner));
    }

    private static HomePartnerActivity home(Intent intent) {
        // A null intent builds the activity with Robolectric's default launch intent.
        return Robolectric.buildActivity(HomePartnerActivity.class, intent).setup().get();
    }

    private static void select(HomePartnerActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(HomePartnerActivity home, int item) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item).getTitle().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the hosted list's first row and taps it. */
    private static void tapFirstRow(HomePartnerActivity home) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Waits for laid-out child views rather than the adapter count, because a row must exist
        // as a view to be clicked.
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logout restarts at SplashActivity in a new task, in place of every screen before it. */
    private static void assertRestartsInANewTask(HomePartnerActivity home) {
        // Both flags are required; masking with them ignores any other flags the restart intent
        // carries.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, restart.getFlags() & task);
    }

    @Test
    public void loginOpensHomeWithTheOrdersAndTheProfileBanner() {
        partnerWithAnOrder();
        // Overwrites the stored user with a value that is not a user object, so the next launch
        // takes the login path whose intent start() returns.
        AppPreferences.saveString(splash, "userJson", "0");
        UserActionActivity login = Robolectric.buildActivity(UserActionActivity.class, start()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.editTextMobile)).setText("0500000031");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret12");
        login.findViewById(R.id.btnAction).performClick();
        waitUntil(login::isFinishing);
        HomePartnerActivity home = home(shadowOf(login).getNextStartedActivity());
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The partner has one order, so a single row must appear in the hosted orders list.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(home.getString(R.string.Orders), text(home.getWindow().getDecorView(), R.id.toolbarNameTxt));
        assertEquals("Name 966500000031", text(home.getWindow().getDecorView(), R.id.textNameProfile));
        // The new partner's profile is not complete: the banner shows after a second, until closed for the day.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View banner = home.findViewById(R.id.layout_is_complete);
        assertEquals(View.VISIBLE, banner.getVisibility());
        home.findViewById(R.id.img_close_is_complete).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        home(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void visitorIsLedToTheLoginScreen() {
        HomePartnerActivity home = home(null);
        // With no stored user the profile shows the visitor label and the logout item reads Login.
        assertEquals(home.getString(R.string.visitor), text(home.getWindow().getDecorView(), R.id.textNameProfile));
        assertEquals(home.getString(R.string.Login), title(home, R.id.nav_logout));
        select(home, R.id.nav_logout);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Runs the relaunched splash to confirm that, without a user, it sends the visitor to the
        // login screen with the Login action.
        splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        waitUntil(splash::isFinishing);
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserActionActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(home.getString(R.string.Login), login.getStringExtra("actionIntent"));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndRestarts() throws Exception {
        start();
        partner = signUp("966500000031", RootManager.UserTypesPartner);
        HomePartnerActivity home = home(null);
        select(home, R.id.nav_logout);
        // The latest dialog is the logout confirmation; its positive button starts the logout.
        positive(ShadowDialog.getLatestDialog());
        waitUntil(home::isFinishing);
        assertRestartsInANewTask(home);
        assertNull(PreferenceUser.User(home));
        // The old token is checked straight against the server, which must now answer 401.
        HttpURLConnection me = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/auth/me").openConnection();
        me.setRequestProperty("Authorization", "Bearer " + partner.getToken());
        assertEquals(401, me.getResponseCode());
    }

    @Test
    public void logoutWithoutTheServerStillEndsTheSessionOnTheDevice() {
        start();
        signUp("966500000031", RootManager.UserTypesPartner);
        HomePartnerActivity home = home(null);
        // The server is stopped before logout so the request fails; the device must still clear
        // the user and restart in a new task.
        StubServer.stop();
        select(home, R.id.nav_logout);
        positive(ShadowDialog.getLatestDialog());
        waitUntil(home::isFinishing);
        assertRestartsInANewTask(home);
        assertNull(PreferenceUser.User(home));
    }

    @Test
    public void languageIsSavedOnTheServerAndTheAppRestartsInIt() {
        start();
        signUp("966500000031", RootManager.UserTypesPartner);
        HomePartnerActivity home = home(null);
        select(home, R.id.nav_lang);
        // Choosing Arabic must save the language on the device and in the stored user's
        // app_locale, then restart the app.
        ShadowDialog.getLatestDialog().findViewById(R.id.arabicBtn).performClick();
        waitUntil(home::isFinishing);
        assertEquals("ar", AppLanguage.getLanguage(home));
        assertEquals("ar", PreferenceUser.User(home).getApp_locale());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        waitUntil(splash::isFinishing);
        HomePartnerActivity arabic = home(shadowOf(splash).getNextStartedActivity());
        // The home built from the relaunched splash shows the Arabic labels for the language item
        // and the orders toolbar.
        assertEquals("اللغة", title(arabic, R.id.nav_lang));
        assertEquals("طلباتي", text(arabic.getWindow().getDecorView(), R.id.toolbarNameTxt));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        HomePartnerActivity home = home(null);
        // Parallel arrays matched by index: the drawer item, the screen it must start and its
        // actionIntent extra, null where none is passed.
        int[] items = {R.id.nav_chat, R.id.nav_complaints_suggestions, R.id.nav_wallet, R.id.nav_profile,
                R.id.nav_contact_us, R.id.nav_terms, R.id.nav_privacy};
        Class<?>[] screens = {RoomChatActivity.class, TicketsActivity.class, TransactionsActivity.class, UserActionActivity.class,
                UserActionActivity.class, UserActionActivity.class, UserActionActivity.class};
        String[] actions = {null, null, null, home.getString(R.string.ProfileListSetting), home.getString(R.string.AboutApp),
                home.getString(R.string.Termsofuse), home.getString(R.string.PrivacyPolicy)};
        for (int i = 0; i < items.length; i++) {
            select(home, items[i]);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(actions[i], next.getStringExtra("actionIntent"));
        }
        select(home, R.id.nav_share);
        // Share starts a chooser, so the wrapped share intent is read from its EXTRA_INTENT extra.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=app.brarizo", share.getStringExtra(Intent.EXTRA_TEXT));
        select(home, R.id.nav_rate);
        assertEquals("market://details?id=app.brarizo", shadowOf(home).getNextStartedActivity().getDataString());
        select(home, R.id.nav_services);
        // The services item swaps the hosted fragment rather than starting a screen; the FAB then
        // opens the editor.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof ProductsListFragment);
        home.findViewById(R.id.fab).performClick();
        assertEquals(CreateServiceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.Layout_notification).performClick();
        assertEquals(NotifcationsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushIsShownAndTappingItOpensItsOrder() {
        partnerWithAnOrder();
        HomePartnerActivity home = home(null);
        // Count read before the push so the badge can be checked as one more.
        int count = PreferenceUser.User(home).getNotification_count();
        Intent push = new Intent().putExtra("title", "New order").putExtra("body", "Name 966500000032 ordered Repair")
                .putExtra("type", "order").putExtra("ref_id", "" + orderId);
        // Creates the messaging service with the push fields as intent extras and runs one start
        // command, driving the app's push handling without a real push delivery.
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Name 966500000032 ordered Repair", text(dialog.getWindow().getDecorView(), android.R.id.message));
        positive(dialog);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The push carries ref_id as a string, but the order screen receives it as an int extra.
        assertEquals(orderId, next.getIntExtra("ref_id", -1));
        ImageView badge = home.findViewById(R.id.image_count_notifications);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge's content description carries the new count, e.g. 3 before the push gives "4".
        assertEquals("" + (count + 1), badge.getContentDescription());
    }

    @Test
    public void ordersListOpensTheOrder() {
        partnerWithAnOrder();
        HomePartnerActivity home = home(null);
        tapFirstRow(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's order is passed as JSON in str_order; parsing it back must give the
        // same id.
        assertEquals(orderId, new Gson().fromJson(next.getStringExtra("str_order"), Order.class).getId());
    }

    @Test
    public void servicesListOpensTheEditor() {
        partnerWithAnOrder();
        HomePartnerActivity home = home(null);
        select(home, R.id.nav_services);
        tapFirstRow(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateServiceActivity.class.getName(), next.getComponent().getClassName());
        // The tapped service is passed as JSON in str_service, so the editor opens on the stored
        // service.
        assertEquals("Repair", new Gson().fromJson(next.getStringExtra("str_service"), Product.class).getName());
    }

    @Test
    public void servicesListPagesOnFromEachTabsFirstPage() {
        start();
        signUp("966500000031", RootManager.UserTypesPartner);
        Category category = InstallPreference.GetInstall(splash).getCategories().get(0);
        // 35 services give pages of 15, 15 and 5, so after one further load the list must show 30
        // rather than all of them.
        for (int i = 1; i <= 35; i++) {
            String name = "Service " + i;
            call(cb -> manager.CreateNewService(name, "Fixes", category.getId(), category.getSubCategory().get(0).getId(), 40.0,
                    RootManager.Type_Service, Collections.emptyList(), cb));
        }
        HomePartnerActivity home = home(null);
        select(home, R.id.nav_services);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 15);
        // Scrolling to the end asks for the next page once.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> list.getAdapter().getItemCount() == 30);
        // The tab starts again from its first page, of the same size, and pages on from there.
        home.findViewById(R.id.text_services).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 15);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> list.getAdapter().getItemCount() == 30);
    }
}
