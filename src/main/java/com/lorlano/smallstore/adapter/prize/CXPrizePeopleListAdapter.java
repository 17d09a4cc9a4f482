/*
 * Feeds a ListView of prize winners. Each row shows a circular avatar, a nickname, a prize tier
 * label and an action text. getView reuses recycled rows through a ViewHolder kept as the row's
 * tag, so the four child lookups run only when a row is first inflated. Rows whose state is not 3
 * get a click handler that passes the row position to the ItemDownrClickListener given to the
 * constructor. The caller maps that position back into the same list it passed in.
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
import com.lorlano.smallstore.data.prize.CXPrizePeopleListResult;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/********************************************************************
 * @Description: 中奖名单的Adapter
 ********************************************************************/

public class CXPrizePeopleListAdapter extends BaseAdapter {

    /**
     * Tier labels indexed by the item's level. getView caps the index at the last entry, so a
     * level of 7 becomes min(7, 3) = 3 and shows the fourth label.
     */
    private static final String[] LEVELS = {"一等奖", "二等奖", "三等奖", "四等奖"};

    /**
     * Gets the position of a tapped action text. onClick calls it without a null check, so it must
     * be non-null whenever any row has a state other than 3.
     */
    ItemDownrClickListener downrClickListener;

    private Context context;

    private List<CXPrizePeopleListResult.DataBean> resultList;

    public CXPrizePeopleListAdapter(Context context, List<CXPrizePeopleListResult.DataBean> resultList,
                                    ItemDownrClickListener downrClickListener) {
        this.context = context;
        this.resultList = resultList;
        this.downrClickListener = downrClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView shows nothing.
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
        CXPrizePeopleListResult.DataBean resultData = resultList.get(position);
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_prize_people_list, null);
            mHolder = new ViewHolder();
            mHolder.avatarIv = (ImageView) convertView.findViewById(R.id.prize_avatar_iv);
            mHolder.nameTv = (TextView) convertView.findViewById(R.id.prize_name_tv);
            mHolder.levelTv = (TextView) convertView.findViewById(R.id.prize_level_tv);
            mHolder.downTv = (TextView) convertView.findViewById(R.id.prize_down_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Loading and failure both show the default head drawable, and setCircular crops the
        // avatar to a circle. The options are rebuilt on every getView call.
        ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.avatar_head)
                .setFailureDrawableId(R.mipmap.avatar_head).setCircular(true).build();
        x.image().bind(mHolder.avatarIv, resultData.getAvatar(), imageOptions);
        mHolder.nameTv.setText(resultData.getNickname());
        mHolder.levelTv.setText(LEVELS[Math.min(resultData.getLevel(), LEVELS.length - 1)]);
        // State 3 means the prize has been handed over.
        if (resultData.getState() == 3) {
            mHolder.downTv.setText("已完成");
            // A recycled row may still carry the handler from an earlier unfinished item. Clearing
            // it stops a completed row from calling down().
            mHolder.downTv.setOnClickListener(null);
        } else {
            mHolder.downTv.setText("确认领取");
            // position is captured per bind, so a recycled row always reports the item it
            // currently shows.
            mHolder.downTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downrClickListener.down(position);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView levelTv;
        TextView downTv;
    }

    public interface ItemDownrClickListener {
        void down(int position);
    }
}
