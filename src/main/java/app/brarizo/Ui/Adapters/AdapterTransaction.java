/*
 * Binds Transaction entries to row_item_transaction rows. Type, status and date are copied as
 * given, while the amount is formatted here. Rows have no click handling.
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
import java.util.Locale;

import app.brarizo.Models.Transaction;
import app.brarizo.R;

/**
 * Wallet transaction rows: type, amount, status and date.
 */
public class AdapterTransaction extends RecyclerView.Adapter<AdapterTransaction.ViewHolder> {

    /**
     * Used both to inflate rows and to read the SAR string.
     */
    private final Context context;
    private final List<Transaction> list;

    public AdapterTransaction(Context context, List<Transaction> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Transaction transaction = list.get(position);
        holder.text_type.setText(transaction.getType());
        // A null amount leaves the field blank instead of showing "null". Otherwise the amount is
        // rounded to two decimals with Locale.ENGLISH, so digits and the decimal point stay the
        // same whatever the device language, and the SAR string is appended after a space.
        // Example: 12.5 becomes "12.50 " followed by that string, and 3.456 becomes "3.46 "
        // followed by it.
        holder.text_amount.setText(transaction.getAmount() == null ? ""
                : String.format(Locale.ENGLISH, "%.2f", transaction.getAmount()) + " " + context.getString(R.string.SAR));
        holder.text_status.setText(transaction.getStatus());
        holder.text_date.setText(transaction.getCreated_at());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text_type;
        final TextView text_amount;
        final TextView text_status;
        final TextView text_date;

        ViewHolder(View itemView) {
            super(itemView);
            text_type = itemView.findViewById(R.id.text_type);
            text_amount = itemView.findViewById(R.id.text_amount);
            text_status = itemView.findViewById(R.id.text_status);
            text_date = itemView.findViewById(R.id.text_date);
        }
    }
}
