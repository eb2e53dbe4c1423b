package valvirel;

public final class MessagesScrollTask implements Runnable {
    public final int mode;
    public final MessagesScreen listView;

    public MessagesScrollTask(MessagesScreen listView, int i) {
        this.mode = i;
        this.listView = listView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Modes 0 and 1 scroll with animation. Any other mode jumps with setSelection and no
        // animation.
        switch (this.mode) {
            case 0: {
                MessagesScreen screen = this.listView;

                /**
                 * Auto scrolling
                 * */

                screen.messagesList.smoothScrollToPosition(9999999);
                return;
            }
            case 1: {
                MessagesScreen screen = this.listView;
                screen.messagesList.smoothScrollToPosition(9999999);
                return;
            }
            default: {
                MessagesScreen screen = this.listView;
                screen.messagesList.setSelection(99999999);
                return;
            }
        }
    }
}
