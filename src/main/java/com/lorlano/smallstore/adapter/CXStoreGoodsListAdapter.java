/*
 * Drives the product list rows. Each row shows an image, a name, prices, sales counts and a
 * creation time, plus three tappable action areas whose icons, labels and click targets switch on
 * the item's switch type. Type 0 offers delete, preview and put on shelf; any other type offers
 * take down, promote and share. Clicks go to four caller-supplied listeners: the lower listener
 * gets the product id, an action code (-1 delete, 1 put on shelf, 0 take down) and the row
 * position, preview gets the product id, and share and promote get the position. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.data.StoreProductResult;

import java.util.List;

import org.xutils.x;

/**
 * describe: 商品列表
 */

public class CXStoreGoodsListAdapter extends BaseAdapter {
    private Context context;
    private List<StoreProductResult.DataBean> resultList;

    public CXStoreGoodsListAdapter(Context context, List<StoreProductResult.DataBean> resultList, ItemLowerClickListener lowerClickListener, ItemShareClickListener shareClickListener, ItemPreviewClickListener previewClickListener, ItemExtClickListener extClickListener) {
        this.context = context;
        this.resultList = resultList;
        this.lowerClickListener = lowerClickListener;
        this.shareClickListener = shareClickListener;
        this.previewClickListener = previewClickListener;
        this.extClickListener = extClickListener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position.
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
        // Declared final so the click closures capture this row's product and position, not those
        // of the recycled view's previous item.
        final StoreProductResult.DataBean resultData = resultList.get(position);
        // Views are inflated and looked up only for a new row; recycled rows take the holder from
        // the tag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_store_product, null);
            viewHolder = new ViewHolder();
            viewHolder.mIconAvare = (ImageView) convertView.findViewById(R.id.icon_avare);
            viewHolder.mProuctNameTv = (TextView) convertView.findViewById(R.id.prouct_name_tv);
            viewHolder.mPriceTv = (TextView) convertView.findViewById(R.id.priceTv);
            viewHolder.mOriginalpriceTv = (TextView) convertView.findViewById(R.id.originalpriceTv);
            viewHolder.mProuctMemberTv = (TextView) convertView.findViewById(R.id.prouct_member_tv);
            viewHolder.mProuctNumLl = (LinearLayout) convertView.findViewById(R.id.prouct_num_ll);
            viewHolder.mProuctCountTv = (TextView) convertView.findViewById(R.id.prouct_count_tv);
            viewHolder.mProuctNumTv = (TextView) convertView.findViewById(R.id.prouct_num_tv);
            viewHolder.mProuctTimeTv = (TextView) convertView.findViewById(R.id.prouct_time_tv);
            viewHolder.mItemLowerLl = (LinearLayout) convertView.findViewById(R.id.item_lower_ll);
            viewHolder.lowerTv = (TextView) convertView.findViewById(R.id.lower_tv);
            viewHolder.mItemExtLl = (LinearLayout) convertView.findViewById(R.id.item_ext_ll);
            viewHolder.mExtTv = (TextView) convertView.findViewById(R.id.ext_tv);
            viewHolder.mItemShareLl = (LinearLayout) convertView.findViewById(R.id.item_share_ll);
            viewHolder.mShareTv = (TextView) convertView.findViewById(R.id.share_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (resultData.getDiscount() == 1) {
            viewHolder.mProuctMemberTv.setVisibility(View.GONE);
        } else {
            viewHolder.mProuctMemberTv.setVisibility(View.GONE);
        }
        x.image().bind(viewHolder.mIconAvare, resultData.getImgsmall());
        viewHolder.mProuctNameTv.setText(resultData.getProduct());
        viewHolder.mPriceTv.setText("￥" + resultData.getPrice());
        viewHolder.mOriginalpriceTv.setText("￥" + resultData.getMarketprice());
        // The flag is set again on every bind so recycled rows keep the crossed-out market price.
        viewHolder.mOriginalpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线;
        // Both sales lines read the same count, so a count of 7 shows as 7 on the total line and
        // on the sales line.
        viewHolder.mProuctNumTv.setText("总销量:" + resultData.getCount());
        viewHolder.mProuctCountTv.setText("销量:" + resultData.getCount());
        viewHolder.mProuctTimeTv.setText("添加:" + resultData.getCreatedtime());

        // Icons go in the top compound drawable slot, above the label. Both branches restyle all
        // three action areas, so a recycled row never keeps the other state's icons or text.
        if (resultData.getSwitchType() == 0) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.goods_prouct_delete);
            viewHolder.lowerTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            viewHolder.lowerTv.setText("删除");

            Drawable drawableExt = context.getResources().getDrawable(R.mipmap.goods_product_preview);
            viewHolder.mExtTv.setCompoundDrawablesWithIntrinsicBounds(null, drawableExt, null, null);
            viewHolder.mExtTv.setText("预览");

            Drawable drawableShare = context.getResources().getDrawable(R.mipmap.goods_prouct_up);
            viewHolder.mShareTv.setCompoundDrawablesWithIntrinsicBounds(null, drawableShare, null, null);
            viewHolder.mShareTv.setText("上架");

            // Listeners go on the enclosing layouts rather than the labels, so the whole area is
            // the tap target. They are replaced on every bind.
            viewHolder.mItemExtLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Preview passes the product id rather than the position, unlike the other
                    // non-lower listeners.
                    previewClickListener.preview(resultData.getProductid());
                }
            });
            viewHolder.mItemShareLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 1 asks the caller to put the product on sale; the delete area below
                    // sends -1 through the same listener, so the caller separates the two by the
                    // code.
                    lowerClickListener.lower(resultData.getProductid(), 1, position);
                }
            });
            viewHolder.mItemLowerLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    lowerClickListener.lower(resultData.getProductid(), -1, position);
                }
            });
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.goods_prouct_down);
            viewHolder.lowerTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            viewHolder.lowerTv.setText("下架");

            Drawable drawableExt = context.getResources().getDrawable(R.mipmap.goods_prouct_ext);
            viewHolder.mExtTv.setCompoundDrawablesWithIntrinsicBounds(null, drawableExt, null, null);
            viewHolder.mExtTv.setText("推广");

            Drawable drawableShare = context.getResources().getDrawable(R.mipmap.goods_prouct_share);
            viewHolder.mShareTv.setCompoundDrawablesWithIntrinsicBounds(null, drawableShare, null, null);
            viewHolder.mShareTv.setText("分享");
            // For on-sale products the promote and share areas report only the position, leaving
            // the caller to look up the item.
            viewHolder.mItemExtLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    extClickListener.ext(position);
                }
            });
            viewHolder.mItemShareLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareClickListener.share(position);
                }
            });
            viewHolder.mItemLowerLl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 0 asks the caller to take the product off sale.
                    lowerClickListener.lower(resultData.getProductid(), 0, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Shared by the delete, put-on-shelf and take-down areas; the action code passed to it tells
     * them apart.
     */
    ItemLowerClickListener lowerClickListener;

    public interface ItemLowerClickListener {
        public void lower(int id, int type, int position);
    }

    ItemShareClickListener shareClickListener;

    public interface ItemShareClickListener {
        public void share(int position);
    }

    ItemExtClickListener extClickListener;

    public interface ItemExtClickListener {
        public void ext(int position);
    }

    /**
     * Called with the product id of a type 0 row when its preview area is tapped.
     */
    ItemPreviewClickListener previewClickListener;

    public interface ItemPreviewClickListener {
        public void preview(int productId);
    }

    /**
     * Caches every child view found at inflation time so binds skip findViewById; the layouts are
     * kept as click targets.
     */
    static class ViewHolder {
        private ImageView mIconAvare;
        private TextView mProuctNameTv, mProuctMemberTv, mProuctNumTv, mProuctCountTv, mProuctTimeTv, mPriceTv, mOriginalpriceTv;
        private LinearLayout mProuctNumLl, mItemLowerLl, mItemExtLl, mItemShareLl;
        private TextView lowerTv, mExtTv, mShareTv;
    }
}
