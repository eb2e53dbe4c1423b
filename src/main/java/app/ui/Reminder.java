/*
 * A read-only holder; active is false, message is null and delaySeconds is 0 until filled.
 */
package app.ui;

/**
 * The payment reminder of the licence info (whoweare): shown when active, after delaySeconds.
 */
public class Reminder {
    private boolean active;
    private String message;
    private long delaySeconds;

    public boolean isActive() {
        return active;
    }

    public String getMessage() {
        return message;
    }

    public long getDelaySeconds() {
        return delaySeconds;
    }
}
