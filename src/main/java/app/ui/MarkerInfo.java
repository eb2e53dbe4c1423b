/*
 * Declares two marker operations: resetting a name and reporting an integer status code.
 */
package app.ui;

public interface MarkerInfo   {
    void resetName();
    int getStatusCode();
}
