/*
 * Shows one support ticket with its replies, and lets the user post a reply while the ticket is
 * open. The ticket either arrives as JSON in the launching intent or is fetched by id. Either way
 * setValueToView renders it and records TicketID, and the reloads after a reply, a pull-to-refresh
 * or a push broadcast all use that id. A reply that gets a body back sets a flag, so leaving the
 * screen returns result code 999 to the caller.
 */
package app.brarizo.WebService.model.response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.CallBack.InstallCallback;
import app.brarizo.CallBack.OnItemClickTagListener;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.SoundNotificationManager;
import app.brarizo.Models.Install.User;
import app.brarizo.Models.Ticket;
import app.brarizo.Models.TicketResponses;
import app.brarizo.R;
import app.brarizo.Ui.Adapters.AdapterTicketResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

/**
 * The refresh layout is hooked up through a method reference to onRefresh, so pull-to-refresh uses
 * the same handler as this interface.
 */
public class TicketDetialsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ConnectionManager connectionManager;
    private SoundNotificationManager soundNotificationManager;
    private LinearLayout layout_card;
    FrameLayout layout_back;
    TextView toolbarNameTxt;
    private FrameLayout layout_loading;
    RecyclerRefreshLayout swipeRefreshLayout;
    TextView text_title;
    TextView text_body;
    TextView text_status;
    TextView text_reply;
    private LinearLayout layout_reply;
    private EditText edit_body_msg;
    RecyclerView recycler_view;
    AdapterTicketResponse adapter;
    /**
     * Id of the ticket on screen. While it is -1, initView fetches nothing and the push receiver
     * skips its reload.
     */
    int TicketID=-1;
    /**
     * Replies shown in the list. It is replaced by the ticket's own list only when that list is
     * non-empty.
     */
    List<TicketResponses> ticketResponses=new ArrayList<>();
    User user = new User();
    /**
     * Ticket id from the intent extra "ref_id". It stays -1 when the extra is missing.
     */
    int ref_id=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the local broadcast carrying push messages. It is removed in onStop and
        // added again in onRestart.
        LocalBroadcastManager.getInstance(TicketDetialsActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("app.brarizo_FCM-MESSAGE"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_ticket_details);
        user = PreferenceUser.User(this);
        connectionManager = new ConnectionManager(TicketDetialsActivity.this);
       ref_id = getIntent().getIntExtra("ref_id", -1);
        // A full ticket passed as JSON under "str_ticket" lets the screen render at once without a
        // request.
        String str_Ticket = getIntent().getStringExtra("str_ticket");
        if (!TextUtils.isEmpty(str_Ticket)) {
            ticket = new Gson().fromJson(str_Ticket, Ticket.class);
        }
        // The id extra alone is enough to fetch the ticket when no JSON was passed.
        if (ref_id != -1) {
            TicketID=ref_id;
        }
        initView();

    }

   /**
    * Last rendered ticket, set from the intent JSON or from a successful fetch. A posted reply
    * reloads by its id.
    */
   private Ticket ticket=null;
    private   void initView() {

        layout_loading = findViewById(R.id.layout_loading);
        // The empty listener makes the overlay clickable, so taps on it are absorbed instead of
        // reaching the views beneath.
        layout_loading.setOnClickListener(view -> {
        });
        layout_back = findViewById(R.id.layout_toolbar_menu);
   swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        layout_card = findViewById(R.id.layout_card);
        // Stays hidden until setValueToView has a ticket, so no empty card shows while loading.
        layout_card.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText(""+getString(R.string.TicketsDetails));


        text_title = findViewById(R.id.text_title);
        text_body = findViewById(R.id.text_body);
        text_status = findViewById(R.id.text_status);
        text_reply = findViewById(R.id.text_reply);
        layout_reply = findViewById(R.id.layout_reply);
        TextView close_dialog = findViewById(R.id.close_dialog);
        edit_body_msg = findViewById(R.id.edit_dialog_body);
        recycler_view = findViewById(R.id.recycler_view);




        // Despite its name, this button sends the reply. Blank or whitespace-only text shows a
        // required-field error and sends nothing. Otherwise the trimmed text is posted.
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                if (TextUtils.isEmpty(edit_body_msg.getText().toString().trim())) {
                    edit_body_msg.setError(getResources().getString(R.string.required_field));
                    edit_body_msg.requestFocus();
                } else {
                    CreateReplyTicketWebService(edit_body_msg.getText().toString().trim());
                }
            }
        });


        // A ticket from the intent is shown as it is. Otherwise it is fetched by id, and with
        // neither, the card stays hidden.
        if (ticket!=null){
            setValueToView(ticket);
        }else {
            if (TicketID != -1) {
                TicketsWebSevice(TicketID);
            }
        }

    }

    private  void setValueToView(Ticket ticket){

        if (ticket != null) {
            // Keeps TicketID in step with what is shown, so refresh and push reloads ask for this
            // same ticket.
            TicketID=ticket.getId();
            layout_card.setVisibility(View.VISIBLE);
            text_title.setText("" + ticket.getTitle());
            text_body.setText("" + ticket.getMessage());
            // Status is compared as text, so its type does not matter. A status of 1 becomes "1"
            // and shows Opened with the reply box. A 2, or null (which becomes "null"), shows
            // Closed and hides the box.
            if (TextUtils.equals("1", "" + ticket.getStatus())) {
                text_status.setEnabled(true);
                text_status.setTextColor(getResources().getColor(R.color.white));
                text_status.setText("" + getResources().getString(R.string.Opened));
                text_status.setBackgroundResource(R.drawable.shape_btn_primary);
                text_status.setEnabled(false);
                layout_reply.setVisibility(View.VISIBLE);
            } else {
                text_status.setEnabled(false);
                text_status.setText("" + getResources().getString(R.string.Closed));
                text_status.setTextColor(getResources().getColor(R.color.colorRed));
                text_status.setBackgroundResource(R.drawable.shape_btn_primary);
                text_status.setEnabled(true);
                layout_reply.setVisibility(View.GONE);
            }
            // A non-empty list replaces the replies and rebuilds the adapter. An empty list hides
            // the list and shows the not-answered text. A null list shows that text but leaves the
            // list's visibility as it was.
            if (ticket.getTicketResponses() != null) {
                if (ticket.getTicketResponses().size() > 0) {
                    ticketResponses = ticket.getTicketResponses();
                    text_reply.setVisibility(View.GONE);
                    setupRecycler();

                } else {
                    recycler_view.setVisibility(View.GONE);
                    text_reply.setVisibility(View.VISIBLE);
                    text_reply.setText("" + getResources().getString(R.string.Not_yet_answered));
                }
            } else {
                text_reply.setVisibility(View.VISIBLE);
                text_reply.setText("" + getResources().getString(R.string.Not_yet_answered));
            }
        }


    }
    private void TicketsWebSevice(int TicketID) {
        // The overlay covers the screen and absorbs taps while the request runs.
        layout_loading.setVisibility(View.VISIBLE);



        connectionManager.GetShowTicket(TicketID, new CallbackConncation() {
            @Override
            public void onResponse(Response resp) {
                // A null response, or any code other than 200, is ignored with no message.
                if (resp != null) {

                    if (resp.code() == 200) {
                        // The body is cast to TicketResponse, so GetShowTicket must deliver that
                        // type. The message is read before the status check, so the error and fail
                        // branches show the same text. A success replaces the stored ticket and
                        // redraws the whole view.
                        String message = ((TicketResponse) resp.body()).getStatus().getMessageList();
                        if ("success".equals(((TicketResponse) resp.body()).getStatus().getStatus())) {
                          ticket = ((TicketResponse) resp.body()).getTicket();
                            setValueToView(ticket);
                        } else if ("error".equals(((TicketResponse) resp.body()).getStatus().getStatus())) {
                            DialogManager.showCustomErrorDialog(TicketDetialsActivity.this, getResources().getString(R.string.error), message);
                        } else if ("fail".equals(((TicketResponse) resp.body()).getStatus().getStatus())) {
                            DialogManager.showCustomErrorDialog(TicketDetialsActivity.this, getResources().getString(R.string.error), message);
                        }
                    }
                }
            }
        });


    }


    /**
     * A new adapter is built over the current replies each time this runs. A reload therefore
     * installs the fresh list instead of changing the old adapter's data.
     */
    public void setupRecycler() {
        recycler_view.setVisibility(View.VISIBLE);
        adapter = new AdapterTicketResponse(TicketDetialsActivity.this, ticketResponses, R.layout.row_item_res_ticket, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {

                // Tapping a row only redraws the list.
                adapter.notifyDataSetChanged();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(adapter);

    }


    /**
     * Once set, onBackPressed reports to the caller that a reply was posted.
     */
    boolean Isupdate=false;
    private void CreateReplyTicketWebService(String Body) {
        layout_loading.setVisibility(View.VISIBLE);
        connectionManager.AddResponseTickets(TicketID,Body,  new CallbackConncation() {
            @Override
            public void onResponse(Response resp) {
                if (resp != null) {

                    // Any non-null body counts as accepted here, whatever its status. The input is
                    // cleared and the ticket is reloaded by the id of the ticket already rendered,
                    // so the new reply appears.
                    if (resp.body() != null){
                        edit_body_msg.setText("");
                        TicketsWebSevice(ticket.getId());
                        Isupdate=true;
                    }

                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button goes through onBackPressed, so the update result is
            // delivered on that path too.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // After a reply, the caller receives result code 999 with the extra "update". Without a
        // reply, the normal back behaviour runs and no result is set here.
        if (Isupdate){
            Intent intent = new Intent();
            intent.putExtra("update","update");
            setResult(999, intent);
            finish();
        }else {
            super.onBackPressed();
        }

    }


    @Override
    public void onRefresh() {
        // The no-argument Handler posts to the calling thread's looper, which here is the main
        // thread. After 2000 ms the spinner stops and the ticket is requested again by TicketID.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        TicketsWebSevice(TicketID);
                    }
                },
                2000);
    }

    /**
     * For each push broadcast it waits 1000 ms, reloads the ticket if its id is known, then shows
     * the title and body in a top dialog and plays the bell sound.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");
            // Each broadcast creates a new sound manager, which replaces the previous one in the
            // field.
            soundNotificationManager=new SoundNotificationManager(TicketDetialsActivity.this);

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {


                            if (TicketID != -1) {
                                TicketsWebSevice(TicketID);
                            }

                            DialogManager.showCustomErrorDialogTop(TicketDetialsActivity.this, title, body, new InstallCallback() {
                                @Override
                                public void onStatusDone(String message) {

                                }
                            });
                            soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);


                        }
                    },
                    1000);
        }
    };
    @Override
    protected void onRestart() {
        // Registered again after the activity returns from the stopped state, pairing with the
        // unregister in onStop.
        LocalBroadcastManager.getInstance(TicketDetialsActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("app.brarizo_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Removing the receiver here, and registering it only in onCreate and onRestart, keeps one
        // registration while the screen is visible and none while it is stopped.
        LocalBroadcastManager.getInstance(TicketDetialsActivity.this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }
}
