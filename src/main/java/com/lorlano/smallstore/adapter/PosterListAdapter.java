/*
 * Shows a list of posters, each row an image loaded with Glide from the poster URL above the
 * poster's title. Inflated rows are reused through a holder stored as the view's tag. The list is
 * held by reference and must not be null, because getCount and getView read it directly.
 */
package com.lorlano.smallstore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.data.PosterDeta;

import java.util.List;

public class PosterListAdapter extends BaseAdapter {
    private List<PosterDeta> datasList;
    private LayoutInflater inflater;
    Activity activity;
    int deleteIndex = 0;

    public PosterListAdapter(LayoutInflater layoutInflater, List<PosterDeta> datas,
                             Activity activity) {
        inflater = layoutInflater;
        datasList = datas;
        this.activity = activity;
    }

    public int getCount() {
        return datasList.size();
    }

    public Object getItem(int position) {
        return datasList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // The bean is fetched by position on every bind, so changes the caller makes to the held
        // list show after the next refresh.
        PosterDeta posterDeta = datasList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_poster_list, null);
            mHolder = new ViewHolder();
            mHolder.goodIV = ((ImageView) convertView.findViewById(R.id.good_pic));
            mHolder.contentTv = (TextView) convertView.findViewById(R.id.good_content);
            convertView.setTag(mHolder);
        } else {
            mHolder = ((ViewHolder) convertView.getTag());
        }
        // Only a non-null URL starts a load. The placeholder image shows while loading and also on
        // error, and DiskCacheStrategy.ALL keeps both the source and the transformed result on
        // disk.
        if (posterDeta.getUrl() != null) {
            Glide.with(activity).load(posterDeta.getUrl())
                    .fitCenter()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(com.lorlano.smallstore.R.mipmap.moic_f)
                    .error(com.lorlano.smallstore.R.mipmap.moic_f)
                    .into(mHolder.goodIV);
        }
        // The title is set on every bind, so a recycled row never keeps the previous poster's
        // text.
        mHolder.contentTv.setText(posterDeta.getTitle());
        return convertView;
    }

    static class ViewHolder {
        ImageView goodIV;
        TextView contentTv;
    }
}
