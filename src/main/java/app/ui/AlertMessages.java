/*
 * Holds one public static mutable string field whose value matches its name.
 */
package app.ui;

public class AlertMessages {

    public static String TEMPERATURE_LEVEL_EXCEDEED = "TEMPERATURE_LEVEL_EXCEDEED";

    public AlertMessages() {
    }
}
