/*
 * Lists the store's coupons in three tabs, pages through them with pull-to-refresh, and lets each
 * row be deleted after confirmation or shared. Each list request goes to
 * /company/coupon/record/list with the selected tab in display as its type, and deletes go to
 * /company/coupon/record/delete. Replies arrive later through onRefresh, which reaches this
 * activity between the register call in initViews and the unregister call in onDestroy.
 * handleReturnObj dispatches on the reply's apiName: a list reply fills couponList, and a delete
 * reply starts a reload of page 1. Tab clicks, pull-down, resume and deletes all reset paging to
 * page 1 before requesting.
 */
package com.lorlano.smallstore.activity.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.adapter.CXCouponListAdapter;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.data.CXCouponListResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.CustomDialog;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CXCouponListActivity extends BaseActivity implements View.OnClickListener,OnUIRefresh{
    private ListView contentView;
    private CXCouponListAdapter couponListAdapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private TextView titleTv,msgTv,headMsgTv,noPayTv,downTv,doneTv;
    private RelativeLayout nopayRl,downRl,doneRl;
    private View noPayView,downView,doneView;
    /**
     * isFresh makes the next list response replace the rows. isLoad holds off further load-more
     * requests until a list response or a failure arrives.
     */
    private int pageIndex=1;
    private boolean isFresh=false;
    private boolean isLoad=false;
    private List<CXCouponListResult.DataBean> couponList;
    /**
     * The selected tab, sent as the request's type: 0, 1 or -1, set in onClick. It also decides
     * the switch type given to each fetched row.
     */
    private int display=0;
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_bargain_list);
    }

    @Override
    protected void initViews() {
        Utils.registerUIHandler(this);
        titleTv=(TextView) findViewById(R.id.header_title);
        headMsgTv=(TextView) findViewById(R.id.header_right);
        titleTv.setText("优惠券");
        nopayRl=(RelativeLayout)findViewById(R.id.nopayRl);
        noPayTv=(TextView)findViewById(R.id.nopay_title_tv);
        noPayView=findViewById(R.id.noPayView);
        downRl=(RelativeLayout)findViewById(R.id.downRl);
        downTv=(TextView)findViewById(R.id.down_title_tv);
        downView=findViewById(R.id.downView);
        doneRl=(RelativeLayout)findViewById(R.id.doneRl);
        doneTv=(TextView)findViewById(R.id.done_title_tv);
        doneView=findViewById(R.id.doneView);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        contentView=(ListView)findViewById(R.id.content_view);
        msgTv=(TextView)findViewById(R.id.add_msg_tv);
        downRl.setVisibility(View.VISIBLE);
        contentView.setDividerHeight(10);
    }

    @Override
    protected void initData() {
        noPayTv.setTextSize(13);
        downTv.setTextSize(13);
        doneTv.setTextSize(13);
        noPayTv.setText("可领用");
        downTv.setText("已领完");
        doneTv.setText("已过期");
        msgTv.setText("添加优惠券");
        couponList= new ArrayList<>();
      // The adapter reports row positions back through two callbacks, and both read the row from
      // couponList at that position when they run.
      couponListAdapter=new CXCouponListAdapter(this,couponList, new CXCouponListAdapter.ItemDeleteClickListener() {
          @Override
          public void delete(final int postion) {
              final CustomDialog.Builder builder = new CustomDialog.Builder(CXCouponListActivity.this);
              builder.setMessage("确定删除此券吗？");
              // The button set through setPositiveButton only closes the dialog; the one set
              // through setNegativeButton sends the delete.
              builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                  }
              });
              builder.setNegativeButton("确定",            new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      // The id is read on confirmation from the row now at that position, and the
                      // list only changes once the delete reply comes back.
                      deleteCouponListRequst(couponList.get(postion).getId());
                  }
              });
              builder.createNew(R.layout.dia_add_product_nor).show();
          }
      }, new CXCouponListAdapter.ItemShareClickListener() {
          @Override
          public void share(int postion) {
              // Share data comes from the row's own share fields and its openShare object. No
              // picture URL is given, and a space is appended to the content and to the URL.
              ShareContentBean shareContentData = new ShareContentBean();
              shareContentData.setShareTitle(couponList.get(postion).getSharetitle());
              shareContentData.setShareContent(couponList.get(postion).getShareintro()+" ");
              shareContentData.setSharePicUrl("");
              shareContentData.setShareUrl(couponList.get(postion).getShareurl()+" ");
              shareContentData.setOriginalId(couponList.get(postion).getOpenShare().getOriginalid());
              shareContentData.setShareWechatUrl(couponList.get(postion).getOpenShare().getPath());
              ShareUtilsActivity.gotoActivity(CXCouponListActivity.this,shareContentData,1);

          }
      });
      contentView.setAdapter(couponListAdapter);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nopayRl.setOnClickListener(this);
        downRl.setOnClickListener(this);
        doneRl.setOnClickListener(this);
        findViewById(R.id.add_group_rll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user comes back from the add screen, onResume reloads the list.
                startActivity(new Intent(CXCouponListActivity.this,CXStoreAddCouponActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until initData has run, so this is guarded. Because the rows are
        // cleared directly, the next reply is simply appended and isFresh is not needed.
        if(couponListAdapter!=null) {
            if(couponList!=null){
                couponList.clear();
            }
            couponListAdapter.notifyDataSetChanged();
        }
        // The rows were cleared, so the list starts again from page 1.
        pageIndex=1;
        // display is not reset, so the tab selected before leaving is the one reloaded.
        getCouponListRequst();
    }

    /**
     * The request body holds the tab type, the current page and a fixed size of 10. A
     * JSONException is only printed, and the request is still sent.
     */
    private void getCouponListRequst(){
        JSONObject jsObj=new JSONObject();
        try{
            jsObj.put("type",display);
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        }catch (JSONException e1){
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/company/coupon/record/list");
    }
    private void deleteCouponListRequst(String id){
        JSONObject jsObj=new JSONObject();
        try{
            jsObj.put("id",id);
        }catch (JSONException e1){
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/company/coupon/record/delete");
    }
    /**
     * Each tab click hides all three indicators, sets display, restarts from page 1 with isFresh
     * set, requests, and then shows only its own indicator; for example, tapping doneRl sends type
     * -1 for page 1.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.doneRl:
                hideallView();
                display=-1;
                pageIndex=1;
                isFresh=true;
                getCouponListRequst();
                doneView.setVisibility(View.VISIBLE);
                break;
            case R.id.downRl:
                hideallView();
                display=1;
                pageIndex=1;
                isFresh=true;
                getCouponListRequst();
                downView.setVisibility(View.VISIBLE);
                break;
            case R.id.nopayRl:
                hideallView();
                display=0;
                pageIndex=1;
                isFresh=true;
                getCouponListRequst();
                noPayView.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Hides every indicator so that the caller can then show just the selected one.
     */
    void hideallView(){
        noPayView.setVisibility(View.GONE);
        downView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(Object obj) {
        if (obj != null && obj instanceof Message) {
            Message msg=(Message) obj;
            if (msg.what==0){
                handleReturnObj((Bundle)msg.obj);
            } else if (isLoad) {
                // A failed load-more lets the next pull-up ask for the same page again.
                isLoad=false;
                pageIndex=pageIndex-1;
            }
        }
    }
    private void handleReturnObj(Bundle bundleTemp) {
        // Both indicators are closed on every successful reply, delete replies included.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/company/coupon/record/list")) {
            Gson  gson=new Gson();
            CXCouponListResult couponListResult=gson.fromJson(apiResult,CXCouponListResult.class);
            // A reply without data changes neither the rows nor the flags.
            if(couponListResult.getData()!=null){
                if(isFresh){
                    isFresh=false;
                    couponList.clear();
                }
                isLoad=false;
                // Each row is tagged from the tab it was fetched for: 0 when display is 0 or 1,
                // and -1 for any other value, which from onClick can only be -1.
                for(int i=0;i<couponListResult.getData().size();i++){
                    if(display==0){
                        couponListResult.getData().get(i).setSwitchType(0);
                    }else if(display==1){
                        couponListResult.getData().get(i).setSwitchType(0);
                    }else{
                        couponListResult.getData().get(i).setSwitchType(-1);
                    }
                }
                // Rows are appended after the optional clear, and then the adapter is told to
                // redraw.
                couponList.addAll(couponListResult.getData());
                couponListAdapter.notifyDataSetChanged();
            }
        }else if(apiName.equals("/company/coupon/record/delete")){
            // Page 1 is reloaded in place of the rows, so the deleted coupon leaves the list.
            pageIndex=1;
            isFresh=true;
            getCouponListRequst();
            // The toast follows any successful delete reply, and the reload it starts is already
            // on its way.
            T.showShort(this,"删除成功！");
        }
    }


    /**
     * Starts the list without expecting a result back.
     */
    public  static void gotoActivity(Activity con){
        Intent intent=new Intent(con,CXCouponListActivity.class);
        con.startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }
    class RefreshLis implements PullToRefreshLayout.OnRefreshListener{

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-down keeps the current tab, because display is left untouched.
            pageIndex=1;
            isFresh=true;
            getCouponListRequst();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // With page 1 shown, a pull-up moves pageIndex to 2 and blocks more pull-ups until the
            // reply; a failure puts it back to 1 through onRefresh.
            if(!isLoad){
                isLoad=true;
                pageIndex=pageIndex+1;
                getCouponListRequst();
            }
        }
    }
}
