/*
 * Read-only holder of a suggested delay, a description and a continue flag; boxed fields allow
 * each to be null.
 */
package app.ui;

public class BreakdownInfo {

    private Long suggestedDelay;

    private String description;

    private Boolean canContinue;

    public Long getSuggestedDelay() {
        return suggestedDelay;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getCanContinue() {
        return canContinue;
    }
}
