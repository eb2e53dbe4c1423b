/*
 * Rebuilds the route animation chart from the loader's visibility flags, then refreshes the row of
 * chart cells. Each run reads the flags and the activity from the shared loader, collects each
 * enabled data set into a new LineData and hands it to the activity's chart. It then marks one
 * cell in the flow layout as selected by matching view ids, clears the others, and moves the chart
 * cursor to the seek bar position.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Objects;

import org.apmem.tools.layouts.FlowLayout;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationChartRefresher implements Runnable {

	/**
	 * Supplies the activity, the show flags and the selected cell view on every run; the refresher
	 * keeps no other state.
	 */
	public final RouteAnimationChartLoader loader;

	public RouteAnimationChartRefresher(RouteAnimationChartLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {

		// Each local copies one loader flag in the pairing below, and the local names differ from
		// the loader field names, so the loader field it copies decides which data set it gates.
		boolean showStart, showEnd, showSumT3, showChartPeriod, showDistance,
				showSumT1, showSumT2, showSumT7, showSumT4, showSumT5,
				showSumT6, showSpeed;
		RouteAnimationMap_Activity activity;
		View selectedView;

		activity = loader.activity;

		showStart = loader.showSpeed;
		showEnd = loader.showRpm;
		showSumT3 = loader.showFuel;
		showChartPeriod = loader.showSatellites;
		showDistance = loader.showVoltage;
		showSumT1 = loader.showEngineTemp;
		showSumT2 = loader.showThermometer1;
		showSumT7 = loader.showThermometer2;
		showSumT4 = loader.showThermometer3;
		showSumT5 = loader.showThermometer4;
		showSumT6 = loader.showThermometer5;
		showSpeed = loader.showThermometer6;

		String sumT1Key = RouteAnimationMap_Activity.SUM_T1_KEY;

		// Throws NullPointerException when the loader has no activity, before any data set is
		// touched.
		Objects.requireNonNull(activity);
		// Every enabled data set is added and remembered as the last one shown
		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		// Adding in this fixed order sets the chart's series order, and the last enabled set in
		// this order (thermometer 6 wins over all) ends up as chartDataSet.
		if (showStart) {
			dataSets.add(activity.chartDataSet = activity.startDataSet);
		}
		if (showEnd) {
			dataSets.add(activity.chartDataSet = activity.valuesBarDataSet);
		}
		if (showSumT3) {
			dataSets.add(activity.chartDataSet = activity.fuelDataSet);
		}
		if (showChartPeriod) {
			dataSets.add(activity.chartDataSet = activity.chartPeriodDataSet);
		}
		if (showDistance) {
			dataSets.add(activity.chartDataSet = activity.pinDataSet);
		}
		if (showSumT1) {
			dataSets.add(activity.chartDataSet = activity.sumTypeOneDataSet);
		}
		if (showSumT2) {
			dataSets.add(activity.chartDataSet = activity.sumTypeTwoDataSet);
		}
		if (showSumT7) {
			dataSets.add(activity.chartDataSet = activity.sumTypeThreeDataSet);
		}
		if (showSumT4) {
			dataSets.add(activity.chartDataSet = activity.sumTypeFourDataSet);
		}
		if (showSumT5) {
			dataSets.add(activity.chartDataSet = activity.sumTypeFiveDataSet);
		}
		if (showSumT6) {
			dataSets.add(activity.chartDataSet = activity.sumTypeSixDataSet);
		}
		if (showSpeed) {
			dataSets.add(activity.chartDataSet = activity.maxSpeedDataSet);
		}
		// chartDataSet is not reset at the start of this method, so a set kept from an earlier run
		// also passes this check when no flag is on now; when it is null the chart keeps its
		// previous data.
		if (activity.chartDataSet != null) {
			LineData data = new LineData(dataSets);
			activity.chart.setData(data);
			activity.chart.invalidate();
		}

		activity = loader.activity;
		// The cell whose id equals this view's id becomes the selected one; if no id matches,
		// every cell is cleared.
		selectedView = loader.animationHelper;

		FlowLayout chart_cells_group = activity
				.findViewById(R.id.routeAnimation_chart_cells_group);

		// Both colors are looked up once, before the loop over the cells.
		int transparent = ContextCompat.getColor(activity, R.color.transparent);
		int selected = ContextCompat.getColor(activity,
				R.color.routeAnimation_chart_cell_selected);

		// Highlight the selected cell and clear all others
		for (int i = 0; i < chart_cells_group.getChildCount(); i++) {
			// Each child must be a RelativeLayout whose background is a LayerDrawable with a
			// GradientDrawable layer under this id; otherwise a cast throws ClassCastException or
			// frame2 is null.
			RelativeLayout cell = (RelativeLayout) chart_cells_group
					.getChildAt(i);
			LayerDrawable cellLayers = (LayerDrawable) cell.getBackground();
			GradientDrawable frame2 = (GradientDrawable) cellLayers
					.findDrawableByLayerId(R.id.routeAnimation_cell_frame2);
			if (cell.getId() == selectedView.getId()) {
				frame2.setColor(selected);
				// The tag stores the selection state on the cell itself: with three cells and the
				// second one selected, the tags end as 0, 1, 0.
				cell.setTag(1);
				activity.applyChartCellColor(true, cell);
			} else {
				frame2.setColor(transparent);
				cell.setTag(0);
				activity.applyChartCellColor(false, cell);
			}
		}

		// Moves the chart cursor to the current seek bar position after the chart changes.
		activity.updateChartCursor(activity.seekBar.getProgress());
	}
}
