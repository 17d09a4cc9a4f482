/*
 * Feeds a ListView of participants who won nothing, using the same DataBean type as the winners
 * list. Each row shows a circular avatar and a nickname. Rows are inflated once and then reused
 * through a ViewHolder kept in the view's tag. No click handling is attached.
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
 * @Description: 未中奖参与者的Adapter
 ********************************************************************/

public class CXPrizePeopleNoListAdapter extends BaseAdapter {

    private Context context;

    private List<CXPrizePeopleListResult.DataBean> resultList;

    public CXPrizePeopleNoListAdapter(Context context, List<CXPrizePeopleListResult.DataBean> resultList) {
        this.context = context;
        this.resultList = resultList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CXPrizePeopleListResult.DataBean resultData = resultList.get(position);
        ViewHolder mHolder;
        // Only a newly inflated row runs the findViewById lookups. A recycled row gets its holder
        // back from the tag, which is why setTag must follow inflation.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_prize_people_no_list, null);
            mHolder = new ViewHolder();
            mHolder.avatarIv = (ImageView) convertView.findViewById(R.id.prize_avatar_iv);
            mHolder.nameTv = (TextView) convertView.findViewById(R.id.prize_name_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The default head drawable shows while loading and on failure, cropped to a circle.
        // Binding a new url replaces whatever image a recycled row showed before.
        ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.avatar_head)
                .setFailureDrawableId(R.mipmap.avatar_head).setCircular(true).build();
        x.image().bind(mHolder.avatarIv, resultData.getAvatar(), imageOptions);
        mHolder.nameTv.setText(resultData.getNickname());
        return convertView;
    }

    static class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
    }
}
