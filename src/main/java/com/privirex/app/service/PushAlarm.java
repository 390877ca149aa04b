/*
 * A started service that plays the notification sound, repeating it to fill the length chosen in
 * preferences. START_SOUND releases any current player, derives the number of passes from the
 * stored length index and the sound's length, and plays the sound. A completion listener then
 * restarts it until that count is reached. STOP_SOUND and onDestroy release the player.
 */
package com.privirex.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.privirex.app.UserManager;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.NotificationSoundLength;
import com.privirex.app.util.Sound;

public class PushAlarm extends Service {
    public static final String ACTION_START_SOUND = "com.privirex.app.PushAlarm.START_SOUND";
    public static final String ACTION_STOP_SOUND = "com.privirex.app.PushAlarm.STOP_SOUND";

    private MediaPlayer player;
    /**
     * Set from Sound.getPlayTimes and compared in the completion listener; volatile because it is
     * written here and read from the MediaPlayer callback.
     */
    private volatile int totalLoops;
    private volatile int playedLoops = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if(action.equals(ACTION_START_SOUND)) {
                // A new start request cuts off a sound that is still playing instead of letting
                // two players overlap.
                if(player != null) {
                    player.stop();
                    player.reset();
                    player.release();
                    player = null;
                }

                SharedPreferences prefs = getSharedPreferences("privirex", MODE_PRIVATE);
                // The stored index selects a NotificationSoundLength; 0 is used when nothing has
                // been saved.
                int lengthIndex = prefs.getInt("notification_sound_length", 0);
                int totalSeconds = NotificationSoundLength.toSecond(NotificationSoundLength.fromInt(lengthIndex));

                Sound alarmSound = new Sound(UserManager.getInstance().getNotificationSoundFile(), "", UserManager.getInstance().getNotificationSoundFileLength());
                player = AppUtils.playSound(alarmSound.getResourceId());
                totalLoops = alarmSound.getPlayTimes(totalSeconds);

                // The pass started above counts as the first. With totalLoops 3, the listener
                // restarts twice and then leaves the player idle.
                playedLoops = 1;

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if(playedLoops < totalLoops) {
                            playedLoops++;
                            player.seekTo(0);
                            player.start();
                        }
                    }
                });
            } else if(action.equals(ACTION_STOP_SOUND)) {
                if(player != null) {
                    player.stop();
                    player.reset();
                    player.release();
                    player = null;
                }
            }
        }

        // A sticky restart delivers a null intent, which the null check above ignores.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releasing here frees the player if the service is stopped without a STOP_SOUND action.
        if(player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
