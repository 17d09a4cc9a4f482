/*
 * Shows a list of balance records, each with its profit, a friend's circular avatar loaded through
 * xUtils, remarks, a day label and an hour:minute time. A month header appears only on a row whose
 * year-month differs from the row above it, so consecutive rows sharing a year-month share one
 * header. All dates are cut from the created string at fixed character positions and compared with
 * the device's current date.
 */
package com.lorlano.smallstore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.AssertListResult;
import com.lorlano.smallstore.bean.User;
import com.lorlano.smallstore.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CXAssertListAdapter extends BaseAdapter {
    /**
     * Read without null checks, so the list must be non-null.
     */
    private List<AssertListResult> datasList;
    private LayoutInflater inflater;
    Activity activity;
    ImageOptions options;

    @Override
    public int getCount() {
        return datasList.size();
    }

    public CXAssertListAdapter(Activity activity, LayoutInflater inflater, List<AssertListResult> datas) {
        this.inflater = inflater;
        this.datasList = datas;
        this.activity = activity;
        // The same avatar image is used while loading and on failure.
        options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.avatar)
                .setFailureDrawableId(R.mipmap.avatar).setCircular(true).build();
    }

    @Override
    public Object getItem(int position) {
        return datasList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_assert_list, null);
            holder = new ViewHolder();
            holder.creatTime = (TextView) convertView.findViewById(R.id.createtime);
            holder.createDay = (TextView) convertView.findViewById(R.id.create_day);
            holder.createHour = (TextView) convertView.findViewById(R.id.create_hour);
            holder.pricce = (TextView) convertView.findViewById(R.id.price);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.creRL = (RelativeLayout) convertView.findViewById(R.id.createtime_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only positive profits get a "+", e.g. 5 shows "+5", while 0 shows "0" and -3 shows "-3".
        if (datasList.get(position).getProfit() > 0) {
            holder.pricce.setText("+" + datasList.get(position).getProfit());
        } else {
            holder.pricce.setText(datasList.get(position).getProfit() + "");
        }

        x.image().bind(holder.avatar, datasList.get(position).getFriend().getAvatar(), options);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssertListResult.Friend friend = datasList.get(position).getFriend();
                User user = new User();
                user.setAvatar(friend.getAvatar());
                user.setFriendship(friend.getFriendship());
                user.setLevel(friend.getLevel());
                user.setNickname(friend.getNickname());
                user.setRole(friend.getRole());
                user.setUid(friend.getUid());
            }
        });

        // created is read at fixed indexes, so it needs at least 16 characters laid out like
        // "2020-03-07 09:05": year 0-4, month 5-7, date 0-10, hour 11-13 and minute 14-16, giving
        // the time "09:05".
        String timeString = datasList.get(position).getCreated();
        // Hidden first because a recycled row may still show the header of an earlier row.
        holder.creRL.setVisibility(View.GONE);
        if (checkSameYear(position) == false) {
            holder.creRL.setVisibility(View.VISIBLE);
            // In the current year the header is just the month, such as "本月" or "3月"; other years
            // give e.g. "2019年03月" with the zero kept.
            if (checkThisyear(timeString.substring(0, 4))) {
                holder.creatTime.setText(buildMonth(timeString.substring(5, 7)));
                holder.creRL.setVisibility(View.VISIBLE);
            } else {
                holder.creatTime.setText(timeString.substring(0, 4) + "年" + timeString.substring(5, 7) + "月");
            }
        }

        holder.createDay.setText(buildDay(timeString.substring(0, 10)));
        holder.createHour.setText(timeString.substring(11, 13) + ":" + timeString.substring(14, 16));
        // Red is reset on every bind because type 2 rows turn the price gray and rows are
        // recycled.
        holder.pricce.setTextColor(activity.getResources().getColor(R.color.dialog_red));
        holder.content.setText(datasList.get(position).getRemarks());
        // Type 2 gets gray text; type 1 and any other value keep red.
        switch (datasList.get(position).getType()) {
            case 1:
                break;
            case 2:
                holder.pricce.setTextColor(activity.getResources().getColor(R.color.text_66));
                break;
        }

        return convertView;
    }

    static class ViewHolder {
        TextView content, creatTime, createDay, createHour, pricce;
        RoundImageView avatar;
        RelativeLayout creRL;
    }

    /**
     * Compares the first 7 characters, "yyyy-MM", so it is true only when year and month both
     * match the previous row: "2020-03-01" after "2020-03-20" is true, after "2020-02-28" false.
     * Position 0 always returns false, so the first row always gets a header.
     */
    private Boolean checkSameYear(int position) {
        if (position == 0) {
            return false;
        } else {
            if (datasList.get(position).getCreated().substring(0, 7).equals(
                    datasList.get(position - 1).getCreated().substring(0, 7))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 判断该年份是否是今年
     */
    Boolean checkThisyear(String yearString) {
        // The year comes from the device clock and default time zone, and the match is plain
        // string equality.
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        String nowYear = df.format(new Date());// new Date()为获取当前系统时间
        if (yearString.equals(nowYear)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the month is compared with the current month, so the caller checks the year first.
     * Otherwise a leading zero is dropped: "03" gives "3月", "11" gives "11月".
     */
    String buildMonth(String monthString) {
        SimpleDateFormat df = new SimpleDateFormat("MM");
        String nowMonth = df.format(new Date());
        if (monthString.equals(nowMonth)) {
            return "本月";
        } else {
            if (monthString.substring(0, 1).equals("0")) {
                return monthString.substring(1, 2) + "月";
            } else {
                return monthString + "月";
            }
        }
    }

    /**
     * The whole date is compared with today's; otherwise the day of month is shown without its
     * leading zero: "2020-03-07" becomes "7号".
     */
    String buildDay(String dateString) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String nowDay = df.format(new Date());
        // Characters 8-10 hold the day of month, e.g. "17" from "2020-03-17" gives "17号".
        String dayString = dateString.substring(8, 10);
        if (dateString.equals(nowDay)) {
            return "今天";
        } else {
            if (dayString.substring(0, 1).equals("0")) {
                return dayString.substring(1, 2) + "号";
            } else {
                return dayString + "号";
            }
        }
    }
}
