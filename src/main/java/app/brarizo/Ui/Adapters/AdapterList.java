/*
 * Binds each Category's name into a row and passes taps to an OnItemClickTagListener with the
 * row's current position and the tag "select". The caller finds the item in its own list by that
 * position. The list is held by reference, so callers change it and notify the adapter.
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
import app.brarizo.Models.Install.Category;
import app.brarizo.R;

/**
 * A list of names (categories, sub-categories, types, genders, cities) that reports the tapped
 * position with the tag "select".
 */
public class AdapterList extends RecyclerView.Adapter<AdapterList.ViewHolder> {

    private final Context context;
    /**
     * The wildcard lets a list of any Category subtype be shown.
     */
    private final List<? extends Category> list;
    private final OnItemClickTagListener listener;

    public AdapterList(Context context, List<? extends Category> list, OnItemClickTagListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text_name.setText(list.get(position).getName());
        // The position is read when the row is tapped, not when it is bound, so it follows later
        // moves; RecyclerView gives NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener(v -> {
            try {
                // The listener's checked exceptions are logged rather than thrown out of the click
                // handler.
                listener.onItemClick(v, holder.getAdapterPosition(), "select");
            } catch (JSONException | FileNotFoundException e) {
                Log.e("AdapterList", "onItemClick", e);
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

        ViewHolder(View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.text_name);
        }
    }
}
