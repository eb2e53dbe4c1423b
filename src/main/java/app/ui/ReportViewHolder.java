/*
 * Holds the views of one report card row in a RecyclerView list. The registration number, report
 * name, date range and icon views are looked up once in the constructor and exposed through
 * getters, so the adapter can bind data without searching the layout again. Taps anywhere on the
 * card are forwarded to a ClickListener together with the row's adapter position.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import pl.renrovel.seris_smart_gps.R;

public class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final AppCompatTextView autoReportCard_registrationNo;
    private final AppCompatTextView autoReportCard_reportName;
    private final AppCompatTextView autoReportCard_dateRange;
    private final AppCompatImageView autoReportCard_icon;
    private final ClickListener clickListener;

    public ReportViewHolder(ClickListener clickListener, View itemView) {
        super(itemView);
        
        autoReportCard_registrationNo = itemView.findViewById(R.id.autoReportCard_registrationNo);
        autoReportCard_reportName = itemView.findViewById(R.id.autoReportCard_reportName);
        autoReportCard_dateRange = itemView.findViewById(R.id.autoReportCard_dateRange);
        autoReportCard_icon = itemView.findViewById(R.id.autoReportCard_icon);

        this.clickListener = clickListener;

        // The whole item view gets this holder as its listener, so a tap on any part of the card
        // reaches onClick.
        itemView.setOnClickListener(this);
    }

    public AppCompatTextView getRegistrationNo() {
        return autoReportCard_registrationNo;
    }

    public AppCompatTextView getReportName() {
        return autoReportCard_reportName;
    }

    public AppCompatImageView getIcon() {
        return autoReportCard_icon;
    }

    public AppCompatTextView getDateRange() {
        return autoReportCard_dateRange;
    }

    @Override
    public void onClick(View itemView) {
        // With no listener given, taps are ignored.
        if (clickListener != null) {
            // RecyclerView can report NO_POSITION (-1) here, for example while the item is being
            // removed, and the listener receives that value as it is.
            int adapterPosition = getAdapterPosition();
            clickListener.onItemClick(adapterPosition, itemView);
        }
    }

    /**
     * Receives the adapter position of the tapped row and the view that was clicked.
     */
    public interface ClickListener {
        void onItemClick(int position, View view);
    }
}
