/*
 * Shows a paged list of detail entries fetched from "/profit/detail", optionally filtered by a
 * user id passed in the launching Intent. initData registers the activity for UI callbacks, builds
 * the adapter over chongxinbuyList and requests page 1. The pull-to-refresh listener either resets
 * to page 1 with isFresh set, or advances pageIndex for load-more with isLoad as a guard. Replies
 * come back through onRefresh, where handleReturnObj parses them with Gson, clears the list on a
 * fresh load, appends the page and toggles the empty-state view. pageIndex, isFresh and isLoad are
 * shared by the listener and the reply handler and are set before each request goes out.
 */
package com.lorlano.smallstore.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXAssertListAdapter;
import com.lorlano.smallstore.bean.AssertListResult;
import com.lorlano.smallstore.data.FetchAssertListResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssertListActivity extends BaseActivity implements OnUIRefresh {

    private ListView chongxinbuyListView;
    private View backView;
    private TextView headerTitleTv;
    private CXAssertListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<AssertListResult> chongxinbuyList;
    PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_assert_list);
    }

    @Override
    protected void initViews() {
        backView=findViewById(R.id.header_left);
        headerTitleTv= (TextView) findViewById(R.id.header_title);
        pullToRefreshLayout= (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        chongxinbuyListView= (ListView) findViewById(R.id.content_view);
    }
    /**
     * Zero means no user filter: getNetData then leaves "uid" out, and zero is also the default
     * when the extra is absent.
     */
    private long uId;
    @Override
    protected void initData() {
        // Registered before the first request in this method so its reply can reach onRefresh;
        // onDestroy undoes it.
        Utils.registerUIHandler(this);
        Intent intent=getIntent();
        if (intent!=null){
            String title=intent.getStringExtra("title");
            if (title!=null){
                headerTitleTv.setText(title);
            }
            uId=intent.getLongExtra("_id",0);
        }
        // The list must exist before the adapter is built on it and before getNetData can produce
        // a reply that appends to it.
        chongxinbuyList=new ArrayList<>();
        adapter=new CXAssertListAdapter(this,getLayoutInflater(),chongxinbuyList);
        chongxinbuyListView.setAdapter(adapter);
        getNetData();
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * Builds the body from the current pageIndex with a fixed page size of 10; for example, after
     * one load-more it sends page 2, size 10, plus uid when non-zero. The JSONException catch only
     * logs, so the post is still sent with whatever fields were already put.
     */
    private void getNetData(){
        JSONObject jsObj=new JSONObject();
        try {
            jsObj.put("page",pageIndex);
            jsObj.put("size",10);
            if (uId!=0)
                jsObj.put("uid",uId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this,jsObj,null,"/profit/detail");
    }

    @Override
    protected void onDestroy() {
        Utils.unRegisterUIHandler(this);
        super.onDestroy();
    }
    /**
     * Emptiness is judged by the accumulated list, not the latest page, so a load-more that
     * returns nothing keeps the list visible.
     */
    void showNodaView(){
        if(chongxinbuyList.size()<1){
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            String msgTemp="暂无明细！";
            ((TextView)findViewById(R.id.nodata_tv)).setText(msgTemp);
            chongxinbuyListView.setVisibility(View.GONE);
        }else{
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            chongxinbuyListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh(Object obj) {
        // Only what == 0 with a Bundle payload is treated as a server reply. A failure only
        // releases a pending load-more.
        if(obj!=null&&obj instanceof Message){
            Message msg=(Message) obj;
            int what=msg.what;
            if(what==0&&msg.obj instanceof Bundle){
                handleReturnObj((Bundle)msg.obj);
            } else if (what!=0&&isLoad) {
                // A failed load-more lets the next pull-up ask for the same page again.
                isLoad=false;
                pageIndex=pageIndex-1;
            }
        }
    }
    void handleReturnObj(Bundle bundleTemp){
        // Both finish calls run on every successful reply so whichever gesture started the request
        // is stopped; they come before the apiName check, so replies for any endpoint end the
        // spinner.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName=bundleTemp.getString("apiName");
        String apiResult=bundleTemp.getString("apiContent");

        if(apiName.equals("/profit/detail")){
            Gson gson=new Gson();
            FetchAssertListResult assertListResult=gson.fromJson(apiResult,FetchAssertListResult.class);
            // When data is null, the list, isFresh and isLoad are all left as they were.
            if (assertListResult.getData()!=null){

                // Clearing only when a refresh set isFresh means a pull-down replaces the list
                // with page 1, while a load-more appends to it.
                if (isFresh){
                    chongxinbuyList.clear();
                    isFresh=false;
                }
                isLoad=false;
                chongxinbuyList.addAll(assertListResult.getData());
                adapter.notifyDataSetChanged();
                showNodaView();
            }
        }
    }
    /**
     * pageIndex starts at 1 to match the first request; isFresh marks that the next reply replaces
     * the list; isLoad blocks overlapping load-more requests until a reply or a failure clears it.
     */
    int pageIndex=1;
    boolean isFresh=false;
    boolean isLoad =false;
    /**
     * Starts this screen with the two extras that initData reads back; pass 0 as _id to request
     * without a uid.
     */
    public static void gotoActivity(Activity con, long _id,String title){
        Intent intent=new Intent(con,AssertListActivity.class);
        intent.putExtra("_id",_id);
        intent.putExtra("title",title);
        con.startActivity(intent);

    }
    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pageIndex=1;
            isFresh=true;
            getNetData();
        }
                @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // While a load-more is pending, further pull-ups are ignored, so pageIndex advances only
        // once per request.
        if (!isLoad){
        isLoad=true;
        pageIndex=pageIndex+1;
        getNetData();
         }
                         }
    }
}
