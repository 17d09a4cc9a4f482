/*
 * Builds, for each GoodsDetailsData entry, a row of selectable spec labels laid out in a
 * BaseFlowLayout. Clicking a label highlights it, resets its siblings in the same row, and sends
 * the supplied Handler a message. The message carries the label's index as "count" and its text as
 * "type_name". Rows are not recycled: each getView call inflates a fresh row, so a row rebuilt by
 * the list shows no selection. The mFlowLayout and bundle fields are overwritten on each call.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.GoodsDetailsData;
import com.lorlano.smallstore.view.BaseFlowLayout;

import java.util.List;

public class ComListviewAdapter extends BaseAdapter {

    private List<GoodsDetailsData> lables;// 数据源
    private Context context;
    private Handler mHandler;
    private Bundle bundle;
    /**
     * The message code the receiving Handler has to match to recognise a spec selection.
     */
    private int SELCT_SUCCESS = 0x123;
    private BaseFlowLayout mFlowLayout;

    public ComListviewAdapter(List<GoodsDetailsData> dateModle, Context context,
                              Handler mHandler) {
        super();
        lables = dateModle;
        this.context = context;
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        return lables != null ? lables.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry at the position, which is null when the stored entry is null. The
        // position is not range-checked.
        return lables.get(position) != null ? lables.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // convertView is ignored, so every call builds a new row and new label views.
        View itemView = LayoutInflater.from(context).inflate(R.layout.emp_dialog_item, null);
        if (itemView != null) {
            TextView typeTxt = (TextView) itemView.findViewById(R.id.type_txt);
            typeTxt.setText("选择规格 ");

            mFlowLayout = (BaseFlowLayout) itemView.findViewById(R.id.news_top_title_base_flowlayout);

            // Labels are added only while the flow layout is empty, so they cannot be added twice
            // to the same layout.
            if (mFlowLayout.getChildCount() == 0) {
                // One label per model of the entry, e.g. three models give labels with indexes 0,
                // 1 and 2.
                TextView[] textViews = new TextView[lables.get(position).getData().getModels().size()];// 标签个数
                for (int i = 0; i < lables.get(position).getData().getModels().size(); i++) {
                    TextView tv = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.news_top_title_search_, mFlowLayout, false);
                    textViews[i] = tv;
                    textViews[i].setBackgroundResource(R.drawable.news_top_title_search_bg);
                    textViews[i].setTextColor(Color.parseColor("#535353"));
                    textViews[i].setText(lables.get(position).getData().getModels().get(i).getTitle());
                    // This index tag is replaced by the whole array in the next loop. onClick
                    // therefore finds a label's index from its place in the array.
                    textViews[i].setTag(i);
                    mFlowLayout.addView(textViews[i]);
                }
                // each label keeps the whole group as its tag so a click can reset its siblings
                for (int j = 0; j < textViews.length; j++) {
                    textViews[j].setTag(textViews);
                    textViews[j].setOnClickListener(new LableClickListener());
                }
            }

        }
        return itemView;
    }


    class LableClickListener implements View.OnClickListener {

        public LableClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The tag set in getView holds every label of this row.
            TextView[] textViews = (TextView[]) v.getTag();
            final TextView tv = (TextView) v;
            // Compares each sibling with the clicked view (View equality is identity). E.g.
            // tapping the second of three labels highlights index 1, sends count "1", and resets
            // labels 0 and 2.
            for (int i = 0; i < textViews.length; i++) {
                if (tv.equals(textViews[i])) {
                    textViews[i].setBackgroundResource(R.drawable.news_top_title_search_label_bg);
                    textViews[i].setTextColor(Color.parseColor("#FFFFFF"));
                    Message message = new Message();
                    // A new Bundle and Message are created per click; the field keeps only the
                    // latest bundle.
                    bundle = new Bundle();
                    bundle.putString("count", i + "");
                    bundle.putString("type_name", tv.getText().toString());
                    message.setData(bundle);
                    message.what = SELCT_SUCCESS;
                    //发送消息
                    mHandler.sendMessage(message);
                } else {
                    textViews[i].setBackgroundResource(R.drawable.news_top_title_search_bg);
                    textViews[i].setTextColor(Color.parseColor("#535353"));
                }
            }
        }
    }
}
