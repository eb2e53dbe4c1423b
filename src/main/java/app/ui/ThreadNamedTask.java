/*
 * Runnable that runs execute under a thread name built with String.format from the constructor's
 * pattern and arguments, then restores the previous name even if execute throws.
 */
package app.ui;

abstract public class ThreadNamedTask implements Runnable {
    public final String threadName;

    public ThreadNamedTask( final String finalName, final Object... values ) {
        threadName = String.format( finalName, values );
    }

    abstract public void execute();

    @Override public final void run() {
        final String oldThreadName = Thread.currentThread().getName();
        Thread.currentThread().setName( threadName );
        try {   execute();
        } finally { Thread.currentThread().setName( oldThreadName );
        }
    }
}
