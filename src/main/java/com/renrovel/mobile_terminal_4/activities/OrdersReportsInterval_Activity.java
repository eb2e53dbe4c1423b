/*
 * Screen where the user picks a time range and two report options (what to display after, and what
 * to show) before moving on. onCreate restores the selected range index and its begin and end
 * times from preferences into the shared IntervalState, then builds three spinners and hands this
 * activity to the listener and click-handler objects that react to them. saveTimeRangesSelected
 * and saveTimeRange write the same preference keys that onCreate reads, so the choice carries over
 * to the next launch. The custom-dates block is shown only when the restored range is the custom
 * entry.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.uxcam.UXCam;

import valvirel.Vehicle;
import app.ui.ClickHandler;
import androidx.core.content.ContextCompat;
import app.ui.IntervalState;
import app.ui.IntervalsSpinnerListener;
import app.ui.PrefsProvider;
import app.ui.ReportShowByListener;
import app.ui.RouteAnimationHelper;
import app.ui.ShowSelectListener;

import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

///Класс для выбора временного интервала заказов для составления отчета
public class OrdersReportsInterval_Activity extends BaseClass_Activity {
    /**
     * Static, so one map is shared by every instance of this activity and outlives any single one;
     * nothing in this class assigns it.
     */
    public static Map<String, Vehicle> ordersByKey;

    public static Map<String, Map<String, String>> labelsByKey;

    /**
     * Интервал
     */
    public final IntervalState valuesBar = new IntervalState();

    public long timeFrom;

    public long timeTo;

    public int showByStringId;

    public int statusFilter;

    /**
     * Helper class for route animation.
     */
    public final RouteAnimationHelper helper = new RouteAnimationHelper(this);

    /**
     * Это первый запуск активити?
     */
    public boolean isFirstRun = true;

    /**
     * Taken from the holder's static instance, so every activity uses the same AppUtils object.
     */
    public final AppUtils routeAnimationApi = AppUtils.InstanceHolder.instance;
    ///Вызывается при создании Активити
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_reports_interval);

        //Блокируем переход экрана в горизонтальное положение
        routeAnimationApi.lockPortraitOrientation(this);

        //uxcam statistic
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty action-bar title leaves the custom toolbar_title TextView as the only visible
        // title.
        getSupportActionBar().setTitle("");

        //toolbar title
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.ordersReport));

        //toolbar button
        Button button = toolbar.findViewById(R.id.toolbar_button);
        Drawable img = getDrawable(R.drawable.rozwiniecie_lewo);
        if (img != null) {
            // BlendModeColorFilter exists only from API 29 (Q), so older devices fall back to the
            // deprecated PorterDuff overload; both branches tint with color2 using SRC_ATOP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                img.setColorFilter(new BlendModeColorFilter(
                        ContextCompat.getColor(this, R.color.color2),
                        BlendMode.SRC_ATOP));
            } else {
                //noinspection deprecation
                img.setColorFilter(
                        ContextCompat.getColor(this, R.color.color2),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
        // The icon goes in the left slot; if the drawable could not be loaded, img is null and the
        // button simply has no icon.
        button.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        button.setText(getString(R.string.back));
        // The same ClickHandler class serves the back, next and range buttons, which are told
        // apart only by the integer passed with this activity.
        button.setOnClickListener(new ClickHandler(this, 0));

        //Получаю выбранный интервал
        if (valuesBar != null)
            valuesBar.timeRangesSelected = PrefsProvider.getPreferences(this).getInt("ordersReport_timeRangesSelected", 0);

        //Получаю начало и конец интервала
        if (valuesBar != null) {
            SharedPreferences prefs = PrefsProvider.getPreferences(this);
            // Both times default to 0L until saveTimeRange has stored real values.
            valuesBar.beginTime = prefs.getLong("ordersReport_beginTime", 0L);
            valuesBar.endTime = prefs.getLong("ordersReport_endTime", 0L);
        }

        //time ranges title
        ((TextView) findViewById(R.id.routeAnimation_option_title)).setText(R.string.timeRange);

        //time ranges
        AppCompatSpinner spinner = findViewById(R.id.datetime_spinner);
        spinner.setOnItemSelectedListener(new IntervalsSpinnerListener(this));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.item_spinner_textview,
                getResources().getStringArray(R.array.routeAnimation_time_ranges));
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        // A stored index can point past the current array; for example a saved 5 against a 4-entry
        // array gives 5 >= 4, so the selection resets to 0 and the reset is persisted at once.
        if (valuesBar.timeRangesSelected
                >= getResources().getStringArray(R.array.routeAnimation_time_ranges).length) {
            spinner.setSelection(0);
            valuesBar.timeRangesSelected = 0;
            saveTimeRangesSelected(valuesBar);
        } else {
            spinner.setSelection(valuesBar.timeRangesSelected);
        }

        //Если выбран не пользовательский интервал, то прячем пользовательские диапазоны
        findViewById(R.id.intervals_dates).setVisibility(!helper.getStringArrayItem(R.array.routeAnimation_time_ranges,
                        valuesBar.timeRangesSelected).equals(getString(R.string.customRange)) ? View.GONE : View.VISIBLE);

        //Отображать после
        View blockView = findViewById(R.id.ordersReportDisplayAfter);
        //Устанавливаю имя спинера
        ((TextView) blockView.findViewById(R.id.spinner_title)).setText(R.string.displayAfter);
        //Привязываю спинер
        spinner = blockView.findViewById(R.id.spinner);
        //Слушатель спинера
        spinner.setOnItemSelectedListener(new ReportShowByListener(this));
        //Создаю адаптер
        adapter = new ArrayAdapter<>(this, R.layout.item_spinner_textview,
                getResources().getStringArray(R.array.ordersReport_showByList));
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        // The default is located by text rather than by position, so reordering the array still
        // preselects plannedStartTime.
        spinner.setSelection(helper.indexOfStringInArray(R.array.ordersReport_showByList,
                getString(R.string.plannedStartTime)));

        //Показывать
        blockView = findViewById(R.id.ordersReportShow);
        //Устанавливаю имя спинера
        ((TextView) blockView.findViewById(R.id.spinner_title)).setText(R.string.show);
        //Привязываю спинер
        spinner = blockView.findViewById(R.id.spinner);
        //Слушатель спинера
        spinner.setOnItemSelectedListener(new ShowSelectListener(this));
        //Создаю адаптер
        adapter = new ArrayAdapter<>(this, R.layout.item_spinner_textview,
                getResources().getStringArray(R.array.ordersReport_showList));
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        // Same text lookup as above, preselecting the completed entry of the show list.
        spinner.setSelection(helper.indexOfStringInArray(R.array.ordersReport_showList,
                getString(R.string.completed)));

        //Кнопка next
        findViewById(R.id.orders_intervals_next).setOnClickListener(new ClickHandler(this, 1));

        //Кнопки начала и конца диапазона
        ClickHandler clickHandler = new ClickHandler(this, 2);
        findViewById(R.id.routeAnimation_intervals_beginning_b).setOnClickListener(clickHandler);
        findViewById(R.id.routeAnimation_intervals_end_b).setOnClickListener(clickHandler);
    }

    /**
     * Сохранение номера интервала
     * @param valuesBar интервал
     */
    public final void saveTimeRangesSelected(IntervalState valuesBar) {
        // Guards against a null interval so no preference is written.
        if (valuesBar == null)
            return;
        SharedPreferences.Editor ed = PrefsProvider.getPreferences(this).edit();
        ed.putInt("ordersReport_timeRangesSelected", valuesBar.timeRangesSelected);
        // apply() writes asynchronously and reports no result, so a failed write goes unnoticed
        // here.
        ed.apply();
    }

    /**
     * Сохранение интервала
     * @param context контекст приложения
     * @param valuesBar интервал
     */
    public void saveTimeRange(Context context, IntervalState valuesBar) {
        // Either argument being null makes this a no-op, leaving any earlier saved times in place.
        if (valuesBar == null || context == null)
            return;
        // Uses the passed context instead of this, so the times can be saved from another context.
        SharedPreferences.Editor ed = PrefsProvider.getPreferences(context).edit();
        ed.putLong("ordersReport_beginTime", valuesBar.beginTime);
        ed.putLong("ordersReport_endTime", valuesBar.endTime);
        // Both times go out in one edit, so they are stored together rather than one at a time.
        ed.apply();
    }
}
