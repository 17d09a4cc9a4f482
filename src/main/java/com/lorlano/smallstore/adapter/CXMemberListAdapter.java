/*
 * Lists store members from CXMemberResult.DataBean entries in R.layout.item_store_member_list
 * rows. Each row shows the avatar, nickname, mobile and a balance line built from getProfit. Row
 * views are reused through a ViewHolder in the view tag, and the avatar is requested from the
 * xUtils image loader on every bind.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.CXMemberResult;
import com.lorlano.smallstore.view.RoundViewImage;

import java.io.Serializable;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/********************************************************************
 * @Description: 会员列表的Adapter
 ********************************************************************/

public class CXMemberListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Read by position in getView. A null list makes getCount report zero rows.
     */
    private List<CXMemberResult.DataBean> memberList;

    public CXMemberListAdapter(Context context, List<CXMemberResult.DataBean> memberList) {
        this.context = context;
        this.memberList = memberList;
    }

    @Override
    public int getCount() {
        return memberList != null ? memberList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return memberList != null ? (Serializable) memberList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CXMemberResult.DataBean member = memberList.get(position);
        ViewHolder mHolder;
        // Only a fresh row is inflated and its four children looked up. Recycled rows take their
        // ViewHolder from the tag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_store_member_list, null);
            mHolder = new ViewHolder();
            mHolder.avatar = (RoundViewImage) convertView.findViewById(R.id.avatar);
            mHolder.userNameTv = (TextView) convertView.findViewById(R.id.user_name);
            mHolder.mobileTv = (TextView) convertView.findViewById(R.id.alias);
            mHolder.yuETv = (TextView) convertView.findViewById(R.id.person_right_iv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // 设置头像
        ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.avatar_head)
                .setFailureDrawableId(R.mipmap.avatar_head).setCircular(true).setUseMemCache(false).build();
        // Both the loading and failure images are R.mipmap.avatar_head, and the image is drawn
        // circular. Memory cache is off, so each bind requests the avatar again instead of taking
        // it from memory.
        x.image().bind(mHolder.avatar, member.getAvatar(), imageOptions);

        mHolder.userNameTv.setText(member.getNickname());
        mHolder.mobileTv.setText(member.getMobile());
        // Balance is the label followed by getProfit as text, so a profit of 50 gives "余额：50".
        mHolder.yuETv.setText("余额：" + member.getProfit());
        return convertView;
    }

    /**
     * Caches the avatar and three text views of one row.
     */
    static class ViewHolder {
        private RoundViewImage avatar;
        private TextView userNameTv;
        private TextView mobileTv;
        private TextView yuETv;
    }
}
