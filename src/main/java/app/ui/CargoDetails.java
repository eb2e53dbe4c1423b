/*
 * Data holder for one cargo: name, amount and unit, dimensions with a size unit, the isADR flag, a
 * temperature alarm with limits and tolerance, a sub-customer and attachments. Only attachments,
 * description and the arrival window have getters.
 */
package app.ui;

import java.util.List;

public class CargoDetails {

    private List<Attachment> attachments;

    private String cargoName;

    private String description;

    /**
     * Boxed types let each value be null when unset, so callers of the getters must check for null
     * before unboxing.
     */
    private Long arrivalTimeTo;
    private Long arrivalTimeFrom;
    private Double cargoAmmount;

    private String cargoUnit;

    private Double length;
    private Double width;
    private Double height;

    private String sizeUnit;

    private Boolean isADR;

    private Boolean temperatureAlarm;

    private Double minTemperature;
    private Double maxTemperature;

    private Long tolerance;

    private String subCustomerName;
    private String subCustomerId;

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getDescription() {
        return description;
    }
    public Long getArrivalTimeTo()
    {
        return arrivalTimeTo;
    }
    public Long getArrivalTimeFrom()
    {
        return arrivalTimeFrom;
    }
}
