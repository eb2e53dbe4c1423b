/*
 * Runnable that moves ChatListFragment's messages list toward a very large item position. Modes 0
 * and 1 animate the scroll, and any other mode sets the selection directly without animation.
 */
package valvirel;

public final class MessagesScrollTask implements Runnable {
    public final int mode;
    public final ChatListFragment listView;

    public MessagesScrollTask(ChatListFragment listView, int i) {
        this.mode = i;
        this.listView = listView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                ChatListFragment screen = this.listView;

                /**
                 * Auto scrolling
                 * */

                screen.messagesList.smoothScrollToPosition(9999999);
                return;
            }
            case 1: {
                ChatListFragment screen = this.listView;
                screen.messagesList.smoothScrollToPosition(9999999);
                return;
            }
            default: {
                ChatListFragment screen = this.listView;
                // Unlike the smooth scroll in the other branches, this changes position in one
                // step, so running it gives an immediate jump.
                screen.messagesList.setSelection(99999999);
                return;
            }
        }
    }
}
