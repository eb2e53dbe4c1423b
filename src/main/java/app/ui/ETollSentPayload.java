/*
 * Exposes deviceId and sentInfo through getters only; nothing in the class assigns them.
 */
package app.ui;

/**
 * Push about a vehicle's e-TOLL/SENT settings changed on another device.
 */
public class ETollSentPayload {
    private String deviceId;
    private EtollSentRecord sentInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public EtollSentRecord getSentInfo() {
        return sentInfo;
    }
}
