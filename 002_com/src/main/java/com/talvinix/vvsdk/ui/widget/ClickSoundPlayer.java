/*
 * Plays a short click sound from a raw resource through SoundPool, at 30% volume, and only when
 * the ringer is in normal mode. The sound can be preloaded with loadSound; otherwise the first
 * playClickSound loads it. Silent and vibrate modes only log. Every failure is caught and printed.
 */
package com.talvinix.vvsdk.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;

public class ClickSoundPlayer {
    private SoundPool soundPool;
    private Integer soundId;

    {
        // Up to 5 streams at once on the music stream. The last argument is the sample-rate
        // quality, 0 being the default.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    public void loadSound() {
        try {
            soundId = soundPool.load(ActivityTracker.getApplication(), ResourceUtil.getRawId("ml_click_close"), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playClickSound() {
        try {
            // SoundPool loads asynchronously, so when the sound is loaded here, the play call just
            // below may be silent on this first click. Calling loadSound early avoids that.
            if (soundId == null) {
                soundId = soundPool.load(ActivityTracker.getApplication(), ResourceUtil.getRawId("ml_click_close"), 1);
            }
            AudioManager audioManager = (AudioManager) ActivityTracker.getApplication().getSystemService(Context.AUDIO_SERVICE);
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    Logger.error("Ringer: RINGER_MODE_SILENT");
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    Logger.error("Ringer: RINGER_MODE_VIBRATE");
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Logger.error("Ringer: RINGER_MODE_NORMAL");
                    // Left and right volume are 0.3, priority 0, no loop (0) and normal rate (1).
                    soundPool.play(soundId, 0.3f, 0.3f, 0, 0, 1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
