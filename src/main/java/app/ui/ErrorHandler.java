package app.ui;

public interface ErrorHandler extends Handle {
    /**
     * Returns a boolean handled flag.
     */
    boolean handleError(Throwable th);
}
