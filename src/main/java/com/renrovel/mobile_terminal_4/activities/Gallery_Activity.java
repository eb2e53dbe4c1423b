package com.renrovel.mobile_terminal_4.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import com.uxcam.UXCam;

import app.ui.CallbackHub;
import app.ui.DialogTask;
import androidx.core.content.ContextCompat;
import app.ui.MessageDialog;
import app.ui.FileOpener;
import app.ui.Session;
import app.ui.GalleryAdapter;
import app.ui.PreviewAddListener;
import app.ui.CustomDialogHelper;
import app.ui.GalleryClickListener;

import java.io.File;
import java.util.ArrayList;

import pl.renrovel.seris_smart_gps.R;

/**
 * Shows the device's images in a grid that a loader fills from MediaStore, and lets the user
 * preview, select and convert them. onCreate reads the intent extras before it builds the fab and
 * the adapter, because both depend on them.
 */
public class Gallery_Activity extends BaseClass_Activity implements LoaderManager.LoaderCallbacks<Cursor>, GalleryAdapter.SelectionListener {
    //region constants
    public static final int DEFAULT_VALUE = 0;

    //region helpers
    public final AppUtils appUtils = AppUtils.InstanceHolder.instance;

    //region UI elements
    public Toolbar toolbar;
    /**
     * The toolbar's single button; setToolbarButtonIcon switches it between the back arrow and the
     * cancel icon as the selection changes.
     */
    public Button backButton;
    /**
     * In preview mode it gets no click listener; otherwise its click starts the conversion through
     * GalleryClickListener with code 2.
     */
    public FloatingActionButton fab;

    //region adapter
    public GalleryAdapter adapter;

    //region variables
    public boolean previewMode, allowMultipleSelection = true, reduceImageSize;
    /**
     * Stays -1 when the intent carries no limit, and is passed to the adapter unchanged.
     */
    public int selectionsLimit = -1;
    /**
     * Null when the intent has no "me_calledID" extra.
     */
    public String calledId;

