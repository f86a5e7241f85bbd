/*
 * Binds each Notification's title, body and date into a row and passes taps to an
 * OnItemClickTagListener as the current position with the tag "view". The caller looks the
 * notification up in its own list by that position. The list is held by reference and read on
 * every bind.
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
import app.brarizo.Models.Notification;
import app.brarizo.R;

/**
 * Notification rows (title, body, date); tapping a row reports "view".
 */
public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.ViewHolder> {

    private final Context context;
    private final List<Notification> list;
    private final OnItemClickTagListener listener;

    public AdapterNotification(Context context, List<Notification> list, OnItemClickTagListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification notification = list.get(position);
        holder.text_title.setText(notification.getTitle());
        holder.text_body.setText(notification.getBody());
        holder.text_date.setText(notification.getCreated_at());
        // A new listener is set on each bind, replacing the one from the row's previous item when
        // the view is recycled.
        holder.itemView.setOnClickListener(v -> {
            try {
                // The position is read when tapped rather than captured at bind time, so it stays
                // correct after items move; the listener's checked exceptions are only logged.
                listener.onItemClick(v, holder.getAdapterPosition(), "view");
            } catch (JSONException | FileNotFoundException e) {
                Log.e("AdapterNotification", "onItemClick", e);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's text views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text_title;
        final TextView text_body;
        final TextView text_date;

        ViewHolder(View itemView) {
            super(itemView);
            text_title = itemView.findViewById(R.id.text_title);
            text_body = itemView.findViewById(R.id.text_body);
            text_date = itemView.findViewById(R.id.text_date);
        }
    }
}
