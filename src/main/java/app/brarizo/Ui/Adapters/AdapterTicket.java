/*
 * Shows Ticket entries in row_item_ticket rows. A tap on a whole row goes to the
 * OnItemClickTagListener with the row's current adapter position and the tag "view". The
 * listener's checked JSONException and FileNotFoundException are caught here and only logged, so a
 * failing handler leaves the list as it was.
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
import app.brarizo.Models.Ticket;
import app.brarizo.R;

/**
 * Support tickets (title, open or closed, date). Tapping a row reports "view".
 */
public class AdapterTicket extends RecyclerView.Adapter<AdapterTicket.ViewHolder> {

    private final Context context;
    private final List<Ticket> list;
    private final OnItemClickTagListener listener;

    public AdapterTicket(Context context, List<Ticket> list, OnItemClickTagListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_ticket, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Ticket ticket = list.get(position);
        holder.text_title.setText(ticket.getTitle());
        // Status 1 shows the Opened string, and every other value shows Closed, not just one
        // particular closed code.
        holder.text_status.setText(ticket.getStatus() == 1 ? R.string.Opened : R.string.Closed);
        holder.text_date.setText(ticket.getCreated_at());
        // The handler reads getAdapterPosition at tap time rather than capturing position at bind
        // time, so it stays right after items move. While a row is being removed that value is
        // NO_POSITION (-1), and in that case -1 is what the listener receives.
        holder.itemView.setOnClickListener(v -> {
            try {
                listener.onItemClick(v, holder.getAdapterPosition(), "view");
            } catch (JSONException | FileNotFoundException e) {
                Log.e("AdapterTicket", "onItemClick", e);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text_title;
        final TextView text_status;
        final TextView text_date;

        ViewHolder(View itemView) {
            super(itemView);
            text_title = itemView.findViewById(R.id.text_title);
            text_status = itemView.findViewById(R.id.text_status);
            text_date = itemView.findViewById(R.id.text_date);
        }
    }
}
