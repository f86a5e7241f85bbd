/*
 * Shows the wallet balance and a paged list of transactions, and sends withdraw and top-up
 * requests through ConnectionManager callbacks. Reload sets page back to 1, then fetches the
 * balance and the first page; the scroll listener raises page and appends rows while IsLodeMore
 * says more remain. A top-up runs from server transaction to checkout id, to CheckoutActivity, to
 * onActivityResult, to CheckPayment, to a status dialog and then Reload. topUp holds the created
 * transaction between the checkout launch and its result. A withdraw posts the form and reloads
 * once the server answers.
 */
package app.brarizo.Ui.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;

import java.util.ArrayList;
import java.util.List;

import app.brarizo.HyperPay.task.CheckoutIdRequestListener;
import app.brarizo.HyperPay.task.PaymentStatusRequestListener;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Models.Transaction;
import app.brarizo.R;
import app.brarizo.Ui.Adapters.AdapterTransaction;
import app.brarizo.Ui.Adapters.AdapterViewScrollListener;
import app.brarizo.WebService.model.response.MyBalanceResponse;
import app.brarizo.WebService.model.response.TransactionResponse;
import app.brarizo.WebService.model.response.TransactionsResponse;

/**
 * The wallet: the balance (available, held, total) and the transactions, a page at a time; a
 * withdraw request to a bank account; a top-up, paid through the checkout screen and then checked
 * with the server, after which the status is shown and the wallet reloaded.
 */
public class TransactionsActivity extends AppCompatActivity implements CheckoutIdRequestListener, PaymentStatusRequestListener {

    /**
     * Request code for the checkout screen; onActivityResult acts only on a result that carries
     * this same code.
     */
    private static final int REQUEST_CHECKOUT = 242;
    // The payment brand of a top-up, sent to the server and shown to the checkout screen.
    private static final String PAYMENT_TYPE = "VISA";

