/* Stand-in for CircleProgressView's TextMode (at.grabner.circleprogress, not served here). */
package at.grabner.circleprogress;

/**
 * Only PERCENT here; the library's enum also has TEXT and VALUE.
 */
public enum TextMode { PERCENT }
