/*
 * roomList is filled by GetListRoomsChats in pages of 15. Page 1 replaces the list and later pages
 * append to it, so onRestart only resets page to reload. The scroll listener raises page while
 * IsLodeMore holds, and each answer recomputes IsLodeMore from the server total. A tap passes the
 * other party's user id, not the room id, to ChatActivity, which opens or finds the room itself.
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

import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Models.Chat.ChatRoom;
import app.brarizo.R;
import app.brarizo.Ui.Adapters.AdapterRoomChat;
import app.brarizo.Ui.Adapters.AdapterViewScrollListener;
import app.brarizo.WebService.model.response.RoomChatsResponse;

/**
 * The user's chat rooms, a page at a time, each with the other party's name and the last message.
 * Tapping one opens the chat with that party; coming back reloads the list.
 */
public class RoomChatActivity extends AppCompatActivity {

    private final List<ChatRoom> roomList = new ArrayList<>();
    private ConnectionManager connectionManager;
    private AdapterRoomChat adapter;
    private TextView text_empty;
    private boolean IsLodeMore = false;
    private int page = 1;
    private final int per_page = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_room_chat);
        connectionManager = new ConnectionManager(this);
        text_empty = findViewById(R.id.text_empty);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AdapterRoomChat(this, roomList, (v, position, tag) -> {
            Intent intent = new Intent(this, ChatActivity.class);
            // Reads the tapped room's user, so that room must have one.
            intent.putExtra("ref_id", roomList.get(position).getUser().getId());
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new AdapterViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page_, int totalItemsCount) {
                if (IsLodeMore) {
                    // The listener's own page number is ignored in favour of this screen's
                    // counter.
                    page++;
                    GetListRoomsChats();
                }
            }

            @Override
            public void onReachTop(boolean isFirst) {
            }
        });
        GetListRoomsChats();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reset before loading, so the answer clears the old rooms instead of appending them a
        // second time.
        page = 1;
        GetListRoomsChats();
    }

    private void GetListRoomsChats() {
        connectionManager.GetListRoomsChats(page, per_page, res -> {
            RoomChatsResponse body = (RoomChatsResponse) res.body();
            // Clearing inside the answer keeps the old rows on screen until the new ones arrive.
            if (page == 1) {
                roomList.clear();
            }
            roomList.addAll(body.getChatRooms());
            adapter.notifyDataSetChanged();
            text_empty.setVisibility(roomList.isEmpty() ? View.VISIBLE : View.GONE);
            // Example: a total of 15 fills exactly one page; 15 is not below 15, so no further
            // page is asked for.
            IsLodeMore = body.getPaging() != null && roomList.size() < body.getPaging().getTotal();
        });
    }
}
