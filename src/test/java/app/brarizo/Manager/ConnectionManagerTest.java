/*
 * Exercises each public ConnectionManager call against the local server, with a manager built on a
 * real SplashActivity once its install data is stored. Tests create their own accounts with
 * signUp, which saves the returned user under "userJson" for the calls that follow, then chain
 * create, list, update and delete calls through call and callRaw and check the returned bodies.
 * The last four tests cover the failure paths: a fail status, a non-200 reply, no network and a
 * stopped server, where a dialog is expected instead of the callback, or a retry that reaches it.
 */
package app.brarizo.Manager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Models.Install.Category;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Product;
import app.brarizo.R;
import app.brarizo.ServerTest;
import app.brarizo.Ui.Activities.SplashActivity;
import app.brarizo.WebService.model.response.FaqsResponse;
import app.brarizo.WebService.model.response.LoginResponse;
import app.brarizo.WebService.model.response.MyBalanceResponse;
import app.brarizo.WebService.model.response.NotificationsResponse;
import app.brarizo.WebService.model.response.OrderResponse;
import app.brarizo.WebService.model.response.OrdersResponse;
import app.brarizo.WebService.model.response.PortfoliosResponse;
import app.brarizo.WebService.model.response.ProductsResponse;
import app.brarizo.WebService.model.response.TicketResponse;
import app.brarizo.WebService.model.response.TicketsResponse;
import app.brarizo.WebService.model.response.TransactionResponse;
import app.brarizo.WebService.model.response.TransactionsResponse;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each public call of ConnectionManager, from the app's own activity, against the stand-in server. */
public class ConnectionManagerTest extends ServerTest {

