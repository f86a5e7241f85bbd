/*
 * Binds chat messages into rows, and each row's look depends on two checks. Comparing the sender
 * with the user id passed in chooses the alignment and background. The message type chooses
 * between a text view and a photo loaded by Glide. The list is held by reference, so the screen
 * adds messages to it and notifies the adapter.
 */
package app.brarizo.Ui.Adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.brarizo.Models.Chat.ChatRoomMessage;
import app.brarizo.R;

/**
 * Chat messages: a text, or a photo for an image message (type 2). The user's own messages sit at
 * the end side on a tinted background, the other party's at the start.
 */
public class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.ViewHolder> {

    private final Context context;
    private final List<ChatRoomMessage> list;
    /**
     * Compared with each message's sender_id to tell the user's own messages from the other
     * party's.
     */
    private final int userId;

    public AdapterMessage(Context context, List<ChatRoomMessage> list, int userId) {
        this.context = context;
        this.list = list;
        this.userId = userId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatRoomMessage message = list.get(position);
        boolean isMine = message.getSender_id() == userId;
        ((LinearLayout) holder.itemView).setGravity(isMine ? Gravity.END : Gravity.START);
        // Each choice sets both outcomes because rows are recycled; setting only one side would
        // leave a reused row with the previous message's alignment, colour or visibility.
        holder.layout_message.setBackgroundResource(isMine ? R.color.colorSelectedRow : android.R.color.transparent);
        boolean isImage = message.getType() == 2;
        holder.text_message.setVisibility(isImage ? View.GONE : View.VISIBLE);
        holder.img_message.setVisibility(isImage ? View.VISIBLE : View.GONE);
        if (isImage) {
            // For photo messages the message field is the image source given to Glide; no_image
            // shows while it loads and if loading fails.
            Glide.with(context).load(message.getMessage()).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.img_message);
        } else {
            holder.text_message.setText(message.getMessage());
        }
        // The date is shown as the server sent it, without formatting.
        holder.text_date.setText(message.getCreated_at());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout layout_message;
        final TextView text_message;
        final ImageView img_message;
        final TextView text_date;

        ViewHolder(View itemView) {
            super(itemView);
            layout_message = itemView.findViewById(R.id.layout_message);
            text_message = itemView.findViewById(R.id.text_message);
            img_message = itemView.findViewById(R.id.img_message);
            text_date = itemView.findViewById(R.id.text_date);
        }
    }
}
