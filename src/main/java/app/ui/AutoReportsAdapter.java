/*
 * Feeds a RecyclerView with report cards and section headers, and narrows them by report type, a
 * generation-time range and a search text. The full list stays in allItems, and visibleItems holds
 * what is shown. The filter builds a new list from allItems, then publishResults swaps it into
 * visibleItems, refreshes the view and scrolls to the top. filterMode, minDuration and maxDuration
 * are read only when filtering runs, so a change to them shows only after the filter is run again.
 * Each visible item's view type picks a card holder or a header holder, and binding casts the item
 * to match.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.model.reports.autoreports.DocumentFormat.DocumentFormatEnum;

import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class AutoReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    // Visible items
    public final List<ReportQuery> visibleItems;
    // All items
    public final List<ReportQuery> allItems;
    // Click listener
    public final ReportViewHolder.ClickListener cardStyle;
    // Recycle view
    public final RecyclerView recyclerView;
    // Report type filter mode
    public int filterMode = 0;
    // Min report generation time filter
    public int minDuration;
    // Max report generation time filter
    public int maxDuration;
    // Current filter query
    public CharSequence query;

    // Filter for reports (text filter)
    public final Filter filter = new Filter() {
        // Add all items that matches passed text and filter mode
        void addMatches(List<ReportQuery> dst, String text, boolean onlyFiltersCheck) {
            // Every pass starts from allItems, so an earlier filtering never narrows the next one.
            for (ReportQuery item : allItems) {
                boolean typeMatch = item.getReportType().getValue() == filterMode;
                // Divides the value by 1000 before comparing it with the bounds, and the cast to
                // int drops any fraction.
                int duration = (int)(item.getGeneratingDateNoTime() / 1000);
                // The time filter is off when either bound is 0. Both bounds are inclusive: with
                // min 60 and max 300, a duration of 120 or 300 passes and 301 fails.
                boolean timeMatch = minDuration == 0 || maxDuration == 0 || duration >= minDuration && duration <= maxDuration;
                // Mode 0 lets every type through. Modes 1 to 4 need the item's report type value
                // to equal the mode, and any other mode lets nothing through.
                boolean allow =
                        filterMode == 0 ||
                            filterMode == 1 && typeMatch ||
                            filterMode == 2 && typeMatch ||
                            filterMode == 3 && typeMatch ||
                            filterMode == 4 && typeMatch;

                // With onlyFiltersCheck the text is ignored. Otherwise the item's search text must
                // be non-null and contain the lowercased query as a substring.
                if (allow && timeMatch && (onlyFiltersCheck ||
                        item.getSearchString().getText() != null && item.getSearchString().getText().contains(text)))
                    dst.add(item);
            }
        }

        @Override
        public FilterResults performFiltering(CharSequence text) {
            query = text;
            // Android's Filter calls this on a worker thread, so results go into a fresh local
            // list and reach visibleItems only in publishResults.
            final List<ReportQuery> filteredList = new ArrayList<>();

            // An empty query skips the text test. With no type mode and no full time range, every
            // item is copied; otherwise only the type and time checks run.
            if (text == null || text.length() == 0) {
                // No filter type and no time filter
                if (filterMode == 0 && (minDuration == 0 || maxDuration == 0))
                    filteredList.addAll(allItems);
                else
                    addMatches(filteredList, "", true);
            } else
                addMatches(filteredList, text.toString().toLowerCase(), false);

            final FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread. Because visibleItems is a separate list from allItems,
            // clearing it leaves the source items intact.
            visibleItems.clear();
            if (filterResults.values != null)
                visibleItems.addAll((List<ReportQuery>) filterResults.values);
            // A full refresh is used because the new list can differ from the old one at any
            // position.
            notifyDataSetChanged();
            // Returns to the first row after each new result set.
            recyclerView.scrollToPosition(0);
        }
    };

    // Constructor
    public AutoReportsAdapter(RecyclerView recyclerView, List<ReportQuery> allItems, ReportViewHolder.ClickListener cardClickListener) {
        this.recyclerView = recyclerView;
        this.cardStyle = cardClickListener;
        this.allItems = allItems;
        // Copying allItems lets the filter clear and refill visibleItems without touching the
        // source list; a null list gives an empty adapter.
        this.visibleItems = allItems != null ? new ArrayList<>(allItems) : new ArrayList<>();
    }

    // Return filter
    @Override
    public Filter getFilter() {
        return this.filter;
    }

    // Return number of visible items
    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    // Return item view types
    @Override
    public int getItemViewType(int position) {
        // The item's own view type decides which holder onCreateViewHolder builds for this
        // position.
        return this.visibleItems.get(position).getViewType();
    }

    // Create required view holders
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Type 0 builds a report card holder wired to the click listener; any other type builds a
        // header holder.
        if (viewType == 0)
            return new ReportViewHolder(cardStyle, ViewInflater.inflate(parent, R.layout.item_autoreports_card, parent, false));
        else
            return new HeaderViewHolder(ViewInflater.inflate(parent, R.layout.header_autoreports_card, parent, false));
    }

    // Bind ViewHolders with items
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ReportQuery item = this.visibleItems.get(position);

        // Type 0 items are cast to FileItem and their holder to ReportViewHolder, matching
        // onCreateViewHolder. Other types fill a header with the item's minimum generation date
        // string.
        if (item.getViewType() == 0) {
            final FileItem card = (FileItem) item;
            final ReportViewHolder holder = (ReportViewHolder) viewHolder;

            holder.getRegistrationNo().setText(card.getRegistration());
            holder.getReportName().setText(card.getRaportName());
            holder.getDateRange().setText(card.getDateRange());

            // Icon
            int res = R.drawable.ic_generic_icon;
            // Without a format, or with one outside the four handled cases, the generic icon set
            // above stays in place.
            DocumentFormatEnum dfe = card.getDocumentFormat();
            if (dfe != null)
                switch (dfe) {
                    case CSV:
                        res = R.drawable.ic_csv_icon;
                        break;
                    case PDF:
                        res = R.drawable.ic_pdf_icon;
                        break;
                    case XLS:
                        res = R.drawable.ic_xls_icon;
                        break;
                    case XLSX:
                        res = R.drawable.ic_xlsx_icon;
                        break;
                }
            holder.getIcon().setImageResource(res);
        } else
            ((HeaderViewHolder) viewHolder).getTitle().setText(item.getMinGeneratingDateString());
    }
}
