/*
 * Declares callbacks for the start and the end of an operation.
 */
package app.ui;

@Deprecated
public interface LegacyListener {
void onStarted();
void onFinished();
}
