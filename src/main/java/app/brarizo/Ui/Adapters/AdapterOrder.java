/*
 * Binds each Order into a row: the product name, the text of the last order status, the delivery
 * date and time, and the total with the SAR label. Taps are passed to an OnItemClickTagListener as
 * the current position with the tag "view", and the caller finds the order by that position. The
 * list is held by reference, so the caller updates it and notifies the adapter.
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
import app.brarizo.Models.Order;
import app.brarizo.R;

/**
 * Order rows (service, latest status, delivery date and time, total); tapping a row reports
 * "view".
 */
public class AdapterOrder extends RecyclerView.Adapter<AdapterOrder.ViewHolder> {

    private final Context context;
    private final List<Order> list;
    private final OnItemClickTagListener listener;

    public AdapterOrder(Context context, List<Order> list, OnItemClickTagListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Order order = list.get(position);
        // An order without a product shows an empty name.
        holder.text_name.setText(order.getProduct() == null ? "" : order.getProduct().getName());
        // The last entry of the status list is taken as the latest; with three statuses index 2 is
        // shown, and a null or empty list shows nothing.
        holder.text_status.setText(order.getOrderStatuses() == null || order.getOrderStatuses().isEmpty() ? ""
                : order.getOrderStatuses().get(order.getOrderStatuses().size() - 1).getText());
        // Date and time are joined with one space exactly as the server sent them.
        holder.text_date.setText(order.getDelivered_date() + " " + order.getDelivered_time());
        holder.text_total.setText(order.getTotal() + " " + context.getString(R.string.SAR));
        // The position is read when tapped, so it follows moves; the listener's checked exceptions
        // are only logged.
        holder.itemView.setOnClickListener(v -> {
            try {
                listener.onItemClick(v, holder.getAdapterPosition(), "view");
            } catch (JSONException | FileNotFoundException e) {
                Log.e("AdapterOrder", "onItemClick", e);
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
        final TextView text_status;
        final TextView text_date;
        final TextView text_total;

        ViewHolder(View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.text_name);
            text_status = itemView.findViewById(R.id.text_status);
            text_date = itemView.findViewById(R.id.text_date);
            text_total = itemView.findViewById(R.id.text_total);
        }
    }
}
