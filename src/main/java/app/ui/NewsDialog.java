/*
 * Groups the pager's mutable views and strings in one place; only context is fixed at
 * construction, and every other field stays null until assigned.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The "what's new" dialog's pager state: its pages adapter, page dots and buttons with their labels.
 */
public class NewsDialog {
    public final Context context;
    public RecyclerView.Adapter adapter;
    public LinearLayout pageIndicator;
    public AppCompatButton backButton;
    public AppCompatButton nextFinishButton;
    public String nextText;
    public String closeText;

    public NewsDialog(Context context) {
        this.context = context;
    }
}
