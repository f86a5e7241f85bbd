/*
 * Plays short raw sounds using the activity as context. Each call creates its own player, so
 * overlapping calls play together.
 */
package app.brarizo.Manager;

import android.app.Activity;
import android.media.MediaPlayer;

public class SoundNotificationManager {

    private final Activity activity;

    public SoundNotificationManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Plays a raw sound once and frees the player when it ends. MediaPlayer.create gives null
     * when the sound cannot be played; then nothing plays.
     */
    public void palyNotificationMusic(int rawRes) {
        MediaPlayer player = MediaPlayer.create(activity, rawRes);
        if (player == null) {
            return;
        }
        // Releasing on completion frees each player; no reference to it is kept anywhere else.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
