/*
 * Holds the data for one order stage (identifiers, timing, status, progress and related records)
 * behind getters and a few setters. The vehicle and driver objects are transient, so serialization
 * skips them and they can be attached afterwards through setVehicle and setDriver. The
 * realTimeFrom and realTimeTo window is the only other state that can be written.
 */
package com.renrovel.mobile_terminal_4.model.reports.orders;

import androidx.annotation.Nullable;

import valvirel.Vehicle;
import app.ui.CountryInfo2;
import app.ui.TripRecord;
import app.ui.OrderInformation;
import app.ui.Track;
import app.ui.TaskLog;

import java.util.List;

public class RouteAnimationApi {

    @Nullable
    private CountryInfo2 address;
    private String stageId;
    private String name;
    private Long created;
    private Long duration;
    private Long realTimeFrom;
    private Long realTimeTo;
    private List<String> referenceNumbers;
    private String actionTypeId;
    private String categoryId;
    private Long startTimeStage;
    private Long endTimeStage;
    private String orderId;
    private String senderId;
    @Nullable
    private String vehicleId;
    @Nullable
    private String driverId;
    private String mobileDeviceId;
    /**
     * Because this field is transient, it is left out of serialization and stays null after
     * deserialization until setVehicle supplies it.
     */
    @Nullable
    private transient Vehicle vehicle; // Vehicle attached to order
    /**
     * Also transient; it is restored only through setDriver.
     */
    @Nullable
    private transient Track driver; // Driver attached to order
    @Nullable
    private OrderStatus.Status status; // Current status of order
    private String routeId;
    @Nullable
    private TaskLog taskLog;
    private String orderNo; // Number of order
    @Nullable
    private TripRecord driverInformations;
    private OrderTaskProgressStatus.ProgressStatus progressStatus;
    private Boolean isTransitional;
    private Boolean anomaly;
    private Boolean isRefueling;
    private OrderInformation information;


    @Nullable
    public Track getDriver() {
        return driver;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getDriverId() {
        return driverId;
    }

    @Nullable
    public Vehicle getVehicle() {
        return vehicle;
    }

    @Nullable
    public TaskLog getTaskLog() {
        return taskLog;
    }

    @Nullable
    public TripRecord getDriverInformations() {
        return driverInformations;
    }

    @Nullable
    public CountryInfo2 getAddress() {
        return address;
    }

    @Nullable
    public OrderStatus.Status getStatus() {
        return status;
    }

    /**
     * A boxed Long that is null when unset, so unboxing it into a long without a check throws.
     */
    public Long getRealTimeFrom() {
        return realTimeFrom;
    }

    public void setRealTimeTo(Long realTimeTo) {
        this.realTimeTo = realTimeTo;
    }

    public void setDriver(@Nullable Track driver) {
        this.driver = driver;
    }

    public void setVehicle(@Nullable Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public String getActionTypeId() {
        return actionTypeId;
    }

    public OrderInformation getInformation() {
        return information;
    }

    public OrderTaskProgressStatus.ProgressStatus getProgressStatus() {
        return progressStatus;
    }

    /**
     * A boxed Boolean that is null when unset; testing it with Boolean.TRUE.equals avoids a
     * NullPointerException on unboxing.
     */
    public Boolean getIsTransitional() {
        return isTransitional;
    }

    public void setRealTimeFrom(Long realTimeFrom) {
        this.realTimeFrom = realTimeFrom;
    }

    /**
     * Returns the stored list itself, so changes the caller makes also change this object.
     */
    public List<String> getReferenceNumbers() {
        return referenceNumbers;
    }

    @Nullable
    public Long getRealTimeTo() {
        return realTimeTo;
    }
}
