/*
 * Binds each ChatRoom into a row with the other party's name and the last message text. Taps are
 * passed to an OnItemClickTagListener as the row's current position with the tag "view"; the
 * caller opens the room it finds by that position. The list is held by reference.
 */
package app.brarizo.Ui.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.util.List;

import app.brarizo.CallBack.OnItemClickTagListener;
import app.brarizo.Models.Chat.ChatRoom;
import app.brarizo.R;

/**
 * Chat room rows: the other party's name and the last message; tapping a row reports "view".
 */
public class AdapterRoomChat extends RecyclerView.Adapter<AdapterRoomChat.ViewHolder> {

    private final Context context;
    private final List<ChatRoom> list;
    private final OnItemClickTagListener listener;

    public AdapterRoomChat(Context context, List<ChatRoom> list, OnItemClickTagListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_room_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatRoom room = list.get(position);
        // A room without a user shows an empty name.
        holder.text_name.setText(room.getUser() == null ? "" : room.getUser().getName());
        holder.text_message.setText(room.getLast_message());
        // The position is read when tapped rather than at bind time; the listener's checked
        // exceptions are logged, not thrown.
        holder.itemView.setOnClickListener(v -> {
            try {
                listener.onItemClick(v, holder.getAdapterPosition(), "view");
            } catch (JSONException | FileNotFoundException e) {
                Log.e("AdapterRoomChat", "onItemClick", e);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text_name;
        final TextView text_message;

        ViewHolder(View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.text_name);
            text_message = itemView.findViewById(R.id.text_message);
        }
    }
}
