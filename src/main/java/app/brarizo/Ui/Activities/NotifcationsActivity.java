/*
 * notificationList grows page by page through GetNotifications, and page and IsLodeMore decide
 * when the scroll listener asks for the next 15. The first page's answer also fires
 * ReadAllNotifications, and its reply is ignored. A tap copies the notification's type and ref_id
 * into an Intent and hands it to RootManager.
 */
package app.brarizo.Ui.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.Notification;
import app.brarizo.R;
import app.brarizo.Ui.Adapters.AdapterNotification;
import app.brarizo.Ui.Adapters.AdapterViewScrollListener;
import app.brarizo.WebService.model.response.NotificationsResponse;

/**
 * The user's notifications, newest first, a page at a time; once the first page is shown they are
 * all marked read. Tapping one opens what it refers to. Back returns 999 for a signed-in user, so
 * Home redraws its badge.
 */
public class NotifcationsActivity extends AppCompatActivity {

    private final List<Notification> notificationList = new ArrayList<>();
    private ConnectionManager connectionManager;
    private AdapterNotification adapter;
    private TextView text_empty;
    private boolean IsLodeMore = false;
    private int page = 1;
    private final int per_page = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_notifications);
        connectionManager = new ConnectionManager(this);
        text_empty = findViewById(R.id.text_empty);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // position indexes notificationList directly, so the adapter's rows follow the list's
        // order.
        adapter = new AdapterNotification(this, notificationList, (v, position, tag) -> OpenNotification(notificationList.get(position)));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new AdapterViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page_, int totalItemsCount) {
                // This guard keeps scrolling past the last page from raising page again.
                if (IsLodeMore) {
                    page++;
                    GetNotifications();
                }
            }

            @Override
            public void onReachTop(boolean isFirst) {
            }
        });
        // A visitor has none to ask for.
        if (PreferenceUser.User(this) != null) {
            GetNotifications();
        } else {
            text_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends without clearing, because page is never reset on this screen.
     */
    private void GetNotifications() {
        connectionManager.GetNotifications(page, per_page, res -> {
            NotificationsResponse body = (NotificationsResponse) res.body();
            // Runs only for the first page and only inside the answer, so marking as read happens
            // once, after something has loaded.
            if (page == 1) {
                connectionManager.ReadAllNotifications(response -> {
                });
            }
            notificationList.addAll(body.getNotifications());
            adapter.notifyDataSetChanged();
            // The empty view also shows for a signed-in user whose first page comes back empty.
            text_empty.setVisibility(notificationList.isEmpty() ? View.VISIBLE : View.GONE);
            // Example with total 32 and 15 per page: 15 < 32 and 30 < 32 keep loading; at 32,
            // loading stops.
            IsLodeMore = body.getPaging() != null && notificationList.size() < body.getPaging().getTotal();
        });
    }

    /**
     * Routed as the push of the same notification would be.
     */
    private void OpenNotification(Notification notification) {
        // A bare Intent, used only to carry the two extras.
        Intent push = new Intent();
        push.putExtra("type", notification.getType());
        push.putExtra("ref_id", notification.getRef_id());
        // "yes" is passed where TicketsActivity passes the status given by its push dialog.
        RootManager.GotoNotificationClick("yes", this, push);
    }

    @Override
    public void onBackPressed() {
        // A visitor has no badge to redraw.
        if (PreferenceUser.User(this) != null) {
            // Set before super.onBackPressed(), which finishes the activity and delivers whatever
            // result is set at that moment.
            setResult(999);
        }
        super.onBackPressed();
    }
}
