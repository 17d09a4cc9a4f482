/*
 * Shows withdrawal records from CXWalletCashInfoResult, one row per entry, reusing rows through a
 * ViewHolder in the row tag. The row layout has a header section and a content section. This
 * adapter hides the header and fills only the content with status, time and amount.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.analyze.CXWalletCashInfoResult;

import java.io.Serializable;
import java.util.List;

public class CXStoreWalletCashListAdapter extends BaseAdapter {

  private List<CXWalletCashInfoResult.DataBean> resultList;
  private Context context;

  public CXStoreWalletCashListAdapter(Context context, List<CXWalletCashInfoResult.DataBean> resultList) {
    this.context = context;
    this.resultList = resultList;
  }

  @Override
  public int getCount() {
    return resultList != null ? resultList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Returns the entry cast to Serializable, or the boxed Integer 0 when the list is null, with
    // no range check on position.
    return resultList != null ? (Serializable) resultList.get(position) : 0;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {
    CXWalletCashInfoResult.DataBean resultData = resultList.get(position);
    ViewHolder mHolder = null;
    if (convertView == null) {
      convertView = LinearLayout.inflate(context, R.layout.act_wallet_cash_item, null);
      mHolder = new ViewHolder();
      mHolder.itemHeadLL = (LinearLayout) convertView.findViewById(R.id.item_head_ll);
      mHolder.itemContentRL = (RelativeLayout) convertView.findViewById(R.id.item_content_rl);
      mHolder.mWalletCashTypeTv = (TextView) convertView.findViewById(R.id.wallet_cash_type_tv);
      mHolder.mWalletCashTimerTv = (TextView) convertView.findViewById(R.id.wallet_cash_timer_tv);
      mHolder.mWalletCashMoneyTv = (TextView) convertView.findViewById(R.id.wallet_cash_money_tv);
      convertView.setTag(mHolder);
    } else {
      mHolder = (ViewHolder) convertView.getTag();
    }

    // Both visibilities are set on every bind, so a recycled row never shows the header section.
    mHolder.itemHeadLL.setVisibility(View.GONE);
    mHolder.itemContentRL.setVisibility(View.VISIBLE);
    // State 0 shows "withdrawing" (提现中); any other state value shows "withdrawn" (已提现).
    if (resultData.getState() == 0) {
      mHolder.mWalletCashTypeTv.setText("提现中");
    } else {
      mHolder.mWalletCashTypeTv.setText("已提现");
    }
    // The created value is shown unformatted after the time label.
    mHolder.mWalletCashTimerTv.setText("时 间：" + resultData.getCreated());
    // The amount is shown as an outgoing sum, e.g. a profit of 12.5 appears as "-12.5".
    mHolder.mWalletCashMoneyTv.setText("-" + resultData.getProfit());
    return convertView;
  }

  static class ViewHolder {
    private LinearLayout itemHeadLL;
    private RelativeLayout itemContentRL;
    private TextView mWalletCashTypeTv;
    private TextView mWalletCashTimerTv;
    private TextView mWalletCashMoneyTv;
  }

}
