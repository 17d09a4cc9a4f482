/*
 * Lists the purchased items of an order, one row per BuyInforsBean, reusing rows through a
 * ViewHolder in the row tag. Each row shows a Glide-loaded thumbnail, the product name, the price
 * with a yuan sign and the quantity. getItem returns null for positions outside the list.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.order.StoreOrderDetailsResult;

import java.util.List;

public class CXStoreOrderDetailAdapter extends BaseAdapter 
{
	private LayoutInflater inflater;
	private List<StoreOrderDetailsResult.DataBean.BuyInforsBean> buyInforsList;
	private Context context;
	public CXStoreOrderDetailAdapter(Context context, List<StoreOrderDetailsResult.DataBean.BuyInforsBean>  buyInforsList)
	{
		this.context = context;
		this.buyInforsList = buyInforsList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() 
	{

		return buyInforsList == null ? 0 : buyInforsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return positionIsValid(position) ? buyInforsList.get(position) : null;		
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// getView indexes the list directly; the list view only asks for positions below
		// getCount().
		StoreOrderDetailsResult.DataBean.BuyInforsBean inforsBean = buyInforsList.get(position);
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_store_order_de, null);
			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.goods_icon_iv);
			holder.goodsTitleTv = (TextView) convertView.findViewById(R.id.goods_name_tv);
			holder.goodsPriceTv = (TextView) convertView.findViewById(R.id.goods_price_tv);
			holder.goodsNumTv = (TextView) convertView.findViewById(R.id.goods_num_tv);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Glide ties the request to the ImageView, so binding a recycled row replaces the load
		// started for its previous item.
		Glide.with(context).load(inforsBean.getImgsmall()).into(holder.iconIv);
		holder.goodsTitleTv.setText(inforsBean.getProduct());
		holder.goodsPriceTv.setText("￥" + inforsBean.getPrice());
		// Quantity label, e.g. a number of 2 shows as "x2".
		holder.goodsNumTv.setText("x" + inforsBean.getNumber());

		return convertView;
	}

	/**
	 * A valid range is 0..getCount()-1; a null list gives count 0, so every position fails.
	 */
	private boolean positionIsValid(int position)
	{
		return position >=0 && position < getCount();
	}

	static class ViewHolder 
	{
		ImageView iconIv;
		TextView goodsTitleTv;
		TextView goodsPriceTv;
		TextView goodsNumTv; 
	}
}
