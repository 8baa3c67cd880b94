/*
 * Plays a short click sound from a raw resource through a SoundPool, loading it once and reusing
 * the returned sound id. Playback happens only when the ringer is in normal mode, and every
 * failure is printed and swallowed.
 */
package com.talvinix.vvsdk.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;

public class ClickSoundPlayer {

    /**
     * Allows up to 5 simultaneous streams on the music stream; the last argument is the quality
     * value.
     */
    private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    /**
     * Null until a load succeeds, which is how playClickSound knows it still has to load the
     * sound.
     */
    private Integer soundId;


    public void loadSound() {
        try {
            soundId = soundPool.load(ActivityTracker.getApplication(),
                    ResourceUtil.getRawId("ml_click_close"), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playClickSound() {
        try {
            // Loads here when loadSound was never called or threw before storing an id.
            if (null == soundId) {
                soundId = soundPool.load(ActivityTracker.getApplication(),
                        ResourceUtil.getRawId("ml_click_close"), 1);
            }

            AudioManager manager = (AudioManager) ActivityTracker.getApplication().getSystemService(Context.AUDIO_SERVICE);
            // Vibrate and silent modes only log, so the sound follows the ringer setting and not
            // just the media volume.
            switch (manager.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    Logger.error("Ringer: RINGER_MODE_VIBRATE");
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Logger.error("Ringer: RINGER_MODE_NORMAL");
                    soundPool.play(soundId, 0.3f, 0.3f, 0, 0, 1);//参数依次为: load返回的soundId、左右声道音量(0~1.0)、优先级、循环次数、播放速率(1为正常速率)
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    Logger.error("Ringer: RINGER_MODE_SILENT");
                    break;
                default:
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
