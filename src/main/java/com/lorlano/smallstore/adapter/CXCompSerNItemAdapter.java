/*
 * Lists service sell entries by title, with the row background marking whether each entry is
 * checked. Rows reuse a ViewHolder stored in the tag, and each entry is fetched through getItem,
 * which yields null for a missing position.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.ShopServSellData;

import java.util.List;

import org.xutils.image.ImageOptions;

public class CXCompSerNItemAdapter extends  BaseAdapter {
    private List<ShopServSellData> servSellList;
    private LayoutInflater inflater;
    private Context context;
    ImageOptions imageOptions;
    public CXCompSerNItemAdapter(Context context, List<ShopServSellData> servSellList) {
        this.context = context;
        this.servSellList = servSellList;
        inflater = LayoutInflater.from(context);
        // Loading and failure both show the same shop icon.
        imageOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.petshop_ico)
                .setLoadingDrawableId(R.mipmap.petshop_ico).build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return servSellList == null ? 0 : servSellList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list give null instead of throwing.
        return (position < 0 || position >= getCount()) ? null : servSellList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        final ShopServSellData servSell = (ShopServSellData) getItem(position);
        // A row is inflated and filled only when an item exists at this position.
        if (servSell != null) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_comnitem, null, false);
                holder = new ViewHolder();
                holder.shopNameView = (TextView) convertView.findViewById(R.id.type);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relateLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // isCheck 0 uses bg_f8 and any other value white. Both branches set a color, so a
            // recycled row never keeps the previous entry's background.
            if (servSell.getIsCheck() == 0) {
                holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_f8));
            } else {
                holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            holder.shopNameView.setText(servSell.getPtitle());
            view = convertView;
        }
        return view;
    }

    static class ViewHolder {
        TextView shopNameView ;
        RelativeLayout relativeLayout;
    }
}