    @Override
    public void onItemClick(View view, Uri uri, boolean hasTag, int position) {
        if (uri != null) {
            if (!previewMode) {
                CustomDialogHelper dialog = new CustomDialogHelper();
                dialog.matchParentWidth = true;
                // The tapped position goes to the add listener, so pressing Add acts on that grid
                // item.
                PreviewAddListener addListener = new PreviewAddListener(this, dialog, position);
                String cancelTxt = getString(R.string.cancel).toUpperCase();
                String done = getString(R.string.add).toUpperCase();
                DialogTask showTask = new DialogTask(dialog, this, R.layout.alertdialog_preview_file, true, false, false,
                        cancelTxt, done, null, addListener, null, null, null);
                // the dialog has to be shown on the main thread
                if (Looper.myLooper() == Looper.getMainLooper()) showTask.run();
                else new Handler(Looper.getMainLooper()).post(showTask);
                // The image and title views are looked up in the dialog's inflated preview layout.
                View previewView = dialog.dialogView;
                ImageView previewImageView = previewView.findViewById(R.id.imageView);
                previewImageView.setVisibility(View.VISIBLE);
                TextView titleTxt = previewView.findViewById(R.id.previewFileTxt);
                titleTxt.setText(getString(R.string.previewSelectedImage));
                RequestManager requestManager = Glide.with(this);
                // Crossfading is disabled, so the new image fades in over 300 ms without the
                // previous drawable fading out.
                DrawableTransitionOptions animationCache = DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false));
                RequestBuilder<Drawable> crossFade = requestManager.load(uri)
                        .centerCrop()
                        .transition(animationCache)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                crossFade.into(previewImageView);
            } else {
                boolean fileOpened = new FileOpener().showFile(this, null, uri);
                // showFile returns false when no app can open the uri; the user then gets a dialog
                // with only a close button.
                if (!fileOpened) {
                    new MessageDialog().showSimpleDialogIfActive(this, getString(R.string.attachmentOpening),
                            getString(R.string.attachmentNoAssociatedApp), getString(R.string.close));
                }
            }
        }
        if (allowMultipleSelection) updateSelectionUi(hasTag);
    }

    /**
     * Example: not in preview mode with 3 paths selected, the fab shows, the button text is
     * cleared, the cancel icon is set and the title reads "Selected: 3". With none selected and
     * hasTag true, the fab hides and the title reads "Selected: 0". In preview mode with hasTag
     * false, only the fab hides.
     */
    public final void updateSelectionUi(boolean hasTag) {
        if (hasTag || !previewMode) {
            SparseArray<String> selectedItems = adapter.selectedPaths;
            // A null selection map counts as zero selected items.
            int selectedCount = selectedItems != null ? selectedItems.size() : 0;
            if (selectedCount > 0) {
                fab.show();
                // The text is cleared so that only the cancel icon shows on the button.
                backButton.setText("");
                setToolbarButtonIcon(R.drawable.cancel);
                AppCompatTextView toolbarTitle = toolbar.findViewById(com.google.firebase.R.id.text);
                SparseArray<String> currentItems = adapter.selectedPaths;
                toolbarTitle.setText(getString(R.string.selected).concat(": ").concat(String.valueOf(currentItems != null ? currentItems.size() : 0)));
            } else {
                fab.hide();
                setToolbarButtonIcon(R.drawable.rozwiniecie_lewo);
                AppCompatTextView toolbarTitle = toolbar.findViewById(com.google.firebase.R.id.text);
                if (hasTag) {
                    toolbarTitle.setText(getString(R.string.selected).concat(": 0"));
                } else {
                    setToolbarButtonIcon(R.drawable.rozwiniecie_lewo);
                    toolbarTitle.setText("");
                }
            }
        } else fab.hide();
    }

    //region activity methods
    @Override
    public void onCreate(Bundle savedState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedState);
        setContentView(R.layout.activity_gallery);
        appUtils.lockPortraitOrientation(this);
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        //region toolbar
        toolbar = findViewById(R.id.toolbar_gallery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        backButton = toolbar.findViewById(R.id.toolbar_button);
        // The back icon gets color2 with SRC_ATOP. BlendModeColorFilter is used on Q and above,
        // and the PorterDuff overload on older APIs.
        Drawable backIcon = getDrawable(R.drawable.rozwiniecie_lewo);
        if (backIcon != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                backIcon.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.color2), BlendMode.SRC_ATOP));
            else
                backIcon.setColorFilter(ContextCompat.getColor(this, R.color.color2), PorterDuff.Mode.SRC_ATOP);
        }
        backButton.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
        backButton.setText(getString(R.string.back));
        // Later in onCreate this listener is replaced by one with code 1.
        backButton.setOnClickListener(new GalleryClickListener(this, 0));
        //region intent extras
        Intent intent = getIntent();
        // Each getXExtra call falls back to its default when the key is missing.
        if (intent != null) {
            allowMultipleSelection = intent.getBooleanExtra("me_allowMultipleSelection", true);
            selectionsLimit = intent.getIntExtra("me_selectionsLimit", -1);
            reduceImageSize = intent.getBooleanExtra("me_reduceImageSize", true);
            previewMode = intent.getBooleanExtra("me_previewMode", true);
            calledId = intent.getStringExtra("me_calledID");
        }
        //region fab
        fab = findViewById(R.id.gallery_fab);
        // Hiding the fab in preview mode means no conversion can be started there.
        if (previewMode) fab.hide();
        else fab.setOnClickListener(new GalleryClickListener(this, 2));
        //region recycler view
        RecyclerView recyclerView = findViewById(R.id.gallery_recycler_view);
        // with the flag set the long side of the screen is used, otherwise the short side
        int screenSize;
        int orientation = getResources().getConfiguration().orientation;
        // An orientation that is neither portrait nor landscape leaves screenSize at 0. That
        // forces the two-column fallback and a thumbnail size of 0.
        if (Session.useLongSide) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                screenSize = getResources().getDisplayMetrics().heightPixels;
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                screenSize = getResources().getDisplayMetrics().widthPixels;
            else screenSize = 0;
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                screenSize = getResources().getDisplayMetrics().widthPixels;
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                screenSize = getResources().getDisplayMetrics().heightPixels;
            else screenSize = 0;
        }
        // one column per 128dp, two when that gives none
        int densty = (int) (screenSize / (getResources().getDisplayMetrics().density * 128.0F));
        if (densty == 0) densty = 2;
        // Example: 1080 px wide at density 2.75 gives 1080 / 352 = 3 columns (truncated), so each
        // thumbnail is 1080 / 3 = 360 px.
        int itemThumbnailSize = screenSize / densty;
        recyclerView.setLayoutManager(new GridLayoutManager(this, densty));
        // The adapter starts with no cursor; onLoadFinished supplies one once the query completes.
        adapter = new GalleryAdapter(this, itemThumbnailSize,
                selectionsLimit, allowMultipleSelection);
        recyclerView.setAdapter(adapter);
        loadImages();
        setToolbarButtonIcon(R.drawable.rozwiniecie_lewo);
        backButton.setOnClickListener(new GalleryClickListener(this, 1));
        // Called with false, so outside preview mode the fab hides and the title is cleared; in
        // preview mode only the fab hides.
        updateSelectionUi(false);
    }

    private void loadImages() {
        // loader id 1 holds the images cursor; an existing loader delivers its cursor again
        // instead of querying anew
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, because only loader 1 is ever started.
        return getContentCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The LoaderManager owns this cursor and closes it itself. The adapter only reads it and
        // must not close it.
        adapter.cursor = data;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The reference is dropped here because the loader is about to close the old cursor, and
        // the adapter must not read a closed one.
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Keys of selectedPaths are MediaStore _ID values and values are file paths. Each key is
     * turned into a content uri, for example id 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
     * The file name comes from the path's last segment.
     */
    public final void convertSelectedFiles() {
        SparseArray<String> selectedPaths = adapter.selectedPaths;
        ArrayList<Media_helper.SourceItem> srcItems = new ArrayList<>();
        for (int i = 0; i < selectedPaths.size(); i++) {
            long id = selectedPaths.keyAt(i);
            String origPath = selectedPaths.get((int) id);
            File orig = new File(origPath);
            String origName = orig.getName();
            Uri originalUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            Media_helper.SourceItem srcItem = new Media_helper.SourceItem(originalUri, origName, origPath);
            srcItems.add(srcItem);
        }
        // An empty selection returns early, so no conversion task starts.
        if (srcItems.isEmpty()) return;
        // The task gets the size-reduction flag and a CallbackHub bound to this activity;
        // execute() starts it.
        new Media_helper.ConvertFilesTask(this, reduceImageSize, srcItems, new CallbackHub(this)).execute();
    }

    private CursorLoader getContentCursorLoader() {
        // The projection holds the id for uris, the modification time for sorting, and the file
        // path. Sorting by DATE_MODIFIED DESC puts the newest images first.
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATA};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        else {
            // From Q on, items still being written have IS_PENDING set and are filtered out. Older
            // versions have no such column, so that query has no selection.
            String selection = MediaStore.Images.Media.IS_PENDING + " != 1";
            return new CursorLoader(this, MediaStore.Images.Media.getContentUri("external"), projection, selection, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }
    }
    //endregion

    //region update icon methods
    public final void setToolbarButtonIcon(int drawableResId) {
        // The button is looked up again through the toolbar, so this works whether or not
        // backButton is already assigned.
        Button toolbarButton = toolbar.findViewById(R.id.toolbar_button);
        Drawable icon = getDrawable(drawableResId);
        if (icon != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                icon.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.color2), BlendMode.SRC_ATOP));
            else
                icon.setColorFilter(ContextCompat.getColor(this, R.color.color2), PorterDuff.Mode.SRC_ATOP);
        }
        toolbarButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // The tag stores the current icon's resource id, so other code can tell which icon the
        // button shows.
        toolbarButton.setTag(drawableResId);
    }
    //endregion
}
