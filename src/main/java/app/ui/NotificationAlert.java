/*
 * Plays a short alert sound, and sometimes a vibration pattern, through one shared instance. The
 * instance is built the first time the holder is read. Building it prepares an alarm-usage sound
 * pool and loads one notification sound under key 0. Nothing plays until a caller sets enabled to
 * true. After that, each playAlert call reads the current volume and interruption state, may
 * vibrate, then plays the sound.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.SparseIntArray;

import com.renrovel.mobile_terminal_4.MobileTerminalApp;

import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

public class NotificationAlert {

    public final AudioManager audioManager;
    public final SoundPool soundPool;
    /**
     * Starts false, so alerts stay silent until a caller turns them on.
     */
    public boolean enabled;
    /**
     * Maps caller alert ids to loaded sound ids; only key 0 is filled.
     */
    public final SparseIntArray soundIds;

    /**
     * Class initialization of this holder builds the instance once, on first access.
     */
    public static class InstanceHolder {
        public static final NotificationAlert instance = new NotificationAlert();
    }

    private NotificationAlert() {

        final AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build();

        // With one stream, at most one alert sound plays at a time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build();

        audioManager = (AudioManager)MobileTerminalApp.appContext.getSystemService(Context.AUDIO_SERVICE);
        soundIds = new SparseIntArray();
        soundIds.put(0, soundPool.load(MobileTerminalApp.appContext, R.raw.msg_notification, 1));
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));

        Objects.toString(audioManager);
        soundIds.toString();
        soundPool.toString();
    }

    public void playAlert(final int id) {
        if (enabled && soundPool != null) {

            int amplitude = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

            // For example, a system level of 5 out of 7 gives about 0.71; a zero maximum falls
            // back to half volume.
            float volume = (maxVolume != 0) ? (float) amplitude / maxVolume : 0.5f;

            // In normal ringer mode vibrate only while Do Not Disturb is active
            boolean vibrate = true;
            // In silent or vibrate ringer mode this block is skipped, so vibrate stays true.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

                if (Build.VERSION.SDK_INT >= 23) {
                    NotificationManager notificationManager = (NotificationManager) MobileTerminalApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager == null
                            || notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL) {
                        vibrate = false;
                    }
                } else {
                    // Before API 23 the global zen_mode setting is read instead, and 0 or a
                    // missing setting counts as Do Not Disturb off.
                    try {
                        if (Settings.Global.getInt(MobileTerminalApp.appContext.getContentResolver(), "zen_mode") == 0) {
                            vibrate = false;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        vibrate = false;
                    }
                }
            }

            if (vibrate) {

                Vibrator vibrator = (Vibrator) MobileTerminalApp.appContext.getSystemService(Context.VIBRATOR_SERVICE);


                if (vibrator != null && vibrator.hasVibrator()) {

                    // Alternating off and on durations in milliseconds, starting with an off
                    // delay; -1 below plays the pattern once.
                    long[] pattern = {50, 50, 50, 50, 50, 50, 50, 550, 300, 300, 100, 200, 50, 50, 50, 50, 50, 50, 50, 250};

                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                    } else {
                        vibrator.vibrate(pattern, -1);
                    }
                }
            }

            // The sound plays whether or not vibration ran; an id with no entry maps to 0, which
            // matches no loaded sound.
            soundPool.play(soundIds.get(id), volume, volume, 1, 0 , 1.0f);
        }
    }
}
