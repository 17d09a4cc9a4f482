/*
 * Renders CXAnalyzeOrderListData order records in R.layout.item_store_analyze_orders_item rows.
 * Each row shows the recipient, phone, pay time, amount, the getTuikeprofit value and a coloured
 * order-type label. Row views are reused through a ViewHolder in the view tag. The label comes
 * from getShiptype, and only shiptype 1 also reads getGbuystate to show the group-buy stage.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.analyze.CXAnalyzeOrderListData;

import java.io.Serializable;
import java.util.List;

/********************************************************************
 * @Description: 分析订单详情的Adapter
 ********************************************************************/

public class CXStoreAnalyzeListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Read by position in getView. A null list makes getCount report zero rows.
     */
    private List<CXAnalyzeOrderListData> resultList;

    public CXStoreAnalyzeListAdapter(Context context, List<CXAnalyzeOrderListData> resultList) {
        this.context = context;
        this.resultList = resultList;
    }

    @Override
    public int getCount() {
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return resultList != null ? (Serializable) resultList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CXAnalyzeOrderListData resultData = resultList.get(position);
        ViewHolder mHolder;
        // Only a fresh row is inflated and its children looked up. A recycled row reuses the
        // ViewHolder from its tag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_store_analyze_orders_item, null);
            mHolder = new ViewHolder();
            mHolder.childNameTv = (TextView) convertView.findViewById(R.id.stor_order_name_tv);
            mHolder.childPhoneTv = (TextView) convertView.findViewById(R.id.stor_order_iphone_tv);
            mHolder.childTimeTv = (TextView) convertView.findViewById(R.id.stor_order_time_tv);
            mHolder.childPriceTv = (TextView) convertView.findViewById(R.id.stor_order_price_tv);
            mHolder.childTypeTv = (TextView) convertView.findViewById(R.id.stor_order_type_tv);
            mHolder.childStartTv = (TextView) convertView.findViewById(R.id.stor_order_start_tv);
            mHolder.childBtnTv = (TextView) convertView.findViewById(R.id.stor_order_btn_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.childNameTv.setText("收货人：" + resultData.getName());
        // Appending "" makes the telephone a String, so setText shows it as text rather than
        // reading an int as a resource id. The pay count and getTuikeprofit lines below use the
        // same conversion.
        mHolder.childPhoneTv.setText((resultData.getTelephone()) + "");
        mHolder.childTimeTv.setText("支付时间：" + resultData.getBuytime());
        mHolder.childPriceTv.setText("" + resultData.getPaycount());
        mHolder.childBtnTv.setText(resultData.getTuikeprofit() + "");
        // 0拼团中 1拼团失败 2拼团成功 其他完成拼团
        int type = resultData.getShiptype();
        int gbState = resultData.getGbuystate();
        // Shiptype 1 is a group-buy order, and its label follows gbuystate. In progress uses
        // pet_cy, failed uses app_bg2, and success or any other state uses pet_gr. For example,
        // shiptype 1 with gbuystate 2 shows "拼团成功" in pet_gr.
        if (type == 1) {
            if (gbState == 0) {
                mHolder.childTypeTv.setText("拼团中");
                mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_cy));
            } else if (gbState == 1) {
                mHolder.childTypeTv.setText("拼团失败");
                mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.app_bg2));
            } else if (gbState == 2) {
                mHolder.childTypeTv.setText("拼团成功");
                mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_gr));
            } else {
                mHolder.childTypeTv.setText("完成拼团");
                mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_gr));
            }
        } else if (type == 2) {
            mHolder.childTypeTv.setText("服务");
            mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_orange));
        } else if (type == 3) {
            mHolder.childTypeTv.setText("充值");
            mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_orange));
        } else if (type == 4) {
            mHolder.childTypeTv.setText("消费");
            mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_orange));
        } else if (type == 5) {
            mHolder.childTypeTv.setText("宠物");
            mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_orange));
        } else if (type == 6) {
            mHolder.childTypeTv.setText("医疗支付");
            mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_orange));
        } else if (type == 7) {
            mHolder.childTypeTv.setText("秒杀");
            mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_orange));
        } else if (type == 8) {
            mHolder.childTypeTv.setText("新人惠");
            mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_orange));
        } else if (type == 9) {
            mHolder.childTypeTv.setText("砍价");
            mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_orange));
        } else {
            mHolder.childTypeTv.setText("商城");
            mHolder.childTypeTv.setTextColor(context.getResources().getColor(R.color.pet_orange));
        }
        return convertView;
    }

    /**
     * Caches one row's seven text views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView childNameTv;
        TextView childPhoneTv;
        TextView childTimeTv;
        TextView childPriceTv;
        TextView childTypeTv;
        TextView childStartTv;
        TextView childBtnTv;
    }
}
