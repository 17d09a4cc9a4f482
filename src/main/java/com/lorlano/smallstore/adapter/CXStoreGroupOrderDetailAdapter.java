/*
 * Binds one list row per group-purchase entry of an order-details result, reusing inflated rows
 * through a ViewHolder kept in each row's tag. Each row shows the entry's buy time and a status
 * button. The button's look depends on the leftNumber given at construction. When the entry has a
 * buyer, the avatar is loaded with Glide and the button opens the order-details screen for that
 * entry's buy id and the buyer's uid. getItem range-checks through positionIsValid, while getView
 * indexes the list directly.
 */
package com.lorlano.smallstore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.analyze.CXOrderDetailsActivity;
import com.lorlano.smallstore.bean.User;
import com.lorlano.smallstore.bean.order.StoreOrderDetailsResult;
import com.lorlano.smallstore.view.RoundImageView;

import java.util.List;

public class CXStoreGroupOrderDetailAdapter extends BaseAdapter
{
    private static final String TAG = "GroupOrderDetailAdapter";
    /**
     * Fixed for the adapter's life, so every row takes the same branch of the zero check in
     * getView. The grey style set there therefore never has to be undone on a recycled row.
     */
    private int leftNumber;
    private Activity activity;
    private LayoutInflater inflater;
    private List<StoreOrderDetailsResult.DataBean.GroupsBean> groupsList;

    public CXStoreGroupOrderDetailAdapter(Activity context, List<StoreOrderDetailsResult.DataBean.GroupsBean> groupsList, int leftNumber)
    {
        this.activity = context;
        this.groupsList = groupsList;
        this.leftNumber = leftNumber;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return groupsList == null ? 0 : groupsList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return positionIsValid(position) ? groupsList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // No bounds check here: the position comes from the list view and lies within
        // 0..getCount()-1.
        final StoreOrderDetailsResult.DataBean.GroupsBean groupPurchase = groupsList.get(position);
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_group_order_de, null);
            holder = new ViewHolder();
            holder.iconView          = (RoundImageView)convertView.findViewById(R.id.avatar);
            holder.groupHead         = (ImageView) convertView.findViewById(R.id.avatar_head);
            holder.groupTime         = (TextView) convertView.findViewById(R.id.group_data_tv);
            holder.identity          = (TextView) convertView.findViewById(R.id.group_time);
            holder.groupSuc          = (Button) convertView.findViewById(R.id.group_suc_btn);
            holder.groupShare        = (Button) convertView.findViewById(R.id.group_share_btn);
            holder.groupFail         = (RelativeLayout) convertView.findViewById(R.id.group_fail);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.groupTime.setText(groupPurchase.getBuytime());
        holder.identity.setText("拼单时间:");
        // The default label is written on every bind, before the leftNumber check, which may
        // replace it with the view-order text.
        holder.groupSuc.setText("拼单成功");
        if(leftNumber == 0) {
            holder.groupSuc.setBackground(activity.getResources().getDrawable(R.mipmap.in_cart_huise));
            holder.groupSuc.setTextColor(activity.getResources().getColor(R.color.txt_99));
            holder.groupSuc.setText("查看订单");
        }
        // The avatar and both click handlers are bound only when the row has a buyer; a recycled
        // row without one drops the previous buyer's avatar and order link.
        if(groupPurchase.getBuyer() != null) {
            Glide.with(activity).load(groupPurchase.getBuyer().getAvatar()).into(holder.iconView);
            // Copies the buyer bean into a User; of these fields, only the uid is read, by the
            // button's click handler.
            final User buyer = new User();
            StoreOrderDetailsResult.DataBean.GroupsBean.BuyerBean buyerBean = groupPurchase.getBuyer();
            buyer.setUid(buyerBean.getUid());
            buyer.setNickname(buyerBean.getNickname());
            buyer.setAvatar(buyerBean.getAvatar());
            buyer.setRole(buyerBean.getRole());
            buyer.setMemlv(buyerBean.getMemlv());

            holder.iconView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });
            holder.groupSuc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Captures this row's entry and buyer, so a recycled row opens the order of
                    // the entry it currently shows.
                    CXOrderDetailsActivity.gotoActivity(activity, groupPurchase.getBuyid(), buyer.getUid());
                }
            });
        } else {
            Glide.clear(holder.iconView);
            holder.groupSuc.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Accepts 0..getCount()-1. With a null list getCount() is 0, so every position is rejected and
     * getItem yields null.
     */
    private boolean positionIsValid(int position)
    {
        return position >= 0 && position < getCount();
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and reused on every
     * later bind.
     */
    static class ViewHolder
    {
        RoundImageView iconView;
        ImageView groupHead;
        TextView groupTime;
        TextView identity;
        RelativeLayout groupFail;
        Button groupSuc;
        Button groupShare;
    }
}
