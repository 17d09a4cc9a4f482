// Stand-in for the JiaoZi video player (the variant the app calls): a FrameLayout playing one url
// through android.widget.VideoView under a thumbnail; one video plays at a time, no full screen.
package cn.jzvd;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class JZVideoPlayer extends FrameLayout {
    private static JZVideoPlayer current;
    private static int videoImageDisplayType;

    public ImageView thumbImageView;
    /** 1 starts the video muted. */
    public int postionVolume;
    private final VideoView videoView;
    private String url;

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(Context context, String url, int screen, int position, String title) {
        this.url = url;
    }

    /** 2 crops the thumbnail to fill the player; other values fit it inside. */
    public static void setVideoImageDisplayType(int type) {
        videoImageDisplayType = type;
    }

    public void startVideo() {
        if (current != null && current != this) {
            releaseAllVideos();
        }
        current = this;
        thumbImageView.setScaleType(videoImageDisplayType == 2 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (current != JZVideoPlayer.this) {
                    return;
                }
                JZMediaManager.instance().jzMediaInterface.mediaPlayer = mp;
                float volume = postionVolume == 1 ? 0f : 1f;
                mp.setVolume(volume, volume);
                thumbImageView.setVisibility(View.GONE);
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.videoView.stopPlayback();
            current.thumbImageView.setVisibility(View.VISIBLE);
            current = null;
        }
        JZMediaManager.instance().jzMediaInterface.mediaPlayer = null;
    }

    /** True when the player took the back press; this one has no full-screen or tiny window to leave. */
    public static boolean backPress() {
        return false;
    }
}
