/*
 * ticketList is filled by GetListTickets, 20 per page: page 1 replaces the list and later pages
 * append. Every reload path goes through onRefresh, which resets page: pull to refresh, a newly
 * added ticket, and a 999 result. The add dialog checks its own fields, sends AddTickets, shows
 * the server's messages and reloads. While the screen is in front, a local broadcast receiver
 * turns each push into a banner with a sound.
 */
package app.brarizo.Ui.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Manager.SoundNotificationManager;
import app.brarizo.Models.Ticket;
import app.brarizo.R;
import app.brarizo.Ui.Adapters.AdapterTicket;
import app.brarizo.Ui.Adapters.AdapterViewScrollListener;
import app.brarizo.WebService.model.response.RootResponse;
import app.brarizo.WebService.model.response.TicketDetialsActivity;
import app.brarizo.WebService.model.response.TicketsResponse;

/**
 * The partner's support tickets, page by page. A new ticket takes a title and a message; a tapped
 * ticket opens TicketDetialsActivity, and the list reloads when that screen reports a reply (999).
 */
public class TicketsActivity extends AppCompatActivity implements RecyclerRefreshLayout.OnRefreshListener {
    private ConnectionManager connectionManager;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private TextView text_empty;
    private AdapterTicket adapter;
    private final List<Ticket> ticketList = new ArrayList<>();
    /**
     * 1-based page number; only onRefresh sets it back to 1.
     */
    private int page = 1;
    private final int per_page = 20;
    /**
     * Stays false until an answer shows more tickets remain, so no second page is asked for before
     * the first answer.
     */
    private boolean IsLodeMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_tickets);
        connectionManager = new ConnectionManager(this);
        // The toolbar menu area works as a back button.
        findViewById(R.id.layout_toolbar_menu).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.toolbarNameTxt)).setText(R.string.Tickets);
        findViewById(R.id.text_new_ticket).setOnClickListener(v -> showAddTicketDialog());
        text_empty = findViewById(R.id.text_empty);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull to refresh runs the same onRefresh as the other reload paths.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AdapterTicket(this, ticketList, (view, position, tag) -> {
            Intent intent = new Intent(this, TicketDetialsActivity.class);
            // The ticket goes across as Gson JSON under "str_ticket", so the detail screen works
            // on a copy, not on this object.
            intent.putExtra("str_ticket", new Gson().toJson(ticketList.get(position)));
            // The request code is 999; onActivityResult checks the result code, which the detail
            // screen also sets to 999.
            startActivityForResult(intent, 999);
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page_, int totalItemsCount) {
                // This guard keeps scrolling past the last page from raising page again.
                if (IsLodeMore) {
                    page++;
                    GetListTickets();
                }
            }

            @Override
            public void onReachTop(boolean isFirst) {
            }
        });
        GetListTickets();
    }

    private void GetListTickets() {
        connectionManager.GetListTickets(page, per_page, res -> {
            TicketsResponse response = (TicketsResponse) res.body();
            // Clearing inside the answer keeps the old rows visible until the refreshed page
            // arrives.
            if (page == 1) {
                ticketList.clear();
            }
            // A missing tickets array leaves the list as it is; on page 1, that means the list
            // stays empty after the clear.
            if (response.getTickets() != null) {
                ticketList.addAll(response.getTickets());
            }
            adapter.notifyDataSetChanged();
            // The empty view shows whenever nothing is held, including after a refresh that
            // returns no tickets.
            text_empty.setVisibility(ticketList.isEmpty() ? View.VISIBLE : View.GONE);
            // Further pages are asked for only while fewer tickets are held than the server total.
            IsLodeMore = response.getPaging() != null && ticketList.size() < response.getPaging().getTotal();
        });
    }

    /**
     * Asks a title and a message; the send button keeps the dialog open while either is empty.
     */
    private void showAddTicketDialog() {
        // Inflated with a null parent, because the dialog supplies its own container.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_ticket, null);
        EditText edit_title = view.findViewById(R.id.edit_title);
        EditText edit_message = view.findViewById(R.id.edit_message);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.new_ticket)
                .setView(view)
                .setPositiveButton(R.string.send, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // The listener is set after show(), because the button exists only then. It replaces the
        // default click, which would close the dialog, so invalid input keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String title = edit_title.getText().toString().trim();
            String message = edit_message.getText().toString().trim();
            // The title is checked first, so only one field error shows at a time.
            if (TextUtils.isEmpty(title)) {
                edit_title.setError(getString(R.string.required_field));
                edit_title.requestFocus();
            } else if (TextUtils.isEmpty(message)) {
                edit_message.setError(getString(R.string.required_field));
                edit_message.requestFocus();
            } else {
                // Dismissed before the request goes out, so a second tap cannot send the ticket
                // again.
                dialog.dismiss();
                // The server's status messages are shown in an info dialog, then the list reloads
                // from page 1 to include the new ticket.
                connectionManager.AddTickets(title, message, res -> {
                    DialogManager.showCustomErrorDialog(this, getString(R.string.info),
                            ((RootResponse) res.body()).getStatus().getMessageList());
                    onRefresh();
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once rather than when the answer arrives.
        swipeRefreshLayout.setRefreshing(false);
        // Back to page 1, so the answer clears and refills the list.
        page = 1;
        GetListTickets();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen returning 999 here triggers a reload.
        if (resultCode == 999) {
            onRefresh();
        }
    }

    /**
     * A push shows its title and body on top with the bell; opening it goes where it refers to.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Opening the banner routes onward only for a signed-in user; a visitor only sees the
            // banner.
            DialogManager.showCustomErrorDialogTop(TicketsActivity.this, intent.getStringExtra("title"), intent.getStringExtra("body"), status -> {
                if (PreferenceUser.User(TicketsActivity.this) != null) {
                    RootManager.GotoNotificationClick(status, TicketsActivity.this, intent);
                }
            });
            // The bell plays for every push received, whether or not the banner is opened.
            new SoundNotificationManager(TicketsActivity.this).palyNotificationMusic(R.raw.bell_sound);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so pushes reach this receiver only while
        // the screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("app.brarizo_FCM-MESSAGE"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}
