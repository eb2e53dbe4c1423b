/*
 * Carries one order for the reports screens: identifiers, status, timestamps, route settings,
 * stages, freight and the ids of the current driver, trailer and vehicle. Many fields have only
 * getters, with no setter or constructor in this class. A second group is marked transient and
 * filled through setters: display strings, search strings and the driver, trailer and vehicle
 * objects. The transient modifier keeps that group out of Java serialization and out of any
 * serializer that honours it. Two getters replace null with a default, while the other accessors
 * pass values through unchanged.
 */
package com.renrovel.mobile_terminal_4.model.reports.orders;

import valvirel.Vehicle;
import app.ui.Track;
import app.ui.Amount;
import app.ui.RouteOptions;

import java.util.List;

/**
 * Данные по заказу
 */

public class ReportOrder {

    private String id;
    private String orderNo;
    private String name;
    private String authorId;
    private String categoryId;
    private String subCustomerId;
    private OrderStatus.Status status;
    private Long created;
    private Long startDate;
    private String routeId;
    private RouteOptions routeSettings;
    /**
     * Field initialisers run in declaration order, so stagesNumber below is also set from
     * completedStages. With completedStages = 0, stagesNumber starts as 0 as well, not null.
     */
    private Integer completedStages=0;
    private Integer stagesNumber = completedStages;
    private Amount freight;
    /**
     * Display text kept next to the Amount in freight. setFreightStr is its only writer, so it
     * stays null until a caller formats and sets it.
     */
    private transient String freightStr;
    private transient String routeIncomeStr;
    /**
     * The Normal and Small search strings are separate fields, each with its own setter. Nothing
     * here derives one from the other.
     */
    private transient String searchStringAllNormal;
    private transient String searchStringAllSmall;
    private Integer uniqDriversCount;
    private String currentDriverId;
    private String currentTrailerId;
    private String currentVehicleId;
    /**
     * These objects are set independently of the currentDriverId, currentTrailerId and
     * currentVehicleId strings. Nothing in this class keeps the objects and the ids consistent.
     */
    private transient Track driver;
    private transient Vehicle trailer;
    private transient Vehicle vehicle;
    private List<RouteAnimationApi> stages;
    private Long eta;
    private Boolean anomaly;
    private AssignOrdersToEnum assignedTo;
    /**
     * Boxed Long values that may be null. They have no setters here, and realTimeFromStr and
     * realTimeToStr are separate strings that callers set.
     */
    private Long realTimeFrom;
    private Long realTimeTo;
    private String foreignOrderId;
    private transient String plannedTimeFromStr;     //Планируемое время прибытия на погрузку
    private transient String dateRangePlannedStr;
    private transient String dateRangeRealStr;
    private transient String realTimeFromStr;
    private transient String realTimeToStr;
    private transient String orderNameNo;




    public String getCurrentDriverId() {
        return currentDriverId;
    }

    public void setSearchStringAllNormal(String searchStringAllNormal) {
        this.searchStringAllNormal = searchStringAllNormal;
    }

    public void setRouteIncomeStr(String routeIncomeStr) {
        this.routeIncomeStr = routeIncomeStr;
    }

    public RouteOptions getRouteSettings() {
        return routeSettings;
    }

    public void setDriver(Track driver) {
        this.driver = driver;
    }

    public void setTrailer(Vehicle trailer) {
        this.trailer = trailer;
    }

    public String getPlannedTimeFromStr() {
        return plannedTimeFromStr;
    }

    public String getSearchStringAllNormal() {
        return searchStringAllNormal;
    }

    public void setDateRangePlannedStr(String dateRangePlannedStr) {
        this.dateRangePlannedStr = dateRangePlannedStr;
    }

    public String getCurrentTrailerId() {
        return currentTrailerId;
    }

    public Vehicle getTrailer() {
        return trailer;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getSearchStringAllSmall() {
        return searchStringAllSmall;
    }

    public void setDateRangeRealStr(String dateRangeRealStr) {
        this.dateRangeRealStr = dateRangeRealStr;
    }

    public String getName() {
        return name;
    }

    public String getCurrentVehicleId() {
        return currentVehicleId;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getCreated() {
        return created;
    }

    public void setRealTimeFromStr(String realTimeFromStr) {
        this.realTimeFromStr = realTimeFromStr;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public String getId() {
        return id;
    }

    public void setRealTimeToStr(String realTimeToStr) {
        this.realTimeToStr = realTimeToStr;
    }

    public Track getDriver() {
        return driver;
    }

    public Long getRealTimeTo() {
        return realTimeTo;
    }

    public Long getRealTimeFrom() {
        return realTimeFrom;
    }

    public void setSearchStringAllSmall(String searchStringAllSmall) {
        this.searchStringAllSmall = searchStringAllSmall;
    }

    public String getRouteIncomeStr() {
        return routeIncomeStr;
    }

    public void setOrderNameNo(String orderNameNo) {
        this.orderNameNo = orderNameNo;
    }

    public OrderStatus.Status getStatus() {
        return status;
    }

    public Boolean getAnomaly() {
        // Maps a missing anomaly flag to false, so this getter never returns null even though its
        // type is Boolean.
        return anomaly == null ? false :  anomaly;
    }

    public String getDateRangePlannedStr() {
        // Stores the empty-string default back into the field, so later calls return the same
        // value without a null check. getDateRangeRealStr and the other string getters do not do
        // this and can still return null.
        if (dateRangePlannedStr == null)
            dateRangePlannedStr = "";
        return dateRangePlannedStr;
    }

    public String getDateRangeRealStr() {
        return dateRangeRealStr;
    }

    public String getOrderNameNo() {
        return orderNameNo;
    }

    public String getRealTimeFromStr() {
        return realTimeFromStr;
    }

    public void setPlannedTimeFromStr(String plannedTimeFromStr) {
        this.plannedTimeFromStr = plannedTimeFromStr;
    }

    public void setFreightStr(String freightStr) {
        this.freightStr = freightStr;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public String getFreightStr() {
        return freightStr;
    }

    public List<RouteAnimationApi> getStages() {
        return stages;
    }

    public Amount getFreight() {
        return freight;
    }

}
