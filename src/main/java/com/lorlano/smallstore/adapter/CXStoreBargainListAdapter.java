/*
 * Backs a ListView of bargain items: getView inflates one row layout only when no view is
 * recycled, keeps the child views in a ViewHolder stored as the view tag, and rebinds every field
 * on each call. The middle line of each row depends on the tab type given at construction. The two
 * buttons depend on each item's switch type: type 1 gets share and take-down, and any other type
 * gets edit plus a second button whose label depends on the tab. Clicks are not handled here; they
 * are passed, with the row position, to three caller-supplied listener interfaces, and the lower
 * button also passes the item id and an action code.
 */
package com.lorlano.smallstore.adapter;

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
import com.lorlano.smallstore.data.StoreBargainListResult;

import java.util.List;

import org.xutils.x;

/**
 * describe: 砍价商品列表
 */

public class CXStoreBargainListAdapter extends BaseAdapter {
    private Context context;
    private List<StoreBargainListResult.DataBean> resultList;
    /**
     * Tab type read by getView. 2 shows the start time, 1 (taken down) hides the middle line, and
     * any other value (0, on sale) shows the helper count. For items whose switch type is not 1,
     * tab 1 also turns the second button into a put-on-shelf button.
     */
    private int typeClass;//选型卡类型

    public CXStoreBargainListAdapter(Context context, List<StoreBargainListResult.DataBean> resultList, int typeClass, ItemLowerClickListener lowerClickListener, ItemShareClickListener shareClickListener, ItemEditClickListener editClickListener) {
        this.context = context;
        this.resultList = resultList;
        this.typeClass = typeClass;
        this.lowerClickListener = lowerClickListener;
        this.shareClickListener = shareClickListener;
        this.editClickListener = editClickListener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list shows nothing instead of asking getView for
        // items.
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return resultList != null ? resultList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the slot rather than the item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Declared final so the click closures below capture this row's item and position rather
        // than those of the recycled view's previous owner.
        final StoreBargainListResult.DataBean resultData = resultList.get(position);
        // Child lookups run once per inflated row; a recycled view already carries its holder in
        // the tag set below.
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
        // On tab 2 the line shows the start time in the pet_co color; a null start time hides it
        // with INVISIBLE, so the row keeps its height.
        if (typeClass == 2) {
            if (resultData.getStarttime() != null) {
                viewHolder.member.setVisibility(View.VISIBLE);
                viewHolder.member.setText("开始时间：" + resultData.getStarttime());
                viewHolder.member.setTextColor(context.getResources().getColor(R.color.pet_co));
            } else {
                viewHolder.member.setVisibility(View.INVISIBLE);
            }
        } else if(typeClass == 1){// 1.已下架
            viewHolder.member.setVisibility(View.INVISIBLE);
        } else { //0.已上架
            viewHolder.member.setText(resultData.getNumber() + "人助力");
        }
        viewHolder.price.setText("￥" + resultData.getPrice());
        // A zero original price falls back to the other origin price field: originalprice 0 with
        // originprice 59 shows ￥59, while originalprice 80 shows ￥80.
        if (resultData.getOriginalprice() == 0) {
            viewHolder.originalprice.setText("￥" + resultData.getOriginprice());
        } else {
            viewHolder.originalprice.setText("￥" + resultData.getOriginalprice());
        }
        // setFlags replaces the paint flags with the strike-through flag on every bind, so
        // recycled rows still show the crossed-out price.
        viewHolder.originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线;
        // Both branches set new listeners on every bind, so a recycled button never keeps a
        // closure for another row.
        if (resultData.getSwitchType() == 1) {
            viewHolder.commitTv.setText("一键分享");
            viewHolder.commitTv.setBackgroundResource(R.mipmap.store_group_share);
            viewHolder.lowerTv.setText("下架");
            viewHolder.lowerTv.setBackgroundResource(R.mipmap.group_btn_bg_1);

            viewHolder.commitTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareClickListener.share(position);
                }
            });
            viewHolder.lowerTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Action code 0 asks the caller to take this on-sale item down; the position
                    // lets the caller update the matching row.
                    lowerClickListener.lower(resultData.getId(), 0, position);
                }
            });
        } else {
            viewHolder.commitTv.setText("编辑");
            viewHolder.commitTv.setBackgroundResource(R.mipmap.group_btn_bg);
            // Tab 1 turns the lower button into a put-on-shelf button with the share background;
            // other tabs offer deletion.
            if (typeClass == 1) {
                viewHolder.lowerTv.setText("上架");
                viewHolder.lowerTv.setBackgroundResource(R.mipmap.store_group_share);
            } else {
                viewHolder.lowerTv.setText("删除");
                viewHolder.lowerTv.setBackgroundResource(R.mipmap.group_btn_bg_1);
            }
            viewHolder.commitTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    editClickListener.edit(position);
                }
            });
            viewHolder.lowerTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code -1 is sent for both the put-on-shelf and the delete label, so the
                    // caller receives the same code for both.
                    lowerClickListener.lower(resultData.getId(), -1, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Receives the item id, the action code (0 from switch type 1 rows, -1 otherwise) and the row
     * position.
     */
    ItemLowerClickListener lowerClickListener;

    public interface ItemLowerClickListener {
        public void lower(int id, int type, int position);
    }

    ItemShareClickListener shareClickListener;

    public interface ItemShareClickListener {
        public void share(int position);
    }

    ItemEditClickListener editClickListener;

    public interface ItemEditClickListener {
        public void edit(int position);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not once per bind.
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