    private SplashActivity activity;
    private ConnectionManager manager;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash stores the install in the background; waiting for it matters because
        // createService reads its first category and subcategory.
        waitUntil(() -> InstallPreference.GetInstall(activity) != null);
        manager = new ConnectionManager(activity);
    }


    /** Registers an account and signs it in as the app does: the user JSON under "userJson". */
    private User signUp(String mobile, int type) {
        User user = new User("Name " + mobile, mobile + "@mail.com", mobile, "secret12", "en", null);
        user.setType(type);
        LoginResponse response = call(cb -> manager.createRegistration(user, cb));
        // The same key is overwritten again in orderFromCustomerThroughItsStatuses to switch back
        // to the partner, so the last saved user is the one later calls see.
        AppPreferences.saveString(activity, "userJson", new Gson().toJson(response.getUser()));
        return response.getUser();
    }

    /** Creates a service in the first category and its first subcategory, with one photo. */
    private void createService(String name, double price) {
        // get(0) on both lists means the seeded install needs at least one category with a
        // subcategory, or IndexOutOfBoundsException ends the test.
        Category category = InstallPreference.GetInstall(activity).getCategories().get(0);
        int sub = category.getSubCategory().get(0).getId();
        call(cb -> manager.CreateNewService(name, "About " + name, category.getId(), sub, price, RootManager.Type_Service,
                Collections.singletonList(photo("images[]")), cb));
    }

    private static MultipartBody.Part photo(String name) {
        // Three bytes under an image/jpeg type are enough as a file part; the part name varies per
        // endpoint, "images[]" for services and "media" for portfolios.
        return MultipartBody.Part.createFormData(name, "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}));
    }

    private static String dialogMessage() {
        // isShowing rejects a dialog already dismissed; callers wait for a dialog first, since
        // getLatestDialog is null before any is shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void installIsStoredForTheOtherScreens() {
        assertFalse(InstallPreference.GetInstall(activity).getCategories().isEmpty());
        assertFalse(InstallPreference.GetInstall(activity).getCountries().get(0).getCities().isEmpty());
    }

    @Test
    public void registerLoginProfileAndPassword() {
        User partner = signUp("0500000001", RootManager.UserTypesPartner);
        assertNotNull(partner.getToken());
        // Login passes only the mobile and password, with name and email null, and must return the
        // same user id.
        User login = new User(null, null, "0500000001", "secret12", "en", null);
        assertEquals(partner.getId(), ((LoginResponse) call(cb -> manager.createLogin(login, cb))).getUser().getId());
        assertEquals("Name 0500000001", ((LoginResponse) call(manager::GetProfile)).getUser().getName());
        // A five-argument overload without a password is used for the profile edit.
        User edit = new User("New name", "0500000001", "new@mail.com", "en", null);
        assertEquals("New name", ((LoginResponse) call(cb -> manager.editProfile(edit, cb))).getUser().getName());
        // After the change only the new password is used, and the second createLogin must still
        // find the same id.
        call(cb -> manager.UpdateUserPassword("secret12", "secret34", "secret34", cb));
        User again = new User(null, null, "0500000001", "secret34", "en", null);
        assertEquals(partner.getId(), ((LoginResponse) call(cb -> manager.createLogin(again, cb))).getUser().getId());
        assertEquals(200, ((Response<?>) callRaw(manager::logout)).code());
    }


    @Test
    public void servicesWithPhotos() {
        signUp("0500000002", RootManager.UserTypesPartner);
        createService("Cleaning", 50.0);
        // Page 1 with 10 per page holds the whole list, so size 1 means this account created
        // exactly one service.
        ProductsResponse list = call(cb -> manager.getMyProductsList(RootManager.Type_Service, 1, 10, cb));
        assertEquals(1, list.getProducts().size());
        int id = list.getProducts().get(0).getId();
        assertEquals(1, list.getProducts().get(0).getMedia().size());
        Product product = list.getProducts().get(0);
        // The update sends an empty photo list and keeps the category ids read from the listed
        // product, changing the description and the price from 50.0 to 75.0.
        call(cb -> manager.UpdateServiceById(id, "Cleaning", "Deep cleaning", product.getCategory_id(), product.getSub_category_id(),
                75.0, RootManager.Type_Service, Collections.emptyList(), cb));
        list = call(cb -> manager.getMyProductsList(RootManager.Type_Service, 1, 10, cb));
        assertEquals(75.0, list.getProducts().get(0).getPrice(), 0.001);
        call(cb -> manager.DeleteServiceById(id, cb));
        list = call(cb -> manager.getMyProductsList(RootManager.Type_Service, 1, 10, cb));
        assertTrue(list.getProducts().isEmpty());
    }

    @Test
    public void portfolioPhotoVideoAndDelete() {
        User partner = signUp("0500000003", RootManager.UserTypesPartner);
        // Two portfolio entries through two overloads of CreatePortfolios: type 1 with an uploaded
        // photo part and type 2 with a URL string.
        call(cb -> manager.CreatePortfolios("My work", 1, photo("media"), cb));
        call(cb -> manager.CreatePortfolios("My video", 2, "https://youtu.be/abc", cb));
        PortfoliosResponse list = call(cb -> manager.GetPortfoliosList(partner.getId(), 1, 10, cb));
        assertEquals(2, list.getPortfolios().size());
        call(cb -> manager.DeletePortfolios(list.getPortfolios().get(0).getId(), cb));
        assertEquals(1, ((PortfoliosResponse) call(cb -> manager.GetPortfoliosList(partner.getId(), 1, 10, cb))).getPortfolios().size());
    }

    @Test
    public void orderFromCustomerThroughItsStatuses() {
        User partner = signUp("0500000004", RootManager.UserTypesPartner);
        createService("Repair", 40.0);
        int product = ((ProductsResponse) call(cb -> manager.getMyProductsList(RootManager.Type_Service, 1, 10, cb))).getProducts().get(0).getId();
        // Signing up the customer overwrites "userJson", so the order below is created by the
        // customer for the partner's service.
        signUp("0500000005", RootManager.UserTypesCustomer);
        call(cb -> manager.CreateNewOrder(product, "2027-01-10", "10:00", 1, "Please come early", cb));
        // Restoring the partner's JSON moves the next calls back to the partner, who lists the
        // incoming order and changes its status.
        AppPreferences.saveString(activity, "userJson", new Gson().toJson(partner));
        OrdersResponse orders = (OrdersResponse) callRaw(cb -> manager.GetOrdersList(false, 1, 10, cb)).body();
        int order = orders.getOrders().get(0).getId();
        // Status 2 is sent with two null extras; both the reply and a fresh GetOrderById must
        // report 2, so the change is stored and not only echoed.
        OrderResponse accepted = call(cb -> manager.UpdateOrderStatusById(order, 2, null, null, cb));
        assertEquals(2, accepted.getOrder().getStatus());
        assertEquals(2, ((OrderResponse) call(cb -> manager.GetOrderById(order, cb))).getOrder().getStatus());
        // The order and its status change must have left at least one notification for the
        // partner; ReadAllNotifications is then only required to call back.
        NotificationsResponse notifications = call(cb -> manager.GetNotifications(1, 10, cb));
        assertFalse(notifications.getNotifications().isEmpty());
        call(manager::ReadAllNotifications);
    }

    @Test
    public void ticketWithResponse() {
        signUp("0500000006", RootManager.UserTypesPartner);
        call(cb -> manager.AddTickets("Payment", "My payment is late", cb));
        int id = ((TicketsResponse) call(cb -> manager.GetListTickets(1, 10, cb))).getTickets().get(0).getId();
        call(cb -> manager.AddResponseTickets(id, "Any news?", cb));
        TicketResponse ticket = (TicketResponse) callRaw(cb -> manager.GetShowTicket(id, cb)).body();
        // The text sent by AddResponseTickets must be the first entry of the ticket's responses
        // when the ticket is shown by id.
        assertEquals("Any news?", ticket.getTicket().getTicketResponses().get(0).getResponse());
    }

    @Test
    public void walletTopUpStaysUnpaidUntilMarkedPaid() throws Exception {
        signUp("0500000007", RootManager.UserTypesPartner);
        MyBalanceResponse balance = call(manager::GetMyBalance);
        assertEquals(0.0, balance.getBalance().getAvailableBalanceDouble(), 0.001);
        // Amount and method go as strings; the created transaction must carry a checkout id for
        // the payment step.
        TransactionResponse checkout = call(cb -> manager.CreateTransaction("100", "VISA", cb));
        int id = checkout.getTransaction().getId();
        assertNotNull(checkout.getTransaction().getCheckout_id());
        // While unpaid, CheckPayment must show a dialog and never call back, so this callback
        // fails the test if reached.
        manager.CheckPayment(id, response -> fail("an unpaid check reached the callback"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The payment was not completed", dialogMessage());
        // markPaid changes the transaction on the server, after which the same check must call
        // back with status "paid".
        StubServer.markPaid(id);
        TransactionResponse check = call(cb -> manager.CheckPayment(id, cb));
        assertEquals("paid", check.getTransaction().getStatus());
        // Withdrawing 40 from the paid 100 gives two transactions and an available balance of 100
        // - 40 = 60.
        call(cb -> manager.CreateRequestWithdraw("40", "Name", "SWIFT1", "SA0000000000000000000000", "Street", "City", "Country", cb));
        TransactionsResponse transactions = call(cb -> manager.GetTransactions(1, 10, cb));
        assertEquals(2, transactions.getTransactions().size());
        assertEquals(60.0, ((MyBalanceResponse) call(manager::GetMyBalance)).getBalance().getAvailableBalanceDouble(), 0.001);
    }

    @Test
    public void faqs() {
        assertFalse(((FaqsResponse) call(cb -> manager.GetMyFaqs(1, 10, cb))).getFaqs().isEmpty());
    }

    @Test
    public void failStatusShowsTheServersMessageAndSkipsTheCallback() {
        User login = new User(null, null, "0599999999", "wrong", "en", null);
        // The callback only records its response; still null after the dialog shows that the fail
        // status skipped it.
        AtomicReference<Response> response = new AtomicReference<>();
        manager.createLogin(login, response::set);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Wrong mobile or password", dialogMessage());
        assertNull(response.get());
    }

    @Test
    public void non200ShowsInternalServerError() {
        AtomicReference<Response> response = new AtomicReference<>();
        // No account is signed in here, and the non-200 reply must be reported with the
        // InternalServerError string instead of reaching the callback.
        manager.GetMyBalance(response::set);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.InternalServerError), dialogMessage());
        assertNull(response.get());
    }

    @Test
    public void offlineShowsTheDialogWhoseRetrySendsAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the request meet an offline device; the old
        // NetworkInfo is kept to restore it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AtomicReference<Response> response = new AtomicReference<>();
        manager.GetMyFaqs(1, 10, response::set);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.no_internet_connection), dialogMessage());
        // Connectivity comes back before the positive button is pressed, so the resent request
        // reaches the callback.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> response.get() != null);
    }

    @Test
    public void installFailureOffersItsRetry() {
        // With the server stopped the install request cannot connect; it is started again before
        // the retry is pressed, so the retried request gets a 200.
        StubServer.stop();
        AtomicReference<Response> response = new AtomicReference<>();
        manager.GetInstall(response::set);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        StubServer.start();
        android.widget.Button retry = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.retry), retry.getText().toString());
        retry.performClick();
        waitUntil(() -> response.get() != null);
        assertEquals(200, response.get().code());
    }
}
