/*
 * Fills product rows from StoreProductResult entries, using the same item_store_model layout and
 * ViewHolder pattern as the model list. Each row shows the small image through xUtils, the title,
 * the price, and the market price struck through as the original price. The group-size label is a
 * fixed text rather than a value from the product.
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
import com.lorlano.smallstore.data.StoreProductResult;

import java.io.Serializable;
import java.util.List;

import org.xutils.x;

public class CXStoreModelListProductAdapter extends BaseAdapter {

  private List<StoreProductResult.DataBean> productList;
  private Context context;

  public CXStoreModelListProductAdapter(Context context, List<StoreProductResult.DataBean> productList) {
    this.context = context;
    this.productList = productList;
  }

  @Override
  public int getCount() {
    return productList != null ? productList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Returns the product cast to Serializable, or the boxed Integer 0 when the list is null.
    // Callers must check the type before casting, and the position is not range-checked.
    return productList != null ? (Serializable) productList.get(position) : 0;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {

    // The position comes from the list view and lies within 0..getCount()-1.
    StoreProductResult.DataBean productResult = productList.get(position);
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
    x.image().bind(holder.goodsIconIv, productResult.getImgsmall());
    holder.goodsNameTv.setText(productResult.getTitle());
    // Constant text: every row shows the same group size whatever the product holds.
    holder.goodsNumTv.setText("5" + "人团");
    holder.goodsPriceTv.setText("￥" + productResult.getPrice());
    // The market price fills the original-price slot and is struck through on the next line.
    holder.originalpriceTv.setText("￥" + productResult.getMarketprice());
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
