/*
 * Builds one row per app order. Each row shows the order number, a state label, the first
 * product's picture and name, the total item count across all of the order's products, the buy
 * time and the amount paid. Recycled rows keep their views in a ViewHolder stored as the row's
 * tag, and getView refills every field on each call.
 */
package com.lorlano.smallstore.adapter.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.CXAPPOrderResult;
import com.lorlano.smallstore.bean.order.StoreOrderDetailsResult;

import java.util.List;

import org.xutils.x;

/********************************************************************
 * @Description: APP订单列表的Adapter
 ********************************************************************/

public class CXAppListAdapter extends BaseAdapter {

    private Context context;

    private List<CXAPPOrderResult.DataBean> resultList;

    public CXAppListAdapter(Context context, List<CXAPPOrderResult.DataBean> resultList) {
        this.context = context;
        this.resultList = resultList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView do not check it and are only called for
        // counted positions.
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CXAPPOrderResult.DataBean resultData = resultList.get(position);
        ViewHolder mHolder;
        if (convertView == null) {
            // Inflated without a parent, so the item layout's root layout_* attributes are not
            // applied.
            convertView = LinearLayout.inflate(context, R.layout.item_app_order_list, null);
            mHolder = new ViewHolder();
            mHolder.buyidTv = (TextView) convertView.findViewById(R.id.order_buyid_tv);
            mHolder.stateTv = (TextView) convertView.findViewById(R.id.order_state_tv);
            mHolder.imageIv = (ImageView) convertView.findViewById(R.id.order_img_iv);
            mHolder.productTv = (TextView) convertView.findViewById(R.id.order_product_tv);
            mHolder.numberTv = (TextView) convertView.findViewById(R.id.order_number_tv);
            mHolder.timeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
            mHolder.payTv = (TextView) convertView.findViewById(R.id.order_pay_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.buyidTv.setText("订单号：" + resultData.getBuyid());
        // The label is chosen in stateText from the numeric state.
        mHolder.stateTv.setText(stateText(resultData.getState()));
        // The row shows the first product with its picture and the item count of the whole order.
        List<StoreOrderDetailsResult.DataBean.BuyInforsBean> buyInfors = resultData.getBuyInfors();
        int number = 0;
        // buyInfors must be non-null for the loop and non-empty for get(0). Example: two products
        // with numbers 2 and 3 show 共5件商品, with the first product's picture and name.
        for (StoreOrderDetailsResult.DataBean.BuyInforsBean buyInfor : buyInfors) {
            number += buyInfor.getNumber();
        }
        // Bound on every call, so a recycled row loads the picture for its new order.
        x.image().bind(mHolder.imageIv, buyInfors.get(0).getImgsmall());
        mHolder.productTv.setText(buyInfors.get(0).getProduct());
        mHolder.numberTv.setText("共" + number + "件商品");
        mHolder.timeTv.setText(resultData.getBuytime());
        mHolder.payTv.setText("实付：￥" + resultData.getPaycount());
        return convertView;
    }

    /**
     * States 0 to 3 each have their own label; any other value, negatives included, falls to 已退款.
     * For example, state 5 shows 已退款.
     */
    private String stateText(int state) {
        switch (state) {
            case 0:
                return "待付款";
            case 1:
                return "待发货";
            case 2:
                return "已发货";
            case 3:
                return "已完成";
            default:
                return "已退款";
        }
    }

    static class ViewHolder {
        TextView buyidTv;
        TextView stateTv;
        ImageView imageIv;
        TextView productTv;
        TextView numberTv;
        TextView timeTv;
        TextView payTv;
    }
}
