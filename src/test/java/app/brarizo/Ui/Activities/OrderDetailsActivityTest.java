/*
 * Tests that take an order through its statuses on OrderDetailsActivity and check the buttons
 * shown at each step and the status the server records. placeOrder builds the whole scene: it
 * loads install data through SplashActivity, registers a partner who lists a 40 SAR service,
 * registers a customer who orders it, and ends with the partner signed in. Each ConnectionManager
 * call acts as whichever user was last saved under "userJson", so every helper signs in before
 * calling. The assertions tie statuses to steps: 1 new, 2 accepted, 3 rejected, 5 paid, 6 in
 * progress, 7 delivered.
 */
package app.brarizo.Ui.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.Install.Category;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Order;
import app.brarizo.R;
import app.brarizo.ServerTest;
import app.brarizo.WebService.model.response.LoginResponse;
import app.brarizo.WebService.model.response.OrderResponse;
import app.brarizo.WebService.model.response.OrdersResponse;
import app.brarizo.WebService.model.response.ProductsResponse;
import app.brarizo.WebService.model.response.TransactionResponse;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order through its statuses on the details screen, each action against the stand-in server. */
public class OrderDetailsActivityTest extends ServerTest {

    /**
     * The splash activity serves as the Context for preferences and the connection manager.
     */
    private SplashActivity splash;
    private ConnectionManager manager;
    private User partner, customer;
    /**
     * Set by placeOrder; every helper that reads or moves the order needs it to have run first.
     */
    private int orderId;


    /**
     * Overwrites the saved user, so the next manager call and the next screen act as this user.
     */
    private void signIn(User user) {
        AppPreferences.saveString(splash, "userJson", new Gson().toJson(user));
    }

    private User signUp(String mobile, int type) {
        User user = new User("Name " + mobile, mobile + "@mail.com", mobile, "secret12", "en", null);
        user.setType(type);
        // The registration response's user, which comes back from the server, is saved as signed
        // in.
        User signed = ((LoginResponse) call(cb -> manager.createRegistration(user, cb))).getUser();
        signIn(signed);
        return signed;
    }

