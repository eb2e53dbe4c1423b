/*
 * Holds a sync message's method, data type, id and raw JSON payload; only the id has a getter.
 */
package app.ui;

import com.google.gson.JsonElement;

public class SyncMessage {

    private String method;
    private String dataType;
    private String objectId;
    private JsonElement object;

    public SyncMessage() {
    }

    public String getObjectId() {
        return objectId;
    }
}
