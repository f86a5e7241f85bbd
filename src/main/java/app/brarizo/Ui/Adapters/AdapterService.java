/*
 * Binds Products into rows with a photo, name and price, using whatever row layout the caller
 * passes; that layout must contain img_product, text_name and text_price. Taps are passed to an
 * OnItemClickTagListener as the current position with the tag "view". The row whose position
 * equals the static ItemSelect gets the selected background; callers change ItemSelect and notify
 * the adapter to move the highlight.
 */
package app.brarizo.Ui.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.util.List;

import app.brarizo.CallBack.OnItemClickTagListener;
import app.brarizo.Models.Product;
import app.brarizo.R;

/**
 * Rows of services or products (photo, name, price) in the row layout the caller gives. Tapping a
 * row reports "view"; the row at ItemSelect is drawn as selected.
 */
public class AdapterService extends RecyclerView.Adapter<AdapterService.ViewHolder> {

    /**
     * Static, so one value is shared by every instance, and each constructor overwrites it; -1
     * matches no row, so nothing is highlighted.
     */
    public static int ItemSelect = -1;

    private final Context context;
    private final List<Product> list;
    private final int rowLayout;
    private final OnItemClickTagListener listener;

    public AdapterService(Context context, List<Product> list, int itemSelect, int rowLayout, OnItemClickTagListener listener) {
        this.context = context;
        this.list = list;
        this.rowLayout = rowLayout;
        this.listener = listener;
        ItemSelect = itemSelect;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Product product = list.get(position);
        holder.text_name.setText(product.getName());
        // Two decimals in the device's default locale, so 12.5 shows as "12.50 SAR"; a null price
        // shows nothing.
        holder.text_price.setText(product.getPrice() == null ? ""
                : String.format("%.2f", product.getPrice()) + " " + context.getString(R.string.SAR));
        // The first media file is the photo; with no media the model is null and no_image is
        // shown.
        String photo = product.getMedia() != null && !product.getMedia().isEmpty() ? product.getMedia().get(0).getFile() : null;
        Glide.with(context).load(photo).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.img_product);
        // Both backgrounds are set because rows are recycled, so a reused row never keeps a stale
        // highlight.
        holder.itemView.setBackgroundResource(position == ItemSelect ? R.color.colorSelectedRow : android.R.color.transparent);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when tapped, and the listener's checked exceptions are only
            // logged.
            try {
                listener.onItemClick(v, holder.getAdapterPosition(), "view");
            } catch (JSONException | FileNotFoundException e) {
                Log.e("AdapterService", "onItemClick", e);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView img_product;
        final TextView text_name;
        final TextView text_price;

        ViewHolder(View itemView) {
            super(itemView);
            img_product = itemView.findViewById(R.id.img_product);
            text_name = itemView.findViewById(R.id.text_name);
            text_price = itemView.findViewById(R.id.text_price);
        }
    }
}
