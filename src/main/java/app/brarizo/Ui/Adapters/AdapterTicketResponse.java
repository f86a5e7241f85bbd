/*
 * Shows TicketResponses entries in a row layout the caller chooses, with the response text and
 * creation date. A tap on a row goes to the OnItemClickTagListener as the row's adapter position
 * with the tag "view". The same adapter can serve differently styled rows, as long as each layout
 * has text_response and text_date.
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
import app.brarizo.Models.TicketResponses;
import app.brarizo.R;

/**
 * The replies of a ticket (text and date) in the row layout the caller gives. Tapping a row
 * reports "view".
 */
public class AdapterTicketResponse extends RecyclerView.Adapter<AdapterTicketResponse.ViewHolder> {

    private final Context context;
    private final List<TicketResponses> list;
    /**
     * This layout resource is inflated for every row, whatever the viewType. It must contain the
     * text_response and text_date ids that ViewHolder reads.
     */
    private final int rowLayout;
    private final OnItemClickTagListener listener;

    public AdapterTicketResponse(Context context, List<TicketResponses> list, int rowLayout, OnItemClickTagListener listener) {
        this.context = context;
        this.list = list;
        this.rowLayout = rowLayout;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TicketResponses response = list.get(position);
        holder.text_response.setText(response.getResponse());
        holder.text_date.setText(response.getCreated_at());
        // Each bind of a recycled row replaces its old click listener. Position is read at tap
        // time, and exceptions thrown by the listener are logged under the AdapterTicketResponse
        // tag instead of propagating.
        holder.itemView.setOnClickListener(v -> {
            try {
                listener.onItemClick(v, holder.getAdapterPosition(), "view");
            } catch (JSONException | FileNotFoundException e) {
                Log.e("AdapterTicketResponse", "onItemClick", e);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text_response;
        final TextView text_date;

        ViewHolder(View itemView) {
            super(itemView);
            text_response = itemView.findViewById(R.id.text_response);
            text_date = itemView.findViewById(R.id.text_date);
        }
    }
}
