/*
 * The room for the user id in "ref_id" is opened first, and chatRoom stays null until that call
 * answers. Loading, sending text and sending a photo all read chatRoom, so the send paths check it
 * first. Pages are appended at the end of messageList, while sent messages go in at index 0. With
 * the reversed layout, the end of the list is drawn at the top and index 0 at the bottom. The
 * scroll listener shares page and IsLodeMore with GetListMessages and raises page only while the
 * last answer showed more to fetch.
 */
package app.brarizo.Ui.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.brarizo.Hellper.FilePath;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Models.Chat.ChatRoom;
import app.brarizo.Models.Chat.ChatRoomMessage;
import app.brarizo.Models.Install.User;
import app.brarizo.R;
import app.brarizo.Ui.Adapters.AdapterMessage;
import app.brarizo.Ui.Adapters.AdapterViewScrollListener;
import app.brarizo.WebService.model.response.ChatRoomMessageResponse;
import app.brarizo.WebService.model.response.ChatRoomMessagesResponse;
import app.brarizo.WebService.model.response.RoomChatResponse;

import retrofit2.Response;

/**
 * The conversation with the user whose id comes in "ref_id": the room is opened (or found) first,
 * then its messages are listed, newest at the bottom, older pages loading while scrolling up. A
 * text or a photo from the gallery is sent as a new message.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Request code that ties the gallery pick started by btn_image to onActivityResult.
     */
    private static final int REQUEST_IMAGE = 301;
    // ChatRoomMessage types
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;

    /**
     * Index 0 holds the newest message, and higher indexes hold older ones.
     */
    private final List<ChatRoomMessage> messageList = new ArrayList<>();
    private ConnectionManager connectionManager;
    private AdapterMessage adapter;
    private RecyclerView recyclerView;
    private TextView toolbarNameTxt;
    private EditText edit_message;
    private ChatRoom chatRoom;
    /**
     * Recomputed after every page; it is false until the first answer, so no second page is asked
     * for before that.
     */
    private boolean IsLodeMore = false;
    private int page = 1;
    private final int per_page = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_chat);
        connectionManager = new ConnectionManager(this);
        User user = PreferenceUser.User(this);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        edit_message = findViewById(R.id.edit_message);
        recyclerView = findViewById(R.id.recyclerView);
        // reverseLayout true draws item 0 at the bottom. The end of the list, where older pages
        // land, is therefore at the top, and scrolling up reaches it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        // The signed-in user's id goes to the adapter; 0 when no user is stored.
        adapter = new AdapterMessage(this, messageList, user == null ? 0 : user.getId());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new AdapterViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page_, int totalItemsCount) {
                // The listener's own page number is ignored; this screen raises its own page
                // counter instead.
                if (IsLodeMore) {
                    page++;
                    GetListMessages();
                }
            }

            @Override
            public void onReachTop(boolean isFirst) {
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(v -> SendText());
        findViewById(R.id.btn_image).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
        });
        // -1 stands for a missing extra: then no room is opened and nothing loads.
        int ref_id = getIntent().getIntExtra("ref_id", -1);
        if (ref_id != -1) {
            connectionManager.CreateOpenChat(ref_id, res -> {
                chatRoom = ((RoomChatResponse) res.body()).getChatRoom();
                toolbarNameTxt.setText(chatRoom.getUser() == null ? "" : chatRoom.getUser().getName());
                GetListMessages();
            });
        }
    }

    private void GetListMessages() {
        connectionManager.GetListMessagesByRoomId(chatRoom.getId(), page, per_page, res -> {
            ChatRoomMessagesResponse body = (ChatRoomMessagesResponse) res.body();
            messageList.addAll(body.getMessages());
            adapter.notifyDataSetChanged();
            // Example with total 45 and 20 per page: 20 < 45 and 40 < 45 keep loading; then 45 is
            // not below 45, and loading stops.
            IsLodeMore = body.getPaging() != null && messageList.size() < body.getPaging().getTotal();
        });
    }

    private void SendText() {
        String text = edit_message.getText().toString().trim();
        // Whitespace-only text counts as empty and only marks the field; a tap before the room
        // exists does nothing.
        if (TextUtils.isEmpty(text)) {
            edit_message.setError(getString(R.string.required_field));
            edit_message.requestFocus();
        } else if (chatRoom != null) {
            connectionManager.SendNewMessage(chatRoom.getId(), TYPE_TEXT, text, res -> {
                // The field is cleared in the reply callback, not when the button is tapped.
                edit_message.setText("");
                AddMessage(res);
            });
        }
    }

    private void AddMessage(Response res) {
        // Index 0 is the bottom of the reversed list, so the new message sits under the newest
        // one, and scrolling to 0 shows it.
        messageList.add(0, ((ChatRoomMessageResponse) res.body()).getChatRoomMessage());
        adapter.notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips a cancelled pick, a result without a URI, and a pick made before the room is open.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null && chatRoom != null) {
            try {
                // The picked image is decoded to a Bitmap and written to a File.
                // GetFilePartFromFile then wraps that file under the name "message" for sending.
                File image = FilePath.converBitmaptoFile(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()), "chat", this);
                connectionManager.SendNewMessage(chatRoom.getId(), TYPE_IMAGE, FilePath.GetFilePartFromFile(image, "message"), this::AddMessage);
            } catch (IOException e) {
                // A failed decode or write is shown in a dialog, and nothing is sent.
                DialogManager.showCustomErrorDialog(this, getString(R.string.error), "" + e.getMessage());
            }
        }
    }
}
