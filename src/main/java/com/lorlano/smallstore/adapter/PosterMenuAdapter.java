/*
 * Lists poster menu categories as single text rows. Entries whose check flag is nonzero get a
 * highlight background and text colour; the rest use white with a dark text colour. The list is
 * held by reference, so the caller changes the selection by updating flags and calling
 * notifyDataSetChanged. For a position outside the list, getItem returns null and getView then
 * returns null instead of a row.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.data.PosterMenu;

import java.util.List;

public class PosterMenuAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PosterMenu> menuList;

    public PosterMenuAdapter(Context context, List<PosterMenu> menuList) {
        super();
        this.context = context;
        this.menuList = menuList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return menuList == null ? 0 : menuList.size();
    }

    @Override
    public Object getItem(int position) {
        // Negative positions and positions past the end give null instead of throwing.
        return (position < 0 || position >= getCount()) ? null
                : menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        PosterMenu menu = (PosterMenu) getItem(position);
        if (menu != null) {
            // 如果缓存convertView为空，则需要创建View
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // 依照XML文件使用LayoutInflater创建转换视图对象。
                convertView = inflater.inflate(R.layout.item_product_menu_poster, null, false);

                viewHolder = new ViewHolder();
                viewHolder.shopNameView = (TextView) convertView.findViewById(R.id.type);
                viewHolder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.relateLayout);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the background and text colour, so a recycled row never keeps the
            // previous entry's look. A flag of 0 means unselected and any other value means
            // selected.
            if(menu.getIsCheck()==0){
                viewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.shopNameView.setTextColor(Color.rgb(51,51,51));
            }else{
                viewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.f3f4));
                viewHolder.shopNameView.setTextColor(Color.rgb(231,80,79));
            }
            // The name is set on every bind, for the same recycling reason.
            viewHolder.shopNameView.setText(menu.getName());
            view = convertView;
        }
        return view;
    }

    static class ViewHolder {
        RelativeLayout relativeLayout;
        TextView shopNameView;
    }

}
