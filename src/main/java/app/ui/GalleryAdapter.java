/*
 * Shows MediaStore images from a cursor as a grid of square Glide thumbnails and tracks a
 * multi-selection of them. The caller assigns cursor; each bind moves it to the row, loads that
 * image's content URI and shows the overlay if its ID is selected. Clicks go through the holder: a
 * long click switches the adapter into selection mode, and later clicks toggle items. Outside
 * selection mode a click builds a shareable file URI instead. Every outcome is reported to the
 * listener, which is the context itself.
 */
package app.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.io.File;

import pl.renrovel.seris_smart_gps.R;

public class GalleryAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final SelectionListener listener;
    public final int thumbnailSize;
    public final int maxSelection;
    public final boolean selectable;
    public boolean selectionMode = false;
    public final SparseArray<String> selectedPaths;
    public Cursor cursor;

    public GalleryAdapter(Context context, int thumbnailSize, int maxSelection, boolean selectable) {
        this.context = context;
        this.thumbnailSize = thumbnailSize;
        // The context must implement SelectionListener, otherwise this cast throws
        // ClassCastException at construction.
        listener = (SelectionListener) context;
        selectedPaths = new SparseArray<>();
        this.maxSelection = maxSelection;
        this.selectable = selectable;
    }

    public interface SelectionListener {
        void onItemClick(View view, Uri resultUri, boolean selectionMode, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int unused) {
        return new GalleryViewHolder(ViewInflater.inflate(parent, R.layout.gallery_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder uncastedHolder, int i) {
        GalleryViewHolder holder = (GalleryViewHolder) uncastedHolder;
        int columnIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
        cursor.moveToPosition(i);
        // From here columnIndex holds the row's _ID, which is both the content URI suffix and the
        // selectedPaths key.
        columnIndex = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns._ID));
        Uri contentUri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnIndex);
        RequestManager requestManager = Glide.with(context);
        // Fades the new thumbnail in over 300 ms. Disabling cross-fade keeps the previous drawable
        // from being faded out at the same time.
        DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false));
        requestManager.load(contentUri)
                .centerCrop()
                .transition(transitionOptions)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.thumbnail);
        // The overlay is set on both branches because recycled holders can still show the state of
        // a previous row.
        if (selectable)
            if (selectedPaths.indexOfKey(columnIndex) >= 0)
                holder.selectionOverlay.setVisibility(View.VISIBLE);
            else
                holder.selectionOverlay.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Until a cursor is assigned the grid is empty, so no bind runs against a null cursor.
        return cursor == null ? 0 : cursor.getCount();
    }

    // Toggles the item at the given position; a maxSelection of -1 means no limit.
    public final void toggleSelection(GalleryViewHolder holder, int i) {
        cursor.moveToPosition(i);
        // Selections are keyed by image ID, not position, so they stay on the same image when the
        // cursor's order shifts.
        int columnIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns._ID);
        int id = cursor.getInt(columnIndex);
        if (selectedPaths.indexOfKey(id) >= 0) {
            selectedPaths.remove(id);
            if (holder != null)
                holder.selectionOverlay.setVisibility(View.GONE);
        } else if (maxSelection == -1 || selectedPaths.size() < maxSelection) {
            // The stored value is the file path from the DATA column of the same row.
            selectedPaths.put(id, cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA)));
            if (holder != null)
                holder.selectionOverlay.setVisibility(View.VISIBLE);
        }
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        public final ImageView thumbnail;
        public final FrameLayout selectionOverlay;

        public GalleryViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.mediastoreImageView);
            selectionOverlay = view.findViewById(R.id.mediastoreSelection);
            ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
            // Thumbnails are square, thumbnailSize pixels on each side.
            layoutParams.width = layoutParams.height = thumbnailSize;
            thumbnail.setLayoutParams(layoutParams);
            // The overlay gets the same params object, so it takes the same width and height as
            // the thumbnail.
            selectionOverlay.setLayoutParams(layoutParams);
            view.findViewById(R.id.mediastoreCardView).setOnClickListener(this);
            view.findViewById(R.id.mediastoreCardView).setOnLongClickListener(this);
        }


        @Override
        public void onClick(View view) {
            Uri resultUri = null;
            // If selectionMode is on but selectable is false, neither branch builds a URI and the
            // listener receives null.
            if (selectionMode && selectable)
                toggleSelection(this, getAdapterPosition());
            else {
                int pos = getAdapterPosition();
                if (!selectionMode) {
                    int columnIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
                    cursor.moveToPosition(pos);
                    String imagePath = cursor.getString(columnIndex);
                    File file = new File(imagePath);
                    // From API level N a plain file URI cannot be shared with other apps, so
                    // FileProvider is used. Its authority must match a provider declared for this
                    // package.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        resultUri = FileProvider.getUriForFile(
                                context,
                                context.getPackageName() + ".provider",
                                file);
                    else
                        resultUri = Uri.fromFile(file);
                }
            }
            // Position is read again here, after any toggle, so the listener gets the holder's
            // current adapter position.
            listener.onItemClick(view, resultUri, selectionMode, getAdapterPosition());
        }


        @Override
        public boolean onLongClick(View view) {
            if (selectable) {
                // Once in selection mode, a long click is consumed without toggling anything.
                if (selectionMode)
                    return true;
                selectionMode = true;
                toggleSelection(this, getAdapterPosition());
                // Entering selection mode already selects the long-pressed image. The listener is
                // then told with a null URI.
                listener.onItemClick(view, null, selectionMode, getAdapterPosition());
                return true;
            }
            // Long clicks are always consumed, even when selection is disabled, so no click
            // follows them.
            return true;
        }
    }
}
