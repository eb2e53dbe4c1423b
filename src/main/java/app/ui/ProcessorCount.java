/*
 * Reads the JVM's available processor count once, at class initialization.
 */
package app.ui;

public final class ProcessorCount {
public static final int
PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
}
