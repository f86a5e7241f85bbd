/*
 * Binds a list of OrderStatus entries to RecyclerView rows. onCreateViewHolder inflates whichever
 * row layout the constructor received, the ViewHolder looks up the two text views in it once, and
 * onBindViewHolder copies each entry's text and date into them.
 */
package app.brarizo.Ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.brarizo.Models.OrderStatus;
import app.brarizo.R;

/**
 * An order's history, one row a step (text and date) in the row layout the caller gives; the
 * pending next step (id 0) is drawn faded.
 */
public class AdapterStatus extends RecyclerView.Adapter<AdapterStatus.ViewHolder> {

    private final Context context;
    private final List<OrderStatus> list;
    /**
     * Any layout passed here must contain views with ids text_status and text_date, because
     * ViewHolder binds to those two ids.
     */
    private final int rowLayout;

    public AdapterStatus(Context context, List<OrderStatus> list, int rowLayout) {
        this.context = context;
        this.list = list;
        this.rowLayout = rowLayout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderStatus status = list.get(position);
        holder.text_status.setText(status.getText());
        holder.text_date.setText(status.getCreated_at());
        // Alpha is set both ways on every bind because rows are recycled: a row once used for an
        // id-0 entry would otherwise stay at half opacity when it shows a done step.
        holder.itemView.setAlpha(status.getId() == 0 ? 0.5f : 1f);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text_status;
        final TextView text_date;

        ViewHolder(View itemView) {
            super(itemView);
            text_status = itemView.findViewById(R.id.text_status);
            text_date = itemView.findViewById(R.id.text_date);
        }
    }
}
