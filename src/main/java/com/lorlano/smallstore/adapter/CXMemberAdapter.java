/*
 * Shows recharge options as rows of R.layout.item_store_member, one RechargeOption per position.
 * getView reuses rows through a ViewHolder kept in the view tag. It picks a level icon from
 * getMemlv and then fills the title, price and four rate lines.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.RechargeOption;

import java.io.Serializable;
import java.util.List;

/********************************************************************
 * @Description: 会员中心列表的Adapter
 ********************************************************************/

public class CXMemberAdapter extends BaseAdapter {

    private Context context;

    /**
     * Read by position in getView. A null list makes getCount report zero rows.
     */
    private List<RechargeOption> optionList;

    public CXMemberAdapter(Context context, List<RechargeOption> optionList) {
        this.context = context;
        this.optionList = optionList;
    }

    @Override
    public int getCount() {
        return optionList != null ? optionList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return optionList != null ? (Serializable) optionList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeOption option = optionList.get(position);
        ViewHolder mHolder;
        // Only a fresh row is inflated and its seven children looked up. A recycled row reuses the
        // ViewHolder from its tag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_store_member, null);
            mHolder = new ViewHolder();
            mHolder.memberIcon = (ImageView) convertView.findViewById(R.id.member_hj);
            mHolder.memberTypeTv = (TextView) convertView.findViewById(R.id.member_type);
            mHolder.memberPriceTv = (TextView) convertView.findViewById(R.id.member_price);
            mHolder.memberXZTv = (TextView) convertView.findViewById(R.id.member_xz);
            mHolder.memberMRTv = (TextView) convertView.findViewById(R.id.member_mr);
            mHolder.memberCPTv = (TextView) convertView.findViewById(R.id.member_cp);
            mHolder.memberYLTv = (TextView) convertView.findViewById(R.id.member_yl);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Levels 1 to 4 each select their own mipmap icon for the row.
        if (option.getMemlv() == 1) {
            mHolder.memberIcon.setImageResource(R.mipmap.store_gold_member);
            mHolder.memberTypeTv.setText(option.getTitle());
        } else if (option.getMemlv() == 2) {
            mHolder.memberIcon.setImageResource(R.mipmap.store_platinum_member);
        } else if (option.getMemlv() == 3) {
            mHolder.memberIcon.setImageResource(R.mipmap.store_masonry_member);
        } else if (option.getMemlv() == 4) {
            mHolder.memberIcon.setImageResource(R.mipmap.store_supreme_member);
        }
        // Title, price and the four rate lines are written on every bind, so a recycled row never
        // shows the previous option's text. A cash value of 199 becomes "￥199". Each rate line is
        // its label, the value and "折", so an int xizaorate of 8 gives "洗澡：8折".
        mHolder.memberTypeTv.setText(option.getTitle());
        mHolder.memberPriceTv.setText("￥" + option.getCash());
        mHolder.memberXZTv.setText("洗澡：" + option.getXizaorate() + "折");
        mHolder.memberMRTv.setText("美容：" + option.getBeautyrate() + "折");
        mHolder.memberCPTv.setText("产品：" + option.getProductrate() + "折");
        mHolder.memberYLTv.setText("医疗：" + option.getMedicalrate() + "折");
        return convertView;
    }

    /**
     * Caches one row's icon and six text views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView memberIcon;
        TextView memberTypeTv;
        TextView memberPriceTv;
        TextView memberXZTv;
        TextView memberMRTv;
        TextView memberCPTv;
        TextView memberYLTv;
    }
}
