/*
 * Shows a searchable, paged list of product templates fetched from /company/product/templates and
 * hands the row the user taps back to the activity that started it. Requests go out through
 * MyUtils.postToServer. Their replies arrive later through onRefresh, which reaches this activity
 * because initViews registers it with Utils and onDestroy unregisters it. The search button, the
 * pull-to-refresh listener and the reply handler share pageIndex, isFresh and isLoad. A search or
 * pull-down resets to page 1 and marks the next reply to replace the rows, while a load-more moves
 * to the next page and blocks further load-mores until a reply or failure arrives.
 */
package com.lorlano.smallstore.activity.bargain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXStoreBargainModelListAdapter;
import com.lorlano.smallstore.data.StoreBargainModelResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CXStoreBargainModelListActivity extends BaseActivity implements OnUIRefresh{
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView contentView;
    private TextView headTitleTv,headMsgTv;
    private EditText commentEdt;
    private Button commentBtn;
    private CXStoreBargainModelListAdapter adapter;
    private int pageIndex=1;
    /**
     * The adapter is built on this list, and it is only cleared or appended in place, so the
     * adapter keeps seeing the same object.
     */
    private List<StoreBargainModelResult.DataBean> modelList;
    /**
     * Set by a search or pull-down so that the next successful reply clears the rows before
     * appending, and reset once that reply is applied.
     */
    private boolean isFresh=false;
    /**
     * True while a load-more request is outstanding; it blocks further load-mores and tells the
     * failure path to roll pageIndex back.
     */
    private boolean isLoad=false;
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_bargain_model);
    }

    @Override
    protected void initViews() {
        Utils.registerUIHandler(this);
        headTitleTv=(TextView) findViewById(R.id.header_title);
        headMsgTv=(TextView) findViewById(R.id.header_right);
        headTitleTv.setText("添加团购");
        // The right header action is hidden here, so its label is set but not shown.
        headMsgTv.setVisibility(View.GONE);
        headMsgTv.setText("保存");
        commentEdt=(EditText)findViewById(R.id.commentEdt);
        commentBtn=(Button)findViewById(R.id.commentBtn);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        contentView=(ListView)findViewById(R.id.content_view);
        // Loads the first page straight away, using the search field's current text as the key.
        getModelInfo();
    }

    @Override
    protected void initData() {
        modelList=new ArrayList<StoreBargainModelResult.DataBean>();
        adapter=new CXStoreBargainModelListAdapter(this,modelList);
        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The launching intent is reused as the result intent.
               getIntent().putExtra("model",modelList.get(position));
                // The caller started this screen with request code 11 (see gotoActivity) and reads
                // the chosen row from the model extra.
                setResult(RESULT_OK,getIntent());
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search restarts from page 1 and replaces the rows with the matches for the new
                // key.
                pageIndex=1;
                isFresh=true;
                getModelInfo();
            }
        });
    }
    /**
     * Builds the request body from the search text, the current page and a fixed size of 20 rows;
     * a JSONException is only printed, and the request is still sent with whatever fields were
     * put.
     */
    private void getModelInfo(){
        JSONObject jsObj = new JSONObject();
        try{
            jsObj.put("key",commentEdt.getText().toString());
            jsObj.put("page", pageIndex);
            jsObj.put("size", 20);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The reply is matched back to this request by the same path, which handleReturnObj checks
        // as apiName.
        MyUtils.postToServer(this, jsObj, null, "/company/product/templates");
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
        // Both pull indicators are closed on every successful reply, whichever gesture started the
        // request.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");
        if (apiName.equals("/company/product/templates")) {
            Gson  gson=new Gson();
            StoreBargainModelResult  modelListDate=gson.fromJson(apiResult,StoreBargainModelResult.class);
            // When data is null, the rows and isFresh stay; a pending load-more is released as on
            // a failure.
            if(modelListDate.getData()!=null){
                if(isFresh){
                    modelList.clear();
                    isFresh=false;
                }
                if(isLoad){
                    if(modelListDate.getData().size()==0){

                    }
                }
                // Any reply that carries data ends the pending load-more, even an empty page.
                isLoad=false;
                // Rows are appended, so after a refresh the list holds only the new page, and
                // after a load-more it grows by the rows of the new page.
                modelList.addAll(modelListDate.getData());
                adapter.notifyDataSetChanged();
                showNodaView();
            } else if (isLoad) {
                isLoad=false;
                pageIndex=pageIndex-1;
            }
        }
    }
    /**
     * Swaps the list for the no-data message when no rows are held, and back again otherwise.
     */
    private void showNodaView(){
        if(modelList.size()<1){
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            String msgTemp="亲，还没有你选择的类型哦~";
            ((TextView)findViewById(R.id.nodata_tv)).setText(msgTemp);
            contentView.setVisibility(View.GONE);
        }else{
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }
    public  static void gotoActivity(Activity con){
        Intent intent=new Intent(con,CXStoreBargainModelListActivity.class);
        // Request code 11 identifies this picker's result in the caller's onActivityResult.
        con.startActivityForResult(intent,11);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later replies from reaching this finished activity.
        Utils.unRegisterUIHandler(this);
    }
    class RefreshLis implements PullToRefreshLayout.OnRefreshListener{

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pageIndex=1;
            isFresh=true;
            getModelInfo();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Only one load-more runs at a time. For example, with pages 1 and 2 shown, pageIndex
            // goes from 2 to 3 here, and a failure puts it back to 2.
            if(!isLoad){
                isLoad=true;
                pageIndex=pageIndex+1;
                getModelInfo();
            }
        }
    }
}
