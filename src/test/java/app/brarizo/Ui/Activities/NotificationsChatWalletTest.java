package app.brarizo.Ui.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.brarizo.HyperPay.receiver.CheckoutBroadcastReceiver;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.R;
import app.brarizo.ServerTest;
import app.brarizo.WebService.model.response.MyBalanceResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsChatWalletTest extends ServerTest {

    /**
     * Sends one request to path under /api/ and parses the body as a JSON object; a null token
     * sends no Authorization header and a null form sends no body, as the GET calls do. The form
     * is written exactly as given, with no URL-encoding, so callers pass only values that need no
     * escaping. getInputStream throws IOException for a 4xx or 5xx answer, so a failed call ends
     * the test instead of returning JSON.
     */
    private static JsonObject api(String method, String path, String token, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A new partner's user JSON (with its token). */
    private static JsonObject register(String name, String mobile) throws IOException {
        // type=2 registers a partner account; the returned "user" object carries the token that
        // token() reads.
        return api("POST", "auth/register", null, "type=2&password=secret&name=" + name + "&mobile=" + mobile).getAsJsonObject("user");
    }

    /** Registers a partner and stores it as the app's signed-in user. */
    private static JsonObject signIn() throws IOException {
        JsonObject user = register("Sam", "0500000001");
        // Screens built after this read the user from the "userJson" key, so they act as this
        // account.
        AppPreferences.saveString(RuntimeEnvironment.getApplication(), "userJson", user.toString());
        return user;
    }

    private static String token(JsonObject user) {
        return user.get("token").getAsString();
    }

    /** The other user opens a room with the user and sends a text. */
    private static void sendText(JsonObject from, JsonObject to, String text) throws IOException {
        // The room is created by the sender with the recipient's id, and the room id taken from
        // "ChatRoom" is needed to post the type=1 text message into it.
        int room = api("POST", "chats/rooms/create", token(from), "user_id=" + to.get("id").getAsInt()).getAsJsonObject("ChatRoom").get("id").getAsInt();
        api("POST", "chats/rooms/messages/create", token(from), "type=1&chat_room_id=" + room + "&message=" + text);
    }

    /** A top-up of the given amount, paid; its transaction id. */
    private static int topUp(JsonObject user, int amount, boolean paid) throws Exception {
        // generate_checkout creates the transaction for the amount; an unpaid one is left as
        // created, which the wallet test relies on to show a row that adds nothing to the balance.
        int id = api("POST", "transactions/generate_checkout", token(user), "value=" + amount).getAsJsonObject("transaction").get("id").getAsInt();
        if (paid) assertEquals(200, stub("POST", "stub/transactions/mark_paid?transaction_id=" + id));
        return id;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(Activity activity) {
        // Counts adapter items, not laid-out child views, so it is true as soon as data arrives,
        // even before the list has been laid out.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static String dialogMessage() {
        // Returns null while no dialog has been shown, so wait conditions can compare with a
        // literal through equals without a NullPointerException.
        return ShadowAlertDialog.getLatestDialog() == null ? null
                : ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void notificationsAreListedReadAndOpenWhatTheyReferTo() throws Exception {
        JsonObject me = signIn();
        JsonObject other = register("Lina", "0500000002");
        sendText(other, me, "hello");
        // One unread notification must exist before the screen opens, so the later drop to zero
        // shows that the list marked it read.
        assertEquals(1, api("GET", "auth/me", token(me), null).getAsJsonObject("user").get("notification_count").getAsInt());

        NotifcationsActivity activity = Robolectric.buildActivity(NotifcationsActivity.class).setup().get();
        waitUntil(() -> rows(activity) == 1);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Without measure and layout the RecyclerView creates no child views and getChildAt(0)
        // would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertEquals("Lina: hello", ((TextView) row.findViewById(R.id.text_body)).getText().toString());
        // The lambda cannot throw a checked exception, so the IOException from api is wrapped in a
        // RuntimeException.
        waitUntil(() -> {
            try {
                return api("GET", "auth/me", token(me), null).getAsJsonObject("user").get("notification_count").getAsInt() == 0;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });

        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // ref_id carries the sender's user id, so tapping the chat notification opens the chat
        // with that user.
        assertEquals(other.get("id").getAsInt(), chat.getIntExtra("ref_id", -1));

        activity.onBackPressed();
        // Leaving the list gives result code 999 to whichever screen started it.
        assertEquals(999, shadowOf(activity).getResultCode());
    }

    @Test
    public void chatOpenedByRefIdSendsTextAndPhoto() throws Exception {
        signIn();
        JsonObject other = register("Lina", "0500000002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("ref_id", other.get("id").getAsInt());
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The toolbar shows the other user's name only after the chat screen has loaded that user
        // by the ref_id extra.
        waitUntil(() -> "Lina".equals(text(activity, R.id.toolbarNameTxt)));

        activity.findViewById(R.id.btn_send).performClick();
        // An empty message is not sent; it only sets the required-field error on the input.
        assertEquals(activity.getString(R.string.required_field), ((EditText) activity.findViewById(R.id.edit_message)).getError());
        ((EditText) activity.findViewById(R.id.edit_message)).setText("Hi Lina");
        activity.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> rows(activity) == 1);
        // The input is cleared after a successful send.
        assertEquals("", text(activity, R.id.edit_message));

        activity.findViewById(R.id.btn_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(activity.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 8x8 PNG is written to the cache directory so the picked Uri points at a
            // decodable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds the pick intent's result back to the chat screen as if the picker had returned
        // this file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> rows(activity) == 2);

        JsonObject rooms = api("GET", "chats/rooms", token(other), null);
        // Read as the other user, the room's last message is "Image", and the room holds two
        // messages in total: the text and the photo.
        assertEquals("Image", rooms.getAsJsonArray("chat_rooms").get(0).getAsJsonObject().get("last_message").getAsString());
        assertEquals(2, api("GET", "chats/rooms/messages?chat_room_id=" + rooms.getAsJsonArray("chat_rooms").get(0).getAsJsonObject().get("id").getAsInt(), token(other), null)
                .getAsJsonObject("paging").get("total").getAsInt());
    }

    @Test
    public void roomsListShowsTheOtherPartyAndOpensTheChat() throws Exception {
        JsonObject me = signIn();
        JsonObject other = register("Lina", "0500000002");
        sendText(other, me, "hello");

        RoomChatActivity activity = Robolectric.buildActivity(RoomChatActivity.class).setup().get();
        waitUntil(() -> rows(activity) == 1);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertEquals("Lina", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        assertEquals("hello", ((TextView) row.findViewById(R.id.text_message)).getText().toString());
        row.performClick();
        assertEquals(other.get("id").getAsInt(), shadowOf(activity).getNextStartedActivity().getIntExtra("ref_id", -1));
    }

    @Test
    public void walletShowsBalanceAndTransactions() throws Exception {
        JsonObject me = signIn();
        topUp(me, 100, true);
        topUp(me, 30, false);

        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        // The list and the balance load separately, so both are awaited; two rows appear, but only
        // the paid 100 counts, giving a total of 100.00 and nothing held.
        waitUntil(() -> rows(activity) == 2 && text(activity, R.id.text_total).equals("100.00 SAR"));
        assertEquals("100.00 SAR", text(activity, R.id.text_available));
        assertEquals("0.00 SAR", text(activity, R.id.text_held));
        assertEquals("100.00 SAR", text(activity, R.id.text_total));
        // Amounts sent as empty text show as zero.
        MyBalanceResponse.Balance empty = new Gson().fromJson("{\"Balance\": {\"AvailableBalance\": \"\", \"HeldBalance\": \"\", \"TotalBalance\": \"\"}}",
                MyBalanceResponse.class).getBalance();
        // Gson fills the fields with empty strings, and each getter formats these as "0.00".
        assertEquals("0.00 0.00 0.00", empty.getAvailableBalanceString() + " " + empty.getHeldBalanceString() + " " + empty.getTotalBalanceString());
    }

    @Test
    public void withdrawRequestNeedsAnAmountAndHoldsIt() throws Exception {
        topUp(signIn(), 100, true);
        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        // The single paid top-up row shows that the screen has loaded.
        waitUntil(() -> rows(activity) == 1);

        activity.findViewById(R.id.btn_withdraw).performClick();
        // Sending the withdraw form with no amount only sets the required-field error.
        activity.findViewById(R.id.btn_send_withdraw).performClick();
        assertEquals(activity.getString(R.string.required_field), ((EditText) activity.findViewById(R.id.edit_amount)).getError());

        ((EditText) activity.findViewById(R.id.edit_amount)).setText("40");
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Sam");
        ((EditText) activity.findViewById(R.id.edit_iban)).setText("SA0380000000608010167519");
        activity.findViewById(R.id.btn_send_withdraw).performClick();
        // Withdrawing 40 from 100 leaves 60.00 available and 40.00 held, and adds a second row for
        // the request.
        waitUntil(() -> rows(activity) == 2 && "60.00 SAR".equals(text(activity, R.id.text_available)));
        assertEquals("Your request was sent", dialogMessage());
        assertEquals("40.00 SAR", text(activity, R.id.text_held));
    }

    /** Top-up of 50 through the checkout screen stand-in, which answers as the receiver lets it. */
    private TransactionsActivity payTopUp(boolean markPaid) throws Exception {
        JsonObject me = signIn();
        TransactionsActivity activity = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_top_up)).setText("50");
        // The checkout screen starts only after the server answers, so the started intent is
        // polled for instead of read at once.
        activity.findViewById(R.id.btn_top_up).performClick();
        Intent[] checkout = new Intent[1];
        waitUntil(() -> (checkout[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(CheckoutActivity.class.getName(), checkout[0].getComponent().getClassName());

        // The checkout screen is built from the intent the wallet screen started; idling the main
        // looper lets it start its follow-up intent through the application.
        ActivityController<CheckoutActivity> screen = Robolectric.buildActivity(CheckoutActivity.class, checkout[0]).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // That follow-up intent is delivered back to the checkout screen, which then has to finish
        // with a result.
        screen.newIntent(answer);
        assertTrue(screen.get().isFinishing());
        if (markPaid) {
            // The newest transaction, index 0, is the 50 top-up, and marking it paid before the
            // result is delivered decides which report the wallet shows.
            JsonObject transaction = api("GET", "transactions", token(me), null).getAsJsonArray("transactions").get(0).getAsJsonObject();
            assertEquals(200, stub("POST", "stub/transactions/mark_paid?transaction_id=" + transaction.get("id").getAsInt()));
        }
        // Hands the checkout screen's result code and intent to the wallet screen as the result of
        // the intent it started.
        shadowOf(activity).receiveResult(checkout[0], shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        return activity;
    }

    @Test
    public void topUpLeftUnpaidByTheCheckoutIsReportedUnpaid() throws Exception {
        TransactionsActivity activity = payTopUp(false);
        waitUntil(() -> "The payment was not completed".equals(dialogMessage()));
        // An unpaid top-up leaves the available balance at 0.00.
        assertEquals("0.00 SAR", text(activity, R.id.text_available));
    }

    @Test
    public void topUpMarkedPaidIsReportedAndReloadsTheBalance() throws Exception {
        TransactionsActivity activity = payTopUp(true);
        waitUntil(() -> "50.00 SAR".equals(text(activity, R.id.text_available)));
        // A paid top-up reloads the balance to 50.00 and shows the payment-completed message.
        assertEquals(activity.getString(R.string.payment_completed), dialogMessage());
    }

    @Test
    public void receiverRestartsOnlyASenderOfThisPackage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent(CheckoutActivity.ACTION_ON_BEFORE_SUBMIT)
                .putExtra(CheckoutActivity.EXTRA_CHECKOUT_ID, "ABC")
                .putExtra(CheckoutActivity.EXTRA_SENDER_COMPONENT_NAME, new ComponentName(app, CheckoutActivity.class));
        // A before-submit broadcast whose sender is this package's CheckoutActivity makes the
        // receiver start CheckoutActivity again with the same checkout id.
        new CheckoutBroadcastReceiver().onReceive(app, request);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("ABC", restart.getStringExtra(CheckoutActivity.EXTRA_CHECKOUT_ID));
        // The default is true, so reading false shows that the receiver explicitly marked the
        // transaction as not aborted.
        assertFalse(restart.getBooleanExtra(CheckoutActivity.EXTRA_TRANSACTION_ABORTED, true));

        new CheckoutBroadcastReceiver().onReceive(app, new Intent(request)
                .putExtra(CheckoutActivity.EXTRA_SENDER_COMPONENT_NAME, new ComponentName("other.app", "other.app.Pay")));
        new CheckoutBroadcastReceiver().onReceive(app, new Intent(request).setAction("other.action"));
        // The restart above was already taken from the queue, so null here shows that neither a
        // sender from another package nor another action started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
