/*
 * Presents a two-level product category menu in an expandable list. Each group row shows a
 * category name, and each child row shows a subcategory name with a checkbox that mirrors the
 * bean's checked flag. Toggling a checkbox reports the group, the child and the new state to the
 * registered listener, then refreshes the list. The adapter never writes the flag itself, so the
 * listener must store it in the bean, or the refresh redraws the box from the old value. Group and
 * child rows come from the same layout.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.data.StoreProuctMenusData;

import java.util.List;

public class ProuctMenusAdapter extends BaseExpandableListAdapter {
    private List<StoreProuctMenusData.DataBean> meunData;
    private OnItemClickListener onItemClickListener;
    private List<String> checkItemList;
    private Context context;

    /**
     * The list is held by reference, so changes the caller makes show after notifyDataSetChanged.
     */
    public ProuctMenusAdapter(Context context, List<StoreProuctMenusData.DataBean> menuList) {
        this.context = context;
        this.meunData = menuList;
    }

    public interface OnItemClickListener {
        void onItemClick(int groupPosition, int childPosition, boolean isChecked);
    }

    public int getGroupCount() {
        // meunData must not be null, and each group's children list must not be null either,
        // because getChildrenCount and getChildView read them directly.
        return meunData.size();
    }

    public int getChildrenCount(int groupPosition) {
        return meunData.get(groupPosition).getChildren().size();
    }

    public Object getGroup(int groupPosition) {
        // getGroup and getChild return names rather than beans, and the ids returned below are the
        // positions themselves.
        return this.meunData.get(groupPosition).getName();
    }

    public Object getChild(int groupPosition, int childPosition) {
        return this.meunData.get(groupPosition).getChildren().get(childPosition).getName();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderTop holderTop;
        if (null == convertView) {
            holderTop = new ViewHolderTop();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_menu, null, false);
            holderTop.menuTitleRLL = (LinearLayout) convertView.findViewById(R.id.menu_ll);
            holderTop.meunNameRLL = (LinearLayout) convertView.findViewById(R.id.menu_rll);
            holderTop.titleTv = (TextView) convertView.findViewById(R.id.ment_type_tv);
            convertView.setTag(holderTop);
        } else {
            holderTop = (ViewHolderTop) convertView.getTag();
        }
        // Visibilities are set on every bind because recycled views keep their previous state. A
        // group row always shows the title section and hides the name section.
        holderTop.menuTitleRLL.setVisibility(View.VISIBLE);
        holderTop.meunNameRLL.setVisibility(View.GONE);
        holderTop.titleTv.setText(meunData.get(groupPosition).getName());
        return convertView;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_menu, null, false);
            mHolder = new ViewHolder();
            mHolder.childNameTv = (TextView) convertView.findViewById(R.id.ment_name_tv);
            mHolder.childCheckBox = (CheckBox) convertView.findViewById(R.id.menu_typv_cb);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.childNameTv.setText(meunData.get(groupPosition).getChildren().get(childPosition).getName());
        // The stored state is shown before the listener is attached, so binding a recycled row
        // reports nothing through onItemClick.
        mHolder.childCheckBox.setOnCheckedChangeListener(null);
        if (meunData.get(groupPosition).getChildren().get(childPosition).isChecked()) {
            mHolder.childCheckBox.setChecked(true);
        } else {
            mHolder.childCheckBox.setChecked(false);
        }
        // The new listener captures this bind's positions, so a recycled checkbox reports for the
        // row it now shows. After reporting, notifyDataSetChanged rebinds the visible rows and
        // redraws each box from its bean's flag.
        mHolder.childCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // onItemClickListener must be set before any box is toggled.
                onItemClickListener.onItemClick(groupPosition, childPosition, isChecked);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds a group row's title section, name section and title text.
     */
    class ViewHolderTop {

        LinearLayout menuTitleRLL, meunNameRLL;
        TextView titleTv;
    }

    /**
     * Holds a child row's name text and checkbox.
     */
    class ViewHolder {

        TextView childNameTv;
        CheckBox childCheckBox;
    }

}
