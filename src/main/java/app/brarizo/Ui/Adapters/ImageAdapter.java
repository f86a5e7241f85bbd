/*
 * Binds ImagesUp entries to row_item_image rows. Each entry's photo source is picked in a fixed
 * order: local file, then uri, then the media URL. An entry is shown as video only when it has
 * neither local source and its media link is accepted by RootManager.isYoutubeUrl. Taps on the
 * photo and on the delete view both go through click, which drops taps on rows without a position
 * and logs listener exceptions. setHiddenCloseIcon switches the delete view for every row at once.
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
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.ImagesUp;
import app.brarizo.R;

/**
 * A row of photos: ones picked on the device (file or uri) or ones on the server (media URL). A
 * video link shows a play mark instead of a photo. Tapping the photo reports "view", its remove
 * control "delete".
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private final Context context;
    private final List<ImagesUp> list;
    private final OnItemClickTagListener listener;
    /**
     * False by default, so the delete view shows until setHiddenCloseIcon(true) is called.
     */
    private boolean hiddenCloseIcon;

    public ImageAdapter(Context context, List<ImagesUp> list, OnItemClickTagListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public void setHiddenCloseIcon(boolean hiddenCloseIcon) {
        this.hiddenCloseIcon = hiddenCloseIcon;
        // Rebinds all rows, because the flag is read only in onBindViewHolder.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ImagesUp image = list.get(position);
        boolean isVideo = image.getImageFile() == null && image.getUri() == null
                && image.getMedia() != null && RootManager.isYoutubeUrl(image.getMedia());
        holder.text_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            // Clearing first cancels any Glide load still pending for this recycled ImageView.
            // Such a load could otherwise finish later and replace the no_image drawable with
            // another row's photo.
            Glide.with(context).clear(holder.img_photo);
            holder.img_photo.setImageResource(R.drawable.no_image);
        } else {
            Object source = image.getImageFile() != null ? image.getImageFile()
                    : image.getUri() != null ? image.getUri() : image.getMedia();
            // The no_image drawable serves both as placeholder while loading and on failure, so a
            // bad file, uri or URL still shows a picture.
            Glide.with(context).load(source).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.img_photo);
        }
        holder.text_delete.setVisibility(hiddenCloseIcon ? View.GONE : View.VISIBLE);
        holder.img_photo.setOnClickListener(v -> click(v, holder.getAdapterPosition(), "view"));
        holder.text_delete.setOnClickListener(v -> click(v, holder.getAdapterPosition(), "delete"));
    }

    private void click(View view, int position, String tag) {
        // getAdapterPosition gives NO_POSITION while a row is being removed or before layout. Such
        // taps are ignored rather than passed on as -1.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        try {
            listener.onItemClick(view, position, tag);
        } catch (JSONException | FileNotFoundException e) {
            Log.e("ImageAdapter", "onItemClick", e);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView img_photo;
        final TextView text_play;
        final TextView text_delete;

        ViewHolder(View itemView) {
            super(itemView);
            img_photo = itemView.findViewById(R.id.img_photo);
            text_play = itemView.findViewById(R.id.text_play);
            text_delete = itemView.findViewById(R.id.text_delete);
        }
    }
}
