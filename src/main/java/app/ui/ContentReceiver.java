/*
 * One callback that takes a ContentPayload and returns a ContentPayload.
 */
package app.ui;

public interface ContentReceiver {

	ContentPayload onReceiveContent(ContentPayload payload);

}
