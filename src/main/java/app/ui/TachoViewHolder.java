/*
 * Holds the views of one tacho row: a color view, a main part with name and message counter, and a
 * details part with object type, driver names and working-day start. It also holds four day totals
 * (work, driving, stand-by, rest), each paired with an icon.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

public class TachoViewHolder {

    public View color;

    public View tachoMainView;
    public TextView name;
    public TextView messageCounter;
    public View messageCounterNotify;

    public View tachoDetailsView;
    public TextView objectType;
    public View driversNamesView;
    public TextView driver1Name;
    public TextView driver2Name;
    public TextView startWorkingDay;

    public TextView dayWork;
    public AppCompatImageView imDayWork;
    public TextView dayDriving;
    public AppCompatImageView imDayDriving;
    public TextView dayStandBy;
    public AppCompatImageView imDayStandBy;
    public TextView dayRest;
    public AppCompatImageView imDayRest;
}
