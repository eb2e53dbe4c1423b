/*
 * Finds which radar-chart data set lies nearest to a touch at one category index. For that index
 * it rebuilds the shared animationCache with one candidate per data set, placed around the chart
 * center. It then picks the candidate whose y is closest to the touch's scaled distance from the
 * center.
 */
package app.ui;

import java.util.List;
import java.util.Objects;

public class RadarHighlighter extends ChartHighlighterBase<RadarData> {

    public RadarHighlighter(RadarData chart) {
        super(chart);
    }

    @Override
    public ChartEntry getClosestHighlight(int index, float x, float y) {

        // The cache is reused across calls, so clearing it first keeps only this index's
        // candidates.
        animationCache.clear();

        Objects.requireNonNull(events.getAnimator());
        Objects.requireNonNull(events.getAnimator());


        float sliceAngle = events.getSliceAngle();
        float factor = events.getFactor();

        ChartParams pOut = ChartParams.of(0, 0);
        for (int i = 0; i < events.getData().getDataSetCount(); i++) {
            ChartDataSet2 dataSet = events.getData().getDataSet(i);

            AbstractFloatValue e = dataSet.getEntry(index);

            // Radius is the value above the chart minimum times factor: value 50, minimum 10,
            // factor 2 gives 80.
            float p = (e.getValue() - events.getYChartMin()) * factor * 1.0F;
            float angle = events.getRotationAngle() + sliceAngle * index * 1.0F;

            ChartUtils.getPosition(events.getCenterOffsets(), p, angle, pOut);

            ChartEntry highlight = new ChartEntry(index, e.getValue(), pOut.x, pOut.y, i, dataSet.getColor());
            animationCache.add(highlight);
        }

        List<ChartEntry> highlights = animationCache;
        // Dividing by factor converts the pixel distance from the center back into the scale that
        // factor multiplied into.
        float xeventYVals = events.distanceToCenter(x, y) / events.getFactor();

        ChartEntry closest = null;

        float distance = Float.MAX_VALUE;
        float dist;

        // The strict less-than keeps the earlier data set on ties, and no data sets leaves closest
        // null.
        for (int i = 0; i < highlights.size(); i++) {
            ChartEntry high = highlights.get(i);
            dist = Math.abs(high.y - xeventYVals);
            if (dist < distance) {
                closest = high;
                distance = dist;
            }
        }

        return closest;
    }

}
