/*
 * Supplies rows for a list of profiles, each showing the profile's avatar, loaded with Glide, and
 * its nickname. Rows are recycled through a ViewHolder kept in the row's tag, so each row's child
 * views are looked up only when it is first inflated.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.Profile;

import java.util.List;

public class AccountSwitchAdapter extends BaseAdapter
{

    private List<Profile> profileList;
    private LayoutInflater inflater;
    private Context context;

    public AccountSwitchAdapter(Context context, List<Profile> profileList) {
        this.context = context;
        this.profileList = profileList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return profileList == null ? 0 : profileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to getCount()-1 give null instead of throwing.
        return (position < 0 || position >= getCount()) ? null : profileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Profile profile = profileList.get(position);
        // Only a new row is inflated and searched for its children; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_account_switch, null);
            holder = new ViewHolder();
            holder.iconIv = (ImageView) convertView.findViewById(R.id.round_avater_iv);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.userCb = (CheckBox) convertView.findViewById(R.id.userCb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Avatar and name are set on every call because a recycled row still shows the profile it
        // held before.
        Glide.with(context).load(profile.getAvatar()).into(holder.iconIv);
        holder.userNameTv.setText(profile.getNickname());
        return convertView;
    }

    static class ViewHolder {

        ImageView iconIv;
        TextView userNameTv;
        CheckBox userCb;
    }
}
