/*
 * Binds coupon entries from a list of CXCouponListResult.DataBean into reusable rows of
 * R.layout.act_coupon_list_item. The host passes in the list and two callbacks. getCount and
 * getView read the list by position. Each row's delete and share areas report that row's position
 * back through ItemDeleteClickListener and ItemShareClickListener. A row is inflated only when no
 * recycled view is supplied, and its children are cached in a ViewHolder kept as the view's tag.
 * Later binds therefore only reset colours, texts, visibility and click handlers.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.data.CXCouponListResult;

import java.io.Serializable;
import java.util.List;

/********************************************************************
 * @Description: 优惠券列表的Adapter
 ********************************************************************/

public class CXCouponListAdapter extends BaseAdapter {

    /**
     * Receives the row position when a delete area is tapped. It is set once in the constructor
     * and read by every row's click handler, as is shareClickListener below.
     */
    CXCouponListAdapter.ItemDeleteClickListener deleteClickListener;

    CXCouponListAdapter.ItemShareClickListener shareClickListener;

    private Context context;

    /**
     * The same list reference the host passed in is read by position. A null list makes getCount
     * report zero rows.
     */
    private List<CXCouponListResult.DataBean> resultList;

    public CXCouponListAdapter(Context context, List<CXCouponListResult.DataBean> resultList,
                               ItemDeleteClickListener deleteClickListener, ItemShareClickListener shareClickListener) {
        this.context = context;
        this.resultList = resultList;
        this.deleteClickListener = deleteClickListener;
        this.shareClickListener = shareClickListener;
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
        CXCouponListResult.DataBean resultData = resultList.get(position);
        CXCouponListAdapter.ViewHolder mHolder;
        // With no view to reuse, inflate the layout and look up its children once, caching them in
        // a ViewHolder on the tag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.act_coupon_list_item, null);
            mHolder = new CXCouponListAdapter.ViewHolder();
            mHolder.mCouponYuanTv = (TextView) convertView.findViewById(R.id.coupon_yuan_tv);
            mHolder.mCouponFaceTv = (TextView) convertView.findViewById(R.id.coupon_face_tv);
            mHolder.mCouponDisTv = (TextView) convertView.findViewById(R.id.coupon_dis_tv);
            mHolder.mCouponTypeTv = (TextView) convertView.findViewById(R.id.coupon_type_tv);
            mHolder.mCouponPriceTv = (TextView) convertView.findViewById(R.id.coupon_price_tv);
            mHolder.mCouponTimeTv = (TextView) convertView.findViewById(R.id.coupon_time_tv);
            mHolder.mCouponNumTv = (TextView) convertView.findViewById(R.id.coupon_num_tv);
            mHolder.mCouponDeleteLL = (LinearLayout) convertView.findViewById(R.id.coupon_delete_ll);
            mHolder.mCouponShareLL = (LinearLayout) convertView.findViewById(R.id.coupon_share_ll);
            convertView.setTag(mHolder);
        } else {
            // A recycled row already carries its ViewHolder, so no lookups repeat. Each field
            // below still shows the previous item until it is reset.
            mHolder = (CXCouponListAdapter.ViewHolder) convertView.getTag();
        }
        // switchType 0 paints the currency text, amount and type badge with R.color.pet_gules on
        // shape_coupon_nor. Any other value uses R.color.pet_co on shape_coupon_nor_1. Both
        // branches set the same four properties, so a recycled row never keeps the other colour
        // scheme.
        if (resultData.getSwitchType() == 0) {
            mHolder.mCouponYuanTv.setTextColor(context.getResources().getColor(R.color.pet_gules));
            mHolder.mCouponFaceTv.setTextColor(context.getResources().getColor(R.color.pet_gules));
            mHolder.mCouponTypeTv.setBackgroundResource(R.drawable.shape_coupon_nor);
            mHolder.mCouponTypeTv.setTextColor(context.getResources().getColor(R.color.pet_gules));
        } else {
            mHolder.mCouponYuanTv.setTextColor(context.getResources().getColor(R.color.pet_co));
            mHolder.mCouponFaceTv.setTextColor(context.getResources().getColor(R.color.pet_co));
            mHolder.mCouponTypeTv.setBackgroundResource(R.drawable.shape_coupon_nor_1);
            mHolder.mCouponTypeTv.setTextColor(context.getResources().getColor(R.color.pet_co));
        }
        // The coupon type picks the badge label and which number is shown. Types 4, 7 and 9 show
        // getFacevalue with mCouponYuanTv visible and mCouponDisTv hidden. Types 6, 8 and 10 show
        // getRate with that visibility swapped, so type 8, for example, shows "医疗折扣券" and its rate
        // beside mCouponDisTv.
        if (resultData.getType() == 4) {
            mHolder.mCouponTypeTv.setText("满减券");
            // Prefixing "" turns the value into a String, so setText shows it as text. A bare int
            // passed to setText would be read as a string resource id. The same applies to the
            // rate and number lines.
            mHolder.mCouponFaceTv.setText("" + resultData.getFacevalue());
            mHolder.mCouponYuanTv.setVisibility(View.VISIBLE);
            mHolder.mCouponDisTv.setVisibility(View.GONE);
        } else if (resultData.getType() == 6) {
            mHolder.mCouponTypeTv.setText("产品折扣券");
            mHolder.mCouponFaceTv.setText("" + resultData.getRate());
            mHolder.mCouponYuanTv.setVisibility(View.GONE);
            mHolder.mCouponDisTv.setVisibility(View.VISIBLE);
        } else if (resultData.getType() == 7) {
            mHolder.mCouponTypeTv.setText("医疗券");
            mHolder.mCouponFaceTv.setText("" + resultData.getFacevalue());
            mHolder.mCouponYuanTv.setVisibility(View.VISIBLE);
            mHolder.mCouponDisTv.setVisibility(View.GONE);
        } else if (resultData.getType() == 8) {
            mHolder.mCouponTypeTv.setText("医疗折扣券");
            mHolder.mCouponFaceTv.setText("" + resultData.getRate());
            mHolder.mCouponYuanTv.setVisibility(View.GONE);
            mHolder.mCouponDisTv.setVisibility(View.VISIBLE);
        } else if (resultData.getType() == 9) {
            mHolder.mCouponTypeTv.setText("疫苗券");
            mHolder.mCouponFaceTv.setText("" + resultData.getFacevalue());
            mHolder.mCouponYuanTv.setVisibility(View.VISIBLE);
            mHolder.mCouponDisTv.setVisibility(View.GONE);
        } else if (resultData.getType() == 10) {
            mHolder.mCouponTypeTv.setText("驱虫折扣券");
            mHolder.mCouponFaceTv.setText("" + resultData.getRate());
            mHolder.mCouponYuanTv.setVisibility(View.GONE);
            mHolder.mCouponDisTv.setVisibility(View.VISIBLE);
        }
        // Threshold line: an int target of 100 gives "满100元可用".
        mHolder.mCouponPriceTv.setText("满" + resultData.getTarget() + "元可用");
        mHolder.mCouponTimeTv.setText(resultData.getStarttime() + " - " + resultData.getEndtime());
        mHolder.mCouponNumTv.setText("" + resultData.getNumber());

        // Handlers are replaced on every bind because the row may be recycled. The final position
        // captured here is the one this row now shows, so the callback reports the current item,
        // not the one the row was first built for.
        mHolder.mCouponDeleteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteClickListener.delete(position);
            }
        });

        mHolder.mCouponShareLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareClickListener.share(position);
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one inflated row, stored as that row's tag so findViewById runs
     * only when the row is first inflated.
     */
    static class ViewHolder {
        TextView mCouponYuanTv;
        TextView mCouponFaceTv;
        TextView mCouponDisTv;
        TextView mCouponTypeTv;
        TextView mCouponPriceTv;
        TextView mCouponTimeTv;
        TextView mCouponNumTv;
        LinearLayout mCouponDeleteLL;
        LinearLayout mCouponShareLL;
    }

    /**
     * Implemented by the host to handle a delete tap. The position is the adapter position of the
     * tapped row and indexes resultList; ItemShareClickListener passes the same kind of position.
     */
    public interface ItemDeleteClickListener {
        void delete(int position);
    }

    public interface ItemShareClickListener {
        void share(int position);
    }
}
