/*
 * Builds the pages of a banner pager from a list of URLs. A URL containing ".mp4" becomes a video
 * page whose player starts at once and whose speaker icon toggles the sound. Any other URL becomes
 * an image page loaded with Glide, and taps on it go to the OnItemClickListener with the page
 * position. The sound flag and the player field are shared by all pages, so they reflect the last
 * tap and the last page built.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.lorlano.smallstore.R;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private List<String> imgUrls;
    private OnItemClickListener itemClickListener;
    private Context mContext;
    /**
     * True means sound is on; it starts false, so the first tap on any video page's icon turns
     * sound on.
     */
    private boolean isVolume = false;
    /**
     * Overwritten by each instantiateItem call, so it holds only the player of the most recently
     * built page.
     */
    private JZVideoPlayerStandard playerStandard;

    public BannerAdapter(Context context) {
        mContext = context;
    }

    /**
     * The old list is cleared before being replaced, and since the list is kept by reference,
     * clearing also empties the list object the caller passed earlier. A null argument leaves the
     * cleared list in place, so the count drops to 0. The pager is not notified here.
     */
    public void update(List<String> urls) {
        if (imgUrls != null) {
            imgUrls.clear();
        }
        if (urls != null) {
            imgUrls = urls;
        }
    }

    @Override
    public int getCount() {
        return imgUrls == null ? 0 : imgUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view because instantiateItem returned the view itself as the page key.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.glide_image_loader, container, false);
        final ImageView topImage = (ImageView) view.findViewById(R.id.glid_image_iv);
        RelativeLayout videoRll = (RelativeLayout) view.findViewById(R.id.video_rll);
        playerStandard = (JZVideoPlayerStandard)view.findViewById(R.id.videoplayer);
        final ImageView volumeIv = (ImageView) view.findViewById(R.id.volume_iv);
        String url = "";
        // With an empty list the url stays "" and the page falls through to the image branch.
        if (imgUrls.size() > 0){
            url += imgUrls.get(position);
        }
        // The match can be anywhere in the string, e.g. "clip.mp4?t=1" is treated as video.
        if (url.contains(".mp4")){
            videoRll.setVisibility(View.VISIBLE);
            topImage.setVisibility(View.GONE);
            playerStandard.setUp(mContext,url,1,0,"");
            JZVideoPlayer.setVideoImageDisplayType(2);
            playerStandard.postionVolume = 1;
            // Playback starts when the page is built, not when it becomes visible.
            playerStandard.startVideo();
            Glide.with(mContext).load(url).into(playerStandard.thumbImageView);
            volumeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isVolume){
                        isVolume = false;
                        volumeIv.setImageResource(R.mipmap.goods_close_volume);
                        JZMediaManager.instance().jzMediaInterface.setVolume(0, 0);
                    }else {
                        isVolume = true;
                        volumeIv.setImageResource(R.mipmap.goods_open_volume);
                        JZMediaManager.instance().jzMediaInterface.setVolume(1, 1);
                    }
                }
            });
        }else {
            videoRll.setVisibility(View.GONE);
            topImage.setVisibility(View.VISIBLE);
            topImage.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(mContext).load(url).into(topImage);
            topImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; the tap reports the position this page was built
                    // for.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
        // The page must be added to the container before it is returned as its key.
        container.addView(view);
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
