package app.ui;

/**
 * Maps a chart entry to its RouteItem's row, using animationCache truncated to int as the index.
 */
public class ReportItemMapper extends LineData<RouteItem> {

    @Override
    public RowModel createRow(ChartEntry chartEntry) {
        RouteItem routeItem = getItem(chartEntry.itemId);
        return routeItem.getRow((int)chartEntry.animationCache);
    }
}