    /** A customer orders the partner's 40 SAR service (status 1); the partner is signed in. */
    private void placeOrder() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Categories come from the install data, so the test waits until it has been stored.
        waitUntil(() -> InstallPreference.GetInstall(splash) != null);
        manager = new ConnectionManager(splash);
        partner = signUp("0500000021", RootManager.UserTypesPartner);
        Category category = InstallPreference.GetInstall(splash).getCategories().get(0);
        // The service is created with a one-byte JPEG part sent under the images[] field.
        MultipartBody.Part photo = MultipartBody.Part.createFormData("images[]", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1}));
        call(cb -> manager.CreateNewService("Repair", "Fixes", category.getId(), category.getSubCategory().get(0).getId(), 40.0,
                RootManager.Type_Service, Collections.singletonList(photo), cb));
        // The partner has only this one service, so the first entry on page 1 is the product to
        // order.
        int product = ((ProductsResponse) call(cb -> manager.getMyProductsList(RootManager.Type_Service, 1, 10, cb))).getProducts().get(0).getId();
        customer = signUp("0500000022", RootManager.UserTypesCustomer);
        call(cb -> manager.CreateNewOrder(product, "2027-01-10", "10:00", 1, "", cb));
        // Listed as the customer, the first order is the one just placed.
        orderId = ((OrdersResponse) call(cb -> manager.GetOrdersList(false, 1, 10, cb))).getOrders().get(0).getId();
        signIn(partner);
    }

    private Order serverOrder() {
        return ((OrderResponse) call(cb -> manager.GetOrderById(orderId, cb))).getOrder();
    }

    /** Moves the order through the API as the given party, who stays signed in. */
    private void move(User by, int status) {
        signIn(by);
        call(cb -> manager.UpdateOrderStatusById(orderId, status, "", "", cb));
    }

    /** Tops up the customer's wallet through the checkout stand-in; the customer stays signed in. */
    private void topUpCustomer(String amount) {
        signIn(customer);
        int id = ((TransactionResponse) call(cb -> manager.CreateTransaction(amount, "VISA", cb))).getTransaction().getId();
        StubServer.markPaid(id);
        call(cb -> manager.CheckPayment(id, cb));
    }

    /** Opens the order as the orders list does: its JSON under "str_order". */
    private OrderDetailsActivity open(User as) {
        signIn(as);
        // The order is fetched fresh, so the screen opens with the status the server holds at that
        // moment.
        String json = new Gson().toJson(serverOrder());
        return Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("str_order", json)).setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's positive button; its listener runs from the main looper. */
    private static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's listener runs from the main looper, so it has to be idled before its effect
        // can be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the action's dialog, then closes the info dialog that the server's answer opens. */
    private void act(OrderDetailsActivity activity, int button) {
        activity.findViewById(button).performClick();
        confirm(latestDialog());
    }

    private void confirm(AlertDialog dialog) {
        positive(dialog);
        // The server's answer opens a new dialog; waiting until it replaces the confirm dialog
        // makes sure the assertion reads the answer and not the question.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals("The order status was updated", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        positive(latestDialog());
    }

    private static boolean shown(OrderDetailsActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void partnerAcceptsAndTheListIsToldToReload() {
        placeOrder();
        OrderDetailsActivity activity = open(partner);
        assertTrue(shown(activity, R.id.btn_accept));
        act(activity, R.id.btn_accept);
        // Accepting moves the order from status 1 to 2 and hides both the accept and reject
        // buttons.
        assertEquals(2, serverOrder().getStatus());
        assertTrue(!shown(activity, R.id.btn_accept) && !shown(activity, R.id.btn_reject));
        activity.onBackPressed();
        // Result 202 with IsUpdate true tells the orders list to reload.
        assertEquals(202, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("IsUpdate", false));
    }

    @Test
    public void partnerRejectsWithAReason() {
        placeOrder();
        OrderDetailsActivity activity = open(partner);
        activity.findViewById(R.id.btn_reject).performClick();
        AlertDialog dialog = latestDialog();
        // The dialog's custom frame holds the reason input as its first child.
        EditText reason = (EditText) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        reason.setText("Fully booked that day");
        confirm(dialog);
        assertEquals(3, serverOrder().getStatus());
        assertEquals("Fully booked that day", ((TextView) activity.findViewById(R.id.text_reason)).getText().toString());
        // Rejecting gives status 3 and shows the entered reason in its own layout.
        assertTrue(shown(activity, R.id.layout_rason) && !shown(activity, R.id.btn_accept));
    }

    @Test
    public void customerPaysOnlyWithEnoughBalance() {
        placeOrder();
        move(partner, 2);
        OrderDetailsActivity activity = open(customer);
        activity.findViewById(R.id.btn_payed).performClick();
        AlertDialog pay = latestDialog();
        positive(pay);
        waitUntil(() -> ShadowDialog.getLatestDialog() != pay);
        // With an empty wallet, paying for the 40 SAR order is refused with the not-enough-balance
        // message.
        assertEquals(activity.getString(R.string.msg_enough_balance), ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        positive(latestDialog());
        // Confirming that message opens the wallet screen through the application.
        assertEquals(TransactionsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Topping up 50, which covers the price of 40, lets the second payment attempt move the
        // order to status 5.
        topUpCustomer("50");
        act(activity, R.id.btn_payed);
        assertEquals(5, serverOrder().getStatus());
        assertTrue(!shown(activity, R.id.btn_payed) && !shown(activity, R.id.btn_cancel));
    }

    @Test
    public void partnerOpensThePaidOrderFromItsPushThenStartsAndDelivers() {
        placeOrder();
        move(partner, 2);
        OrderDetailsActivity activity = open(partner);
        // The customer pays while the partner's screen is still open at status 2, so only the push
        // can show the change.
        topUpCustomer("40");
        move(customer, 5);
        signIn(partner);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("app.brarizo_FCM-MESSAGE")
                .putExtra("title", "Order").putExtra("body", "Paid").putExtra("type", "order").putExtra("ref_id", "" + orderId));
        // Idling for a second lets the local FCM broadcast be received and its dialog be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        positive(latestDialog());
        waitUntil(() -> shown(activity, R.id.btn_inProgress));
        Intent pushed = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), pushed.getComponent().getClassName());

        // The ref_id string extra of the push is passed on as an int order id.
        assertEquals(orderId, pushed.getIntExtra("ref_id", -1));

        act(activity, R.id.btn_inProgress);
        assertEquals(6, serverOrder().getStatus());
        // Starting work (status 6) shows delivered, not-delivered and chat; delivering (status 7)
        // leaves chat.
        assertTrue(shown(activity, R.id.btn_delivered) && shown(activity, R.id.btn_notDelivered) && !shown(activity, R.id.btn_inProgress));
        act(activity, R.id.btn_delivered);
        assertEquals(7, serverOrder().getStatus());
        assertTrue(!shown(activity, R.id.btn_delivered) && shown(activity, R.id.btn_chat));
    }

    @Test
    public void customerRatesTheReceivedOrder() {
        placeOrder();
        move(partner, 2);
        topUpCustomer("40");
        move(customer, 5);
        move(partner, 6);
        move(partner, 7);
        OrderDetailsActivity activity = open(customer);
        // Confirming receipt opens the rating dialog, whose rating is saved on the server and
        // shown on the screen.
        act(activity, R.id.btn_received);
        AlertDialog rate = latestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar_dialog)).setRating(4);
        ((EditText) rate.findViewById(R.id.edit_comment)).setText("Great work");
        positive(rate);
        waitUntil(() -> shown(activity, R.id.ratingBar));
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertEquals(4.0, serverOrder().getRate(), 0.01);
    }

    /**
     * Every status-dependent button; this order fixes the order of names that buttonsShown
     * returns.
     */
    private static final int[] BUTTONS = {R.id.btn_accept, R.id.btn_reject, R.id.btn_cancel, R.id.btn_payed,
            R.id.btn_inProgress, R.id.btn_delivered, R.id.btn_notDelivered, R.id.btn_received, R.id.btn_notReceived, R.id.btn_chat};

    @Test
    public void eachStatusShowsItsSideActions() {
        // Indexed by status minus one; for example, a partner at status 6 sees "btn_delivered
        // btn_notDelivered btn_chat".
        String[] partnerSees = {"btn_accept btn_reject", "", "", "", "btn_inProgress",
                "btn_delivered btn_notDelivered btn_chat", "btn_chat", "btn_chat", "btn_chat", "btn_chat"};
        String[] customerSees = {"btn_cancel", "btn_payed", "", "", "",
                "btn_chat", "btn_received btn_notReceived btn_chat", "btn_chat", "btn_chat", "btn_chat"};
        for (int status = 1; status <= 10; status++) {
            assertEquals("partner, status " + status, partnerSees[status - 1], buttonsShown(RootManager.UserTypesPartner, status));
            assertEquals("customer, status " + status, customerSees[status - 1], buttonsShown(RootManager.UserTypesCustomer, status));
        }
    }

    private String buttonsShown(int userType, int status) {
        // A minimal user with only an id and a type is enough for the screen to choose which
        // side's buttons to show.
        AppPreferences.saveString(RuntimeEnvironment.getApplication(), "userJson", "{\"id\":1,\"type\":" + userType + "}");
        String order = "{\"id\":1,\"status\":" + status + ",\"order_statuses\":[{\"id\":1,\"text\":\"new\"}],"
                + "\"user\":{\"name\":\"c\"},\"freelancer\":{\"name\":\"p\"}}";
        // The screen is built from the literal order JSON with no server call to set it up.
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("str_order", order)).setup().get();
        StringBuilder names = new StringBuilder();
        for (int id : BUTTONS) {
            if (shown(activity, id)) {
                // Joins resource entry names with single spaces, so the result matches strings
                // such as "btn_accept btn_reject".
                names.append(names.length() == 0 ? "" : " ").append(activity.getResources().getResourceEntryName(id));
            }
        }
        return names.toString();
    }
}
