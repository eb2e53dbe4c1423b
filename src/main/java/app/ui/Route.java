/*
 * Holds a route's identity and option flags; only the stage flag, name and id have getters.
 */
package app.ui;

import java.util.List;

public class Route {
    private String alternativeName;
    private String customerId;
    /**
     * Boxed Boolean flags can be null when unset. The primitive isStage and timeEvidenceEnable
     * default to false instead.
     */
    private Boolean driveTo;
    private Boolean driverCard;
    private Boolean forceEndDriverCard;
    private List<Object> groups;
    private String id;
    private boolean isStage;
    private String name;
    private Boolean otherSystemsEnable;
    private Boolean ownDriverCardName;
    private Boolean readStage;
    private Boolean start;
    private Boolean startAutomatically;
    private Boolean startAutomaticallyOnLogin;
    private boolean timeEvidenceEnable;
    private Boolean wait;

    public boolean isStage() {
        return isStage;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
