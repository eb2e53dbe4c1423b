/*
 * Marks the given alert holder enabled once SoundPool reports a sample load, whatever the sample
 * id or status.
 */
package app.ui;

import android.media.SoundPool;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final NotificationAlert holder;

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        holder.enabled = true;
    }

    public SoundLoadListener(NotificationAlert holder) {
        this.holder = holder;
    }
}
