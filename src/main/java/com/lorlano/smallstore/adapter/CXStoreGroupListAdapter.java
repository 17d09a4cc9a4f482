/*
 * Lists group-buy products. Each row shows an image, a title, the group size, a price and a
 * struck-through original price, and then two buttons chosen by the item's switch type. Switch
 * type 0 gives share and take down; any other type gives edit and delete, and edit opens
 * CXStoreAddGroupActivity with the item itself. Before that, an item with no models gets one
 * default model built from its own title, prices and image, so the item handed to the edit screen
 * always holds at least one model. Take down and delete both call the lower listener with the
 * group id, using codes 0 and 1.
 */
package com.lorlano.smallstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.goods.CXStoreAddGroupActivity;
import com.lorlano.smallstore.data.StoreAddGroupResult;
import com.lorlano.smallstore.data.StoreModelListDate;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * describe: 拼团商品列表
 */

public class CXStoreGroupListAdapter extends BaseAdapter {
    private Context context;
    private List<StoreAddGroupResult.DataBean> resultList;

    public CXStoreGroupListAdapter(Context context, List<StoreAddGroupResult.DataBean> resultList, ItemLowerClickListener lowerClickListener, ItemShareClickListener shareClickListener) {
        this.context = context;
        this.resultList = resultList;
        this.lowerClickListener = lowerClickListener;
        this.shareClickListener = shareClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for any position.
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
        ViewHolder viewHolder;
        // Declared final so the closures capture this row's item and position, and so the edit
        // screen receives the item object itself.
        final StoreAddGroupResult.DataBean resultData = resultList.get(position);
        // Inflation and lookups happen once per new row; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_store_group_main, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.icon_avare);
            viewHolder.title = (TextView) convertView.findViewById(R.id.group_name_tv);
            viewHolder.member = (TextView) convertView.findViewById(R.id.group_num_tv);
            viewHolder.price = (TextView) convertView.findViewById(R.id.priceTv);
            viewHolder.originalprice = (TextView) convertView.findViewById(R.id.originalpriceTv);
            viewHolder.commitTv = (TextView) convertView.findViewById(R.id.commitTv);
            viewHolder.lowerTv = (TextView) convertView.findViewById(R.id.lower_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        x.image().bind(viewHolder.imageView, resultData.getImgindex());
        viewHolder.title.setText(resultData.getTitle());
        // The group size is concatenated before the label, so a number of 3 shows as 3 followed by
        // the label.
        viewHolder.member.setText(resultData.getNumber() + "人团");
        viewHolder.price.setText("￥" + resultData.getPrice());
        viewHolder.originalprice.setText("￥" + resultData.getOriginalprice());
        viewHolder.originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线;
        // Both branches replace the text and listeners, so a recycled row does not keep the other
        // state's buttons.
        if (resultData.getSwitchType() == 0) {
            viewHolder.commitTv.setText("一键分享");
            viewHolder.commitTv.setBackgroundResource(R.mipmap.store_group_share);
            viewHolder.lowerTv.setText("下架");
            viewHolder.commitTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareClickListener.share(position);
                }
            });
            viewHolder.lowerTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    lowerClickListener.lower(resultData.getGpid(), 0, position);
                }
            });
        } else {
            viewHolder.commitTv.setText("编辑");
            viewHolder.commitTv.setBackgroundResource(R.mipmap.group_btn_bg);
            viewHolder.lowerTv.setText("删除");
            // The fill-in runs during binding and modifies the list item itself, so it happens
            // once per item: later binds find a non-empty model list and skip it.
            if (resultData.getModels() == null || resultData.getModels().size() == 0) {
                StoreModelListDate.DataBean.ModelsBean modelsBean = new StoreModelListDate.DataBean.ModelsBean();
                List<StoreModelListDate.DataBean.ModelsBean> modelList = new ArrayList<>();
                // The default model has id 0, is checked, has stock fixed at 50, and copies the
                // price and original price as its price and market price.
                modelsBean.setId(0);
                modelsBean.setTitle(resultData.getTitle());
                modelsBean.setPrice(resultData.getPrice());
                modelsBean.setMarketprice(resultData.getOriginalprice());
                modelsBean.setChecked(true);
                modelsBean.setStock(50);
                modelsBean.setImgurl(resultData.getImgindex());
                modelList.add(modelsBean);
                resultData.setModels(modelList);
            }
            viewHolder.commitTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter's context is cast to Activity here, so the adapter must be built
                    // with an Activity context for the edit button to work.
                    CXStoreAddGroupActivity.gotoActivity((Activity) context, 1, resultData);
                }
            });
            viewHolder.lowerTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 1 asks the caller to delete the group item; code 0 in the other branch
                    // asks it to take the item down.
                    lowerClickListener.lower(resultData.getGpid(), 1, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Receives the group id, the action code (0 take down, 1 delete) and the row position.
     */
    ItemLowerClickListener lowerClickListener;

    public interface ItemLowerClickListener {
        public void lower(int id, int type, int position);
    }

    ItemShareClickListener shareClickListener;

    public interface ItemShareClickListener {
        public void share(int position);
    }

    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView member;
        TextView price;
        TextView originalprice;
        TextView commitTv;
        TextView lowerTv;
    }
}
