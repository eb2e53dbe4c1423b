/*
 * Mutable bean pairing a vehicle's e-Toll and SENT registration details with two send flags;
 * callers set the display name, registration number and both flags through setters, then read them
 * back alongside the stored identifiers.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.model.sentEtoll.EtollSentRegistrationStatus;

public class EtollSentRecord {
    // Display-only values, left out of serialization
    private transient String regNo;
    private transient String name;
    /**
     * Boxed Booleans, so a flag never set reads as null rather than false; unboxing the result of
     * getSend2SENT or getSend2EToll directly would then throw a NullPointerException.
     */
    private Boolean send2SENT;
    private Boolean send2EToll;

    private String eTollSentGeoLocatorPIN;
    private String etollSentGeoLocatorNumber;
    /**
     * Typed as the model's status enum rather than a string, so only its declared constants fit.
     */
    private EtollSentRegistrationStatus.StatusEnum etollSentRegistrationStatus;
    private Long eTollSentRegistrationDate;
    private String serialNo;
    private Long eTollFrom;
    private Long eTollTo;
    private String sentId;
    private String id;
    private String vehicleId;
    private String hardwareId;
    private Long sendFrom;
    private Long sendTo;

    public String getRegNo() {
        return regNo;
    }

    public Boolean getSend2EToll() {
        return send2EToll;
    }

    public Boolean getSend2SENT() {
        return send2SENT;
    }

    public String getName() {
        return name;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public String getEtollSentGeoLocatorNumber() {
        return etollSentGeoLocatorNumber;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSend2SENT(Boolean send2SENT) {
        this.send2SENT = send2SENT;
    }

    public void setSend2EToll(Boolean send2EToll) {
        this.send2EToll = send2EToll;
    }
}
