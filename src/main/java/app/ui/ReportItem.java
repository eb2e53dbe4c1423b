/*
 * Mutable holder for one row of the daily report: a day stamp, where and when driving began and
 * ended, counter readings, the distance, and the place names for the two ends. It has plain
 * getters and setters only. Whatever fills the row writes through the setters, and the address
 * lookup later overwrites the two names.
 */
package app.ui;

import com.google.android.gms.maps.model.LatLng;

/**
 * One day of the daily report (GET mobile/exploitation/daily). Times are in seconds; a null value
 * is shown as a dash. The place names start as the "determining address" text and are replaced
 * when the lookup answers.
 */
public class ReportItem {
    private int date;
    private LatLng startLocation;
    private LatLng finishLocation;
    /**
     * The boxed Integer and Double fields may hold null, which the int date and the boolean flag
     * cannot, so readers must check before unboxing, since unboxing null throws
     * NullPointerException.
     */
    private Integer startTime;
    private Integer finishTime;
    private Double odometer;
    private Double fuelCounter;
    private Double distance;
    private String geoStart;
    private String geoFinish;
    private boolean processed;

    public int getDate() { return date; }
    public void setDate(int date) { this.date = date; }
    public LatLng getStartLocation() { return startLocation; }
    public void setStartLocation(LatLng startLocation) { this.startLocation = startLocation; }
    public LatLng getFinishLocation() { return finishLocation; }
    public void setFinishLocation(LatLng finishLocation) { this.finishLocation = finishLocation; }
    public Integer getStartTime() { return startTime; }
    public void setStartTime(Integer startTime) { this.startTime = startTime; }
    public Integer getFinishTime() { return finishTime; }
    public void setFinishTime(Integer finishTime) { this.finishTime = finishTime; }
    public Double getOdometer() { return odometer; }
    public void setOdometer(Double odometer) { this.odometer = odometer; }
    public Double getFuelCounter() { return fuelCounter; }
    public void setFuelCounter(Double fuelCounter) { this.fuelCounter = fuelCounter; }
    public Double getDistance() { return distance; }
    public void setDistance(Double distance) { this.distance = distance; }
    /**
     * The name getters end in Name while the setters do not, but both spellings address the same
     * two fields.
     */
    public String getGeoStartName() { return geoStart; }
    public void setGeoStart(String geoStart) { this.geoStart = geoStart; }
    public String getGeoFinishName() { return geoFinish; }
    public void setGeoFinish(String geoFinish) { this.geoFinish = geoFinish; }
    public boolean isProcessed() { return processed; }
    public void setProcessed(boolean processed) { this.processed = processed; }
}
