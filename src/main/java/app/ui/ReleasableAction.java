/*
 * Defines an executable action; Once throws IllegalStateException from execute once its volatile
 * released flag is set, and otherwise does nothing.
 */
package app.ui;

public abstract class ReleasableAction {

    public ReleasableAction(Callback callback) {
    }

    public abstract void execute();

    public static class Once extends ReleasableAction {
        public volatile boolean released;

        public Once() {
            super(null);
        }

        @Override
        public void execute() {
            if(this.released)
                throw new IllegalStateException("Already released");

        }
    }
}
