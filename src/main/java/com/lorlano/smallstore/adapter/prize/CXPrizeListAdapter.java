/*
 * Builds one row per raffle, showing its first image, title, participant count and start–end span.
 * The bottom button and the share button depend on switchType, and their taps go to the two
 * listeners passed to the constructor, together with the row's position. Recycled rows keep their
 * views in a ViewHolder tag, and every field and listener is reset on each call.
 */
package com.lorlano.smallstore.adapter.prize;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.data.prize.CXPrizeListResult;

import java.util.List;

import org.xutils.x;

/********************************************************************
 * @Description: 抽奖活动列表的Adapter
 ********************************************************************/

public class CXPrizeListAdapter extends BaseAdapter {

    /**
     * Set only through the constructor and called without a null check, so both listeners must be
     * non-null.
     */
    ItemDeleteClickListener deleteClickListener;

    ItemShareClickListener shareClickListener;

    private Context context;

    private List<CXPrizeListResult.DataBean> resultList;

    public CXPrizeListAdapter(Context context, List<CXPrizeListResult.DataBean> resultList,
                              ItemDeleteClickListener deleteClickListener, ItemShareClickListener shareClickListener) {
        this.context = context;
        this.resultList = resultList;
        this.deleteClickListener = deleteClickListener;
        this.shareClickListener = shareClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView assume a list.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        CXPrizeListResult.DataBean resultData = resultList.get(position);
        ViewHolder mHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout_* attributes of the item layout are
            // not applied.
            convertView = LinearLayout.inflate(context, R.layout.item_prize_list, null);
            mHolder = new ViewHolder();
            mHolder.imageIv = (ImageView) convertView.findViewById(R.id.prize_img_iv);
            mHolder.titleTv = (TextView) convertView.findViewById(R.id.prize_title_tv);
            mHolder.numberTv = (TextView) convertView.findViewById(R.id.prize_number_tv);
            mHolder.timeTv = (TextView) convertView.findViewById(R.id.prize_time_tv);
            mHolder.shareTv = (TextView) convertView.findViewById(R.id.prize_share_tv);
            mHolder.lowerTv = (TextView) convertView.findViewById(R.id.prize_lower_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // getImgurls must hold at least one entry, or get(0) throws.
        x.image().bind(mHolder.imageIv, resultData.getImgurls().get(0));
        mHolder.titleTv.setText(resultData.getTitle());
        mHolder.numberTv.setText("参与人数：" + resultData.getNumber());
        // Start and end are shown as given, joined by " - ".
        mHolder.timeTv.setText(resultData.getStarted() + " - " + resultData.getEnded());
        // A running raffle (switchType 0) is shared or taken down (type 1); an ended one opens its
        // records (type 0).
        if (resultData.getSwitchType() == 0) {
            mHolder.shareTv.setVisibility(View.VISIBLE);
            mHolder.lowerTv.setText("下架");
            // The listener is replaced on every bind, so a recycled row never keeps the action its
            // earlier state used.
            mHolder.lowerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the row is bound and indexes resultList at that
                    // time.
                    deleteClickListener.delete(position, 1);
                }
            });
        } else {
            // Hidden only; the share listener below is still set, but a gone view cannot be
            // tapped.
            mHolder.shareTv.setVisibility(View.GONE);
            mHolder.lowerTv.setText("抽奖记录");
            mHolder.lowerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteClickListener.delete(position, 0);
                }
            });
        }
        // Reset on every bind so that a recycled row shares its current position.
        mHolder.shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareClickListener.share(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView imageIv;
        TextView titleTv;
        TextView numberTv;
        TextView timeTv;
        TextView shareTv;
        TextView lowerTv;
    }

    /**
     * Receives both actions of the bottom button; the callee must branch on type to tell them
     * apart.
     */
    public interface ItemDeleteClickListener {
        void delete(int position, int type);
    }

    public interface ItemShareClickListener {
        void share(int position);
    }
}
