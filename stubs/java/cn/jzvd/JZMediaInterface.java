// Stand-in for the JiaoZi video player's media interface: sets the volume of the playing MediaPlayer.
package cn.jzvd;

import android.media.MediaPlayer;

public class JZMediaInterface {
    MediaPlayer mediaPlayer;

    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }
}
