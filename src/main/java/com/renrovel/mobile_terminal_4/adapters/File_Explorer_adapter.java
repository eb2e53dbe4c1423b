/*
 * Supplies the rows of an Android list of file-browser entries, each a FileItem with a type, icon,
 * name, details text, path and selection flag. getView inflates the row layout only when no
 * recycled view is passed in, caches its child views in a ViewHolder stored as the view's tag, and
 * then fills the row from the item at the given position. The item's type decides which widgets
 * show: files get a preview button, a details line and, unless selection is disabled, a checkbox
 * plus a highlighted background when selected. The check and preview listeners are shared by all
 * rows and attached once per inflated view.
 */
package com.renrovel.mobile_terminal_4.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.core.content.ContextCompat;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class File_Explorer_adapter extends BaseAdapter {

    /**
     * When true, file rows show no checkbox and no selection highlight, whatever their selected
     * flag says.
     */
    public final boolean selectionDisabled;
    public final CompoundButton.OnCheckedChangeListener checkListener;
    public final View.OnClickListener previewListener;
    /**
     * Resolved once at construction from a color resource, then used as the background of selected
     * file rows.
     */
    public final int highlightColor;
    public final Context context;
    /**
     * Not final and may be null, in which case getCount reports zero rows and getItem returns
     * null.
     */
    public List<FileItem> items;

    public enum fileType {
        tCameraApp,
        tGallery,
        tDrive,
        tFile,
        tDir,
        tBack;
    }

    /**
     * A single entry of the file list
     */
    public static class FileItem {
        public fileType type;
        public int iconRes;
        public String name;
        public String details;
        public String path;
        public boolean selected;
        /**
         * details starts as an empty string, so a tDrive row keeps its details line hidden until
         * details is set.
         */
        public FileItem(fileType type, int icon_res, String name, String path) {
            this.type = type;
            this.iconRes = icon_res;
            this.name = name;
            this.path = path;
            this.details = "";
        }
    }
    public File_Explorer_adapter(Context context,
                                 List<FileItem> items,
                                 boolean selectionDisabled,
                                 CompoundButton.OnCheckedChangeListener checkChangeListener,
                                 View.OnClickListener previewListener) {
        this.context = context;
        // The passed list is kept; items may also be reassigned later
        this.items = items;
        this.selectionDisabled = selectionDisabled;
        this.checkListener = checkChangeListener;
        this.previewListener = previewListener;
        this.highlightColor = ContextCompat.getColor(context, R.color.msg_right_underline);
    }

    /**
     * Number of rows in the list
     */
    @Override
    public int getCount() {

        // A null list gives an empty list view instead of an exception.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Get data row
     */
    @Override
    public Object getItem(int position) {

        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Get row id
     */
    @Override
    public long getItemId(int position) {

        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * Holds the child views of one inflated row, so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView nameView;
        public ImageView image;
        public ImageView secondImage;
        public TextView details;
        public AppCompatCheckBox checkBox;
        public AppCompatButton previewButton;
    }

    /**
     * Builds the row view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New row view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list adds the row itself, while parent still
            // supplies the layout params for the row's root.
            convertView = inflater.inflate(R.layout.file_explorer_item, parent,
                    false);
            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(R.id.rootView);
            holder.image = convertView.findViewById(R.id.image);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.details = convertView.findViewById(R.id.details);
            holder.checkBox = convertView.findViewById(R.id.checkBox);
            holder.secondImage = convertView.findViewById(R.id.image2);
            holder.previewButton = convertView.findViewById(R.id.previewButton);

            // Set only at inflation, so a recycled view keeps these same shared listeners for
            // every row it later shows.
            holder.previewButton.setOnClickListener(previewListener);
            holder.checkBox.setOnCheckedChangeListener(checkListener);

            convertView.setTag(holder);
        } else // Recycled row view
        {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean checked = items.get(position).selected;

        FileItem file = items == null ? null : items.get(position);

        // Fill row
        holder.nameView.setText(file.name);
        holder.details.setText(file.details);

        holder.image.setImageResource(file.iconRes);

        // The tag is refreshed before setChecked, so if setChecked fires the shared listener on a
        // recycled box whose state differs, the tag already holds this row's position.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(checked);
        // Recycled views keep whatever the previous row set, so these defaults are reset on every
        // bind and each case below turns on only what its type needs.
        holder.previewButton.setVisibility(View.GONE);
        holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        int detailsVisibility = View.GONE;
        switch(file.type) {
            case tDrive:
                holder.secondImage.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                // Drive details show only when non-empty, e.g. details "" leaves the line hidden.
                detailsVisibility = file.details.isEmpty() ? View.GONE : View.VISIBLE;
                break;
            case tFile:
                holder.previewButton.setVisibility(View.VISIBLE);
                holder.secondImage.setVisibility(View.GONE);
                if (selectionDisabled) {
                    holder.checkBox.setVisibility(View.GONE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // The highlight depends on both selection being enabled and the item being
                    // selected.
                    if (checked) {
                        holder.rootView.setBackgroundColor(highlightColor);
                    }
                }
                detailsVisibility = View.VISIBLE;
                break;
            case tBack:
                holder.secondImage.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                break;
            case tDir:
            case tCameraApp:
            case tGallery:
                holder.secondImage.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                break;
            default:
                holder.secondImage.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
        }
        // Applied once after the switch, with GONE kept for types that never change
        // detailsVisibility, such as tBack and tDir.
        holder.details.setVisibility(detailsVisibility);
        return convertView;
    }
}