    /**
     * The adapter holds this same list by reference, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<Transaction> transactionList = new ArrayList<>();
    private ConnectionManager connectionManager;
    private AdapterTransaction adapter;
    private TextView text_available, text_held, text_total, text_empty;
    private EditText edit_top_up, edit_amount, edit_name, edit_swift, edit_iban, edit_address1, edit_address2, edit_address3;
    private View layout_withdraw;
    /**
     * The top-up being paid, checked once the checkout screen returns.
     */
    private Transaction topUp;
    /**
     * Set after each page arrives: true while the loaded count is below the server's paging total,
     * so scrolling to the end asks for the next page.
     */
    private boolean IsLodeMore = false;
    /**
     * 1-based number of the next page to request; page 1 also makes the response replace the list
     * instead of appending to it.
     */
    private int page = 1;
    /**
     * Rows asked for per request; together with the paging total it decides when loading stops.
     */
    private final int per_page = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_transactions);
        connectionManager = new ConnectionManager(this);
        text_available = findViewById(R.id.text_available);
        text_held = findViewById(R.id.text_held);
        text_total = findViewById(R.id.text_total);
        text_empty = findViewById(R.id.text_empty);
        edit_top_up = findViewById(R.id.edit_top_up);
        edit_amount = findViewById(R.id.edit_amount);
        edit_name = findViewById(R.id.edit_name);
        edit_swift = findViewById(R.id.edit_swift);
        edit_iban = findViewById(R.id.edit_iban);
        edit_address1 = findViewById(R.id.edit_address1);
        edit_address2 = findViewById(R.id.edit_address2);
        edit_address3 = findViewById(R.id.edit_address3);
        layout_withdraw = findViewById(R.id.layout_withdraw);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads transactionList directly, so rows added later appear after
        // notifyDataSetChanged.
        adapter = new AdapterTransaction(this, transactionList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new AdapterViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page_, int totalItemsCount) {
                // The listener's own page_ argument is not used; the activity advances its page
                // counter, and only when the last response reported more rows.
                if (IsLodeMore) {
                    page++;
                    GetTransactions();
                }
            }

            @Override
            public void onReachTop(boolean isFirst) {
            }
        });
        findViewById(R.id.btn_top_up).setOnClickListener(v -> TopUp());
        // The withdraw button only shows or hides the form; the request itself is sent by
        // btn_send_withdraw.
        findViewById(R.id.btn_withdraw).setOnClickListener(v ->
                layout_withdraw.setVisibility(layout_withdraw.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.btn_send_withdraw).setOnClickListener(v -> RequestWithdraw());
        // First load: balance and the first page of transactions.
        Reload();
    }

    private void Reload() {
        page = 1;
        // The balance and the first page are requested one after the other, without waiting for
        // either answer; each amount is shown with the SAR label appended.
        connectionManager.GetMyBalance(res -> {
            MyBalanceResponse.Balance balance = ((MyBalanceResponse) res.body()).getBalance();
            text_available.setText(balance.getAvailableBalanceString() + " " + getString(R.string.SAR));
            text_held.setText(balance.getHeldBalanceString() + " " + getString(R.string.SAR));
            text_total.setText(balance.getTotalBalanceString() + " " + getString(R.string.SAR));
        });
        GetTransactions();
    }

    private void GetTransactions() {
        connectionManager.GetTransactions(page, per_page, res -> {
            TransactionsResponse body = (TransactionsResponse) res.body();
            // Page 1 replaces and later pages append. For example, with a total of 40: page 1
            // leaves 15 < 40, page 2 leaves 30 < 40, and page 3 leaves 40, so IsLodeMore turns
            // false.
            if (page == 1) {
                transactionList.clear();
            }
            transactionList.addAll(body.getTransactions());
            adapter.notifyDataSetChanged();
            text_empty.setVisibility(transactionList.isEmpty() ? View.VISIBLE : View.GONE);
            // A response without paging stops further page requests.
            IsLodeMore = body.getPaging() != null && transactionList.size() < body.getPaging().getTotal();
        });
    }

    /**
     * Trimmed text, so a field holding only spaces counts as empty.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Returns true for a blank field and marks it with an error and focus, so the caller can
     * simply return.
     */
    private boolean isEmpty(EditText editText) {
        if (TextUtils.isEmpty(text(editText))) {
            editText.setError(getString(R.string.required_field));
            editText.requestFocus();
            return true;
        }
        return false;
    }

    private void RequestWithdraw() {
        // Only the amount is required; the name, SWIFT, IBAN and address fields are sent as typed,
        // even when empty.
        if (isEmpty(edit_amount)) {
            return;
        }
        connectionManager.CreateRequestWithdraw(text(edit_amount), text(edit_name), text(edit_swift), text(edit_iban),
                text(edit_address1), text(edit_address2), text(edit_address3), res -> {
                    // The server's status messages are shown in a dialog, then the form is hidden,
                    // the amount cleared and the wallet reloaded to show the new state.
                    DialogManager.showCustomErrorDialog(this, getString(R.string.wallet_title),
                            ((TransactionResponse) res.body()).getStatus().getMessageList());
                    layout_withdraw.setVisibility(View.GONE);
                    edit_amount.setText("");
                    Reload();
                });
    }

    private void TopUp() {
        if (isEmpty(edit_top_up)) {
            return;
        }
        // Creates the top-up on the server with the typed amount and brand; the returned
        // transaction carries the checkout id used to open the payment screen.
        connectionManager.CreateTransaction(text(edit_top_up), PAYMENT_TYPE, res -> {
            // Kept so onActivityResult knows which transaction to check; it is replaced by each
            // new top-up.
            topUp = ((TransactionResponse) res.body()).getTransaction();
            edit_top_up.setText("");
            onCheckoutIdReceived(topUp.getCheckout_id());
        });
    }

    @Override
    public void onCheckoutIdReceived(String checkoutId) {
        // Opens the payment SDK's checkout screen for this checkout id, limited to PAYMENT_TYPE;
        // the result comes back to onActivityResult under REQUEST_CHECKOUT.
        Intent intent = new Intent(this, CheckoutActivity.class);
        intent.putExtra(CheckoutActivity.EXTRA_CHECKOUT_ID, checkoutId);
        intent.putExtra(CheckoutActivity.EXTRA_PAYMENT_BRAND, PAYMENT_TYPE);
        startActivityForResult(intent, REQUEST_CHECKOUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled checkout leaves the top-up unpaid; there is nothing to check.
        if (requestCode == REQUEST_CHECKOUT && resultCode == RESULT_OK && topUp != null) {
            // Asks the server for the top-up's state by its id; an answer without a transaction is
            // handled as an error.
            connectionManager.CheckPayment(topUp.getId(), res -> {
                Transaction transaction = ((TransactionResponse) res.body()).getTransaction();
                if (transaction == null) {
                    onErrorOccurred();
                } else {
                    onPaymentStatusReceived(transaction.getStatus());
                }
            });
        }
    }

    @Override
    public void onPaymentStatusReceived(String status) {
        // Only the exact status "paid" counts as completed; any other value, null included, shows
        // the not-completed message. The wallet is then reloaded.
        DialogManager.showCustomErrorDialog(this, getString(R.string.wallet_title),
                getString(TextUtils.equals("paid", status) ? R.string.payment_completed : R.string.payment_not_completed));
        Reload();
    }

    @Override
    public void onErrorOccurred() {
        // Error path: a dialog only, with no reload.
        DialogManager.showCustomErrorDialog(this, getString(R.string.error), getString(R.string.payment_not_completed));
    }
}
