/*
 * Keeps per-vehicle marker state as plain mutable fields, with no logic or validation in any
 * method. Seven fields are filled by the constructor. Every other field stays at its Java default
 * of null, 0 or false until its setter runs, so callers must populate them before reading. Getters
 * hand back fields exactly as stored.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;

import java.util.List;

/**
 * Класс, который хранит всю информацию о маркере объекта.
 *
 */
public class VehicleMarker {

    /**
     * Final and without a setter, so a marker's id is fixed for its lifetime.
     */
    private final String id;
    private int color;
    /**
     * Not final, but no setter exists, so only the constructor decides it.
     */
    private boolean hasTachograph;
    /**
     * The four day counters (standby, driving, work, rest) start at 0 and change only through
     * their setters; nothing here sums or checks them.
     */
    private int dayStandBy;
    private int dayDriving;
    private int dayWork;
    private String driver1Name;
    private String driver2Name;
    private String accountId;
    private String name;
    private String objectType;
    private String iconId;
    /**
     * Null until setTags runs; the list is kept by reference, so later changes made through the
     * caller's list show up here too.
     */
    private List<String> tags;
    /**
     * Seeded by the constructor and replaced wholesale by setMessageCounter; no method here
     * increments it.
     */
    private int messageCounter;
    private int dayRest;
    private int startWorkingDay;
    /**
     * Final, so unlike color or name it cannot be changed after construction; a new instance is
     * needed.
     */
    private final boolean isPositionCorrect;
    private boolean isTachoDeatilsClicked;
    /**
     * Login flags are independent of the driver name fields; setting a name does not change them.
     */
    private boolean driver1LoggedIn;
    private boolean driver2LoggedIn;
    /**
     * Null until setClassification runs, so getClassification can return null.
     */
    private CarMarker_helper.Classification classification;

    /**
     * Parameter order puts objectType before color; driver, account, icon, tag, day and
     * classification fields are left at defaults.
     */
    public VehicleMarker(String id, String name, String objectType,int color, int messageCounter, boolean isPositionCorrect, boolean hasTachograph) {
        this.id = id;
        this.name = name;
        this.objectType = objectType;
        this.color = color;
        this.messageCounter = messageCounter;
        this.isPositionCorrect = isPositionCorrect;
        this.hasTachograph = hasTachograph;
    }

    public int getColor() {
        return color;
    }

    public void setStartWorkingDay(int startWorkingDay) {
        this.startWorkingDay = startWorkingDay;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public boolean isPositionCorrect() {
        return isPositionCorrect;
    }

    public void setDriver1Name(String driver) {
        this.driver1Name = driver;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getStartWorkingDay() {
        return startWorkingDay;
    }

    public boolean isTachoDeatilsClicked() {
        return isTachoDeatilsClicked;
    }

    public void setDayWork(int dayWork) {
        this.dayWork = dayWork;
    }

    public int getDayDriving() {
        return dayDriving;
    }

    public void setDayRest(int dayRest) {
        this.dayRest = dayRest;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDriver1LoggedIn(boolean driver1LoggedIn) {
        this.driver1LoggedIn = driver1LoggedIn;
    }

    public int getMessageCounter() {
        return messageCounter;
    }

    public int getDayRest() {
        return dayRest;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public CarMarker_helper.Classification getClassification() {
        return classification;
    }

    public void setMessageCounter(int messageCounter) {
        this.messageCounter = messageCounter;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDriver1Name() {
        return driver1Name;
    }

    public boolean isDriver2LoggedIn() {
        return driver2LoggedIn;
    }

    /**
     * Returns the stored list itself, or null if setTags was never called.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * The only writer of the tachograph-details flag, which otherwise stays false.
     */
    public void setIsTachoDeatilsClicked(boolean tachoDeatilsClicked) {
        this.isTachoDeatilsClicked = tachoDeatilsClicked;
    }

    public boolean hasTachograph() {
        return hasTachograph;
    }

    public void setDriver2Name(String driver2Name) {
        this.driver2Name = driver2Name;
    }

    public void setDayDriving(int dayDriving) {
        this.dayDriving = dayDriving;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getDayStandBy() {
        return dayStandBy;
    }

    public int getDayWork() {
        return dayWork;
    }

    public String getName() {
        return name;
    }

    public boolean isDriver1LoggedIn() {
        return driver1LoggedIn;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setDriver2LoggedIn(boolean driver2LoggedIn) {
        this.driver2LoggedIn = driver2LoggedIn;
    }

    public void setDayStandBy(int dayStandBy) {
        this.dayStandBy = dayStandBy;
    }

    public String getIconId() {
        return iconId;
    }

    public void setClassification(CarMarker_helper.Classification classification) {
        this.classification = classification;
    }

    public String getDriver2Name() {
        return driver2Name;
    }
}
