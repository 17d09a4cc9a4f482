/*
 * Fills a list of group-deal products from StoreModelListDate entries, one row each, reusing rows
 * through a ViewHolder stored in the row tag. Each row shows the image loaded through xUtils, the
 * title, the group size, the price and a struck-through original price.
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
import com.lorlano.smallstore.data.StoreModelListDate;

import java.io.Serializable;
import java.util.List;

import org.xutils.x;

public class CXStoreModelListAdapter extends BaseAdapter {

  private List<StoreModelListDate.DataBean> resultList;
  private Context context;

  public CXStoreModelListAdapter(Context context, List<StoreModelListDate.DataBean> resultList) {
    this.context = context;
    this.resultList = resultList;
  }

  @Override
  public int getCount() {
    return resultList != null ? resultList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Returns the entry cast to Serializable, or the boxed Integer 0 when there is no list. A
    // caller must check the type before casting to DataBean, and the position is not
    // range-checked.
    return resultList != null ? (Serializable) resultList.get(position) : 0;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {

    // The position comes from the list view and lies within 0..getCount()-1.
    StoreModelListDate.DataBean resultData = resultList.get(position);
    ViewHolder holder = null;
    if (convertView == null) {
      convertView = LinearLayout.inflate(context, R.layout.item_store_model, null);
      holder = new ViewHolder();
      holder.goodsIconIv = (ImageView) convertView.findViewById(R.id.goods_icon_iv);
      holder.goodsNameTv = (TextView) convertView.findViewById(R.id.goods_name_tv);
      holder.goodsNumTv = (TextView) convertView.findViewById(R.id.goods_num_tv);
      holder.goodsPriceTv = (TextView) convertView.findViewById(R.id.goods_price_tv);
      holder.originalpriceTv = (TextView) convertView.findViewById(R.id.originalpriceTv);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    x.image().bind(holder.goodsIconIv, resultData.getImgindex());
    holder.goodsNameTv.setText(resultData.getTitle());
    // Group size label, e.g. a number of 3 shows as "3人团".
    holder.goodsNumTv.setText(resultData.getNumber() + "人团");
    // Both prices are prefixed with the yuan sign and printed as the bean returns them.
    holder.goodsPriceTv.setText("￥" + resultData.getPrice());
    holder.originalpriceTv.setText("￥" + resultData.getOriginalprice());
    // Applied on every bind, so a recycled row always keeps the strike-through on the original
    // price.
    holder.originalpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    return convertView;
  }

  static class ViewHolder {
    private ImageView goodsIconIv;
    private TextView goodsNameTv;
    private TextView goodsNumTv;
    private TextView goodsPriceTv;
    private TextView originalpriceTv;
  }
}
