/*
 * Watches the music stream volume and tells a listener when it crosses zero. The baseline is read
 * at construction. onChange compares the live volume with the last recorded one and reports only
 * changes into or out of 0, so a change from 3 to 5 reports nothing.
 */
package com.brirevo.core.vast;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.brirevo.core.util.VMLog;

public class VolumeObserver extends ContentObserver {
    private VolumeListener listener;
    private int lastVolume;
    private AudioManager audioManager;
    private Context context;
    private static final String TAG = VolumeObserver.class.getName();

    public VolumeObserver(Context context, Handler handler, VolumeListener l) {
        // onChange is delivered on this Handler's thread.
        super(handler);
        listener = l;
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Locks on the Context, so observers that share the same Context object run onChange one
        // at a time.
        synchronized (context) {
            try {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Moving from 0 to 4 reports unmuted and records 4. Moving from 4 to 7 reports
                // nothing and keeps 4, since the recorded value changes only on a crossing.
                if (lastVolume == 0 && currentVolume > 0) {
                    lastVolume = currentVolume;
                    if (listener != null) {
                        listener.onUnmuted();
                    }
                } else if (lastVolume > 0 && currentVolume == 0) {
                    lastVolume = currentVolume;
                    if (listener != null) {
                        listener.onMuted();
                    }
                }
            } catch (Exception exception) {
                VMLog.e(exception.getMessage(), exception);
            }
        }
    }

    /**
     * Reads the live volume rather than the recorded value, so it is correct even before any
     * onChange has run.
     */
    public boolean isMuted() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume == 0;
    }

    public interface VolumeListener {
        void onMuted();

        void onUnmuted();
    }
}
