/*
 * Adapts a list of bargain templates to ListView rows, each showing an image, a title, a
 * participant count, a price and a struck-through market price. getView inflates item_store_model
 * only when no recycled view is given, keeps the looked-up children in a ViewHolder set as the
 * view tag, and then rebinds every field from the item at that position. No clicks are handled
 * here.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.data.StoreBargainModelResult;

import java.util.List;

import org.xutils.x;

/**
 * describe: 模板列表
 */

public class CXStoreBargainModelListAdapter extends BaseAdapter{
    private Context context;
    private List<StoreBargainModelResult.DataBean> resultList;
    public CXStoreBargainModelListAdapter(Context context,List<StoreBargainModelResult.DataBean> resultList) {
        this.context=context;
        this.resultList=resultList;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for any position.
        return resultList!=null?resultList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return resultList!=null?resultList.get(position):0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup){
        ViewHolder viewHolder;
        final StoreBargainModelResult.DataBean resultData=resultList.get(position);
        // Lookups happen once per inflated row; recycled rows reuse the holder taken from the tag.
        if(convertView==null){
            convertView= LinearLayout.inflate(context, R.layout.item_store_model,null);
            viewHolder=new ViewHolder();
            viewHolder.goodsIconIv= (ImageView) convertView.findViewById(R.id.goods_icon_iv);
            viewHolder.goodsNameTv= (TextView) convertView.findViewById(R.id.goods_name_tv);
            viewHolder.goodsNumTv= (TextView) convertView.findViewById(R.id.goods_num_tv);
            viewHolder.goodsPriceTv= (TextView) convertView.findViewById(R.id.goods_price_tv);
            viewHolder.originalpriceTv= (TextView) convertView.findViewById(R.id.originalpriceTv);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }

        x.image().bind(viewHolder.goodsIconIv,resultData.getImgsmall());
        viewHolder.goodsNameTv.setText(resultData.getTitle());
        // The total is concatenated before the label, so a total of 12 shows as 12 followed by the
        // label.
        viewHolder.goodsNumTv.setText(resultData.getTotal()+"人砍价");
        viewHolder.goodsPriceTv.setText("￥"+resultData.getPrice());
        viewHolder.originalpriceTv.setText("￥"+resultData.getMarketprice());
        // The strike-through flag is set again on every bind, so recycled rows keep the
        // crossed-out market price.
        viewHolder.originalpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线;
        return convertView;
    }
    /**
     * Holds the child views found at inflation time so that later binds skip findViewById.
     */
    static class ViewHolder{
        private ImageView goodsIconIv;
        private TextView goodsNameTv;
        private TextView goodsNumTv;
        private TextView goodsPriceTv;
        private TextView originalpriceTv;
    }
}
