/*
 * Shows a post's picture URLs as a grid of center-cropped images, with one placeholder for both
 * loading and failure. Each cell hands the whole list and its own position to the picture detail
 * screen. The context must be an Activity, because the tap handler casts it to one.
 */
package com.lorlano.smallstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.hair.ShowPicDetailActivity;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The picture grid of one feed post; a tap opens the pictures at the tapped one.
 */
public class FeedPicAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> photos;

    public FeedPicAdapter(Context context, List<String> photos) {
        this.mContext = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // A null list shows no cells; getItem below has no such guard and is only reached for
        // counted positions.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feed_pic, parent, false);
            holder = new ViewHolder();
            holder.picIv = (ImageView) convertView.findViewById(R.id.feed_pic_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The options are rebuilt on every call, even though they never change between cells.
        ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.feed_big)
                .setFailureDrawableId(R.mipmap.feed_big).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        // Rebinding on every call lets a recycled cell swap to the picture for its new position.
        x.image().bind(holder.picIv, photos.get(position), imageOptions);
        // The listener is replaced on each bind, so a recycled cell opens the position it shows
        // now and not the one it showed before.
        holder.picIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast fails with ClassCastException if the adapter was built with a
                // non-Activity context.
                ShowPicDetailActivity.gotoActivity((Activity) mContext, photos, position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView picIv;
    }
}
