/*
 * Binds a list of goods spec entries to editable rows that show a title, a price and a market
 * price, with a picture and a delete control. Edits flow back into the same list objects. Each
 * row's EditTexts carry their row position as a tag, and text watchers write typed values into the
 * bean at that position. Picture taps and delete taps go to listeners registered through the
 * setters. When the list holds a single entry, the name and delete areas are hidden.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.data.StoreModelListDate;

import java.util.List;

public class GroupGoodsAdapter extends BaseAdapter {
    private boolean isChecked = true;
    ItemSelectClickListener selectClickListener;
    ItemDeleteClickListener deleteClickListener;
    ItemNoSelectClickListener noSelectClickListener;
    private Context context;
    /**
     * Held by reference. The watchers and the delete handler change its beans in place and set
     * them back at the same index, so the caller sees edits without a copy-back step.
     */
    private List<StoreModelListDate.DataBean.ModelsBean> resultList;

    public GroupGoodsAdapter(Context context, List<StoreModelListDate.DataBean.ModelsBean> resultList) {
        this.context = context;
        this.resultList = resultList;
    }

    public interface ItemSelectClickListener {
        void slecet(int position);
    }
    public interface ItemNoSelectClickListener {
        void noSlecet(int position);
    }
    public interface ItemDeleteClickListener {
        void delete(int position);
    }

    public void setOnItemSelectClickListener(ItemSelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }
    public void setOnItemDeleteClickListener(ItemDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for any position.
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return resultList != null ? resultList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // This bean is fixed for this call. The watchers below instead resolve their row from a
        // field's tag when the text changes, so a recycled view writes into whichever bean it
        // currently shows.
        final StoreModelListDate.DataBean.ModelsBean resultData = resultList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_add_group_goods_spec, null);
            holder = new ViewHolder();
            holder.productSpecNameLL = (LinearLayout) convertView.findViewById(R.id.product_spec_name_ll);
            holder.mGoodsSepecEdt = (EditText) convertView.findViewById(R.id.goods_product_spec_tv);
            holder.mGoodsPriceEdt = (EditText) convertView.findViewById(R.id.goods_product_price_tv);
            holder.mGoodsYPriceEdt = (EditText) convertView.findViewById(R.id.goods_product_yuanjia_tv);
            holder.productIconIv = (ImageView) convertView.findViewById(R.id.goods_product_icon_iv);
            holder.productUrlTv = (TextView) convertView.findViewById(R.id.goods_product_icon_tv);
            holder.deleteSpecIv = (ImageView) convertView.findViewById(R.id.delete_spec_iv);
            holder.productSpecIconRLL = (LinearLayout) convertView.findViewById(R.id.product_spec_icon_rll);
            holder.productSepecDeleteRll = (RelativeLayout) convertView.findViewById(R.id.delete_spec_rll);
            holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_bt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are refreshed on every bind, including for recycled views, because the watchers and
        // the delete handler read their row from these tags at event time.
        holder.mGoodsSepecEdt.setTag(position);
        holder.mGoodsPriceEdt.setTag(position);
        holder.mGoodsYPriceEdt.setTag(position);
        holder.deleteBtn.setTag(position);
        // A recycled view still has its previous watchers attached here, since they are only
        // swapped below. These setText calls therefore run them, but the tags already point at
        // this position, so they write the shown values back into the current bean.
        holder.mGoodsSepecEdt.setText(resultData.getTitle());
        holder.mGoodsPriceEdt.setText(resultData.getPrice() + "");
        holder.mGoodsYPriceEdt.setText(resultData.getMarketprice() + "");
        // A null or empty URL shows the bundled default picture. Otherwise Glide loads the URL
        // into the same ImageView, replacing what a recycled row showed.
        if ((resultData.getImgurl() == null) || (resultData.getImgurl().equals("")) || (resultData.getImgurl() == "")) {
            holder.productIconIv.setImageResource(R.mipmap.cx_group_spec_defuat);
        } else {
            Glide.with(context).load(resultData.getImgurl()).into(holder.productIconIv);
        }
        // Visibility persists across recycled views, so both branches set it. With one entry the
        // name row and delete area are hidden; with two or more they are shown again, together
        // with the icon area.
        if (resultList.size() == 1) {
            holder.productSpecNameLL.setVisibility(View.GONE);
            holder.productSepecDeleteRll.setVisibility(View.GONE);
        } else {
            holder.productSpecNameLL.setVisibility(View.VISIBLE);
            holder.productSpecIconRLL.setVisibility(View.VISIBLE);
            holder.productSepecDeleteRll.setVisibility(View.VISIBLE);
        }

        // Each field keeps its single current watcher in the holder. The old one is removed before
        // the new one is added; without this, a recycled EditText would gather watchers and one
        // keystroke would update several rows.
        holder.mGoodsSepecEdt.removeTextChangedListener(holder.specWatcher);
        holder.mGoodsSepecEdt.addTextChangedListener(holder.specWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                StoreModelListDate.DataBean.ModelsBean detailsInfo;
                // The title is stored on every change, including when the text becomes empty.
                int row = (int) holder.mGoodsSepecEdt.getTag();
                detailsInfo = resultList.get(row);
                detailsInfo.setTitle("" + s);
                resultList.set(row, detailsInfo);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        holder.mGoodsPriceEdt.removeTextChangedListener(holder.priceWatcher);
        holder.mGoodsPriceEdt.addTextChangedListener(holder.priceWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String msg = "" + s;
                // Empty text or a lone point leaves the stored price unchanged.
                if ((msg == null) || (msg.equals("")) || (msg == "") || msg.equals(".")) {
                } else {
                    StoreModelListDate.DataBean.ModelsBean detailsInfo;
                    int row = (int) holder.mGoodsPriceEdt.getTag();
                    // A nonzero value is stored, so typing "12.5" sets the price to 12.5f. Text
                    // that parses to zero, such as "0" or "0.00", clears the field instead.
                    // Clearing fires this watcher again with empty text, which leaves the stored
                    // price at its previous value.
                    if (Float.parseFloat(msg) != 0) {
                        detailsInfo = resultList.get(row);
                        detailsInfo.setPrice(Float.parseFloat(msg));
                        resultList.set(row, detailsInfo);
                    } else {
                        holder.mGoodsPriceEdt.setText("");
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        holder.mGoodsYPriceEdt.removeTextChangedListener(holder.yPriceWatcher);
        holder.mGoodsYPriceEdt.addTextChangedListener(holder.yPriceWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String msg = "" + s;
                if ((msg == null) || (msg.equals("")) || (msg == "") || msg.equals(".")) {
                } else {
                    StoreModelListDate.DataBean.ModelsBean detailsInfo;
                    int row = (int) holder.mGoodsYPriceEdt.getTag();
                    // Same rule as the price field: empty text or a lone point is ignored and zero
                    // clears the field.
                    if (Float.parseFloat(msg) != 0) {
                        detailsInfo = resultList.get(row);
                        detailsInfo.setMarketprice(Float.parseFloat(msg));
                        resultList.set(row, detailsInfo);
                    } else {
                        holder.mGoodsYPriceEdt.setText("");
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        holder.productIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time. selectClickListener must be
                // registered before the icon is tapped.
                selectClickListener.slecet(position);
            }
        });
        holder.deleteSpecIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean at the delete button's tagged row is unchecked and stored back before
                // deleteClickListener is called. The adapter itself removes nothing; removal is
                // left to that listener, which must be set beforehand.
                isChecked = true;
                int row = (int) holder.deleteBtn.getTag();
                StoreModelListDate.DataBean.ModelsBean detailsInfo = resultList.get(row);
                detailsInfo.setChecked(false);
                resultList.set(row, detailsInfo);
                deleteClickListener.delete(row);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views and the three current text watchers, so each bind can detach the
     * previous watcher before attaching its own.
     */
    static class ViewHolder {
        LinearLayout productSpecNameLL, productSpecIconRLL;
        EditText mGoodsSepecEdt, mGoodsPriceEdt, mGoodsYPriceEdt;
        ImageView productIconIv, deleteSpecIv;
        TextView productUrlTv;
        RelativeLayout productSepecDeleteRll;
        Button deleteBtn;
        TextWatcher specWatcher, priceWatcher, yPriceWatcher;
    }
}
