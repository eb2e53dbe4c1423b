/*
 * Holds one download flag; volatile makes a write from one thread visible to threads that read it.
 */
package app.ui;

public class DownloadState {
    public volatile boolean isDownloading;
}
