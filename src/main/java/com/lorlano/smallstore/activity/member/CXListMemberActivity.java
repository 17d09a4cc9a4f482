/*
 * Lists company members from "/company/members" with paging, pull-to-refresh and an optional
 * search key taken from the comment edit text. setContentView registers the activity for UI
 * callbacks and sets up the header, initViews binds the widgets, and initData creates memberList
 * and the adapter over it. Each onResume, a search button press and a pull-down reset to page 1
 * with isFresh set and call getNetData, while a pull-up advances pageIndex unless a load is
 * already pending. Replies reach onRefresh and handleReturnObj, which parse them with Gson, clear
 * the list on a fresh load and append the page. Tapping a row opens that member's details by uid.
 */
package com.lorlano.smallstore.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXMemberListAdapter;
import com.lorlano.smallstore.bean.CXMemberResult;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CXListMemberActivity extends BaseActivity implements OnUIRefresh{
	
	private ListView contentView;
	private ImageView timerUpIv,headBackIv;
	private TextView startTimeTv,memberTv,noMemberTv,headTitleTv,headMsgTv;
	private EditText commentEdt;
	private Button commentBtn;
    private CXMemberListAdapter adapter;
    private List<CXMemberResult.DataBean> memberList;
	@Override
	protected void setContentView() {
		setContentView(R.layout.act_shop_orders);
        // Registered as soon as the layout is set; the matching unregister call is in onDestroy.
        Utils.registerUIHandler(this);
		headBackIv=(ImageView)findViewById(R.id.header_left);
		headTitleTv=(TextView)findViewById(R.id.header_title);
		headMsgTv=(TextView)findViewById(R.id.header_right);
		headTitleTv.setText("会员");
		headMsgTv.setVisibility(View.GONE);
		headMsgTv.setText("修改");
		// This screen reuses the act_shop_orders layout, hiding top_ll and showing relativeLayout2
		// from it.
		findViewById(R.id.top_ll).setVisibility(View.GONE);
		findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
		findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CXListMemberActivity.this.finish();				
			}
		});
		
	}

	@Override
	protected void initViews() {
		timerUpIv=(ImageView)findViewById(R.id.time_iv);
		startTimeTv=(TextView)findViewById(R.id.start_time_tv);
		noMemberTv=(TextView)findViewById(R.id.no_member_tv);
		memberTv=(TextView)findViewById(R.id.member_tv);
		commentEdt=(EditText)findViewById(R.id.commentEdt);
		commentBtn=(Button)findViewById(R.id.commentBtn);
		pullToRefreshLayout= (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
		contentView=(ListView)findViewById(R.id.content_view);
	 
		
	}

	@Override
	protected void initData() {
		// No request is sent here; the first page is loaded from onResume.
		memberList=new ArrayList<CXMemberResult.DataBean>();
		initModle();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Reloading from page 1 on every resume re-fetches the list each time the screen comes
        // back; isFresh makes that reply replace the list rather than append to it.
        pageIndex=1;
        isFresh=true;
		getNetData();
	}
	
	@Override
	protected void initListeners() {
		commentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // A new search restarts paging at page 1 with the current text as the key; an
                // empty box sends no key.
                pageIndex=1;
                isFresh=true;
				getNetData();

			}
		});
		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes memberList directly, because the adapter is built on that same
				// list.
				UserDetailsActivity.gotoActivity(CXListMemberActivity.this,memberList.get(position).getUid());
			}
		});
		
	}

	
	private void initModle(){
		 
		adapter=new CXMemberListAdapter(this,memberList);
		contentView.setAdapter(adapter);
			
	}
	/**
	 * The text is trimmed, so input made only of spaces counts as empty and is left out. For
	 * example, the text " ab " on page 3 sends page 3, key "ab", size 10.
	 */
	private void getNetData(){		
		String textTemp=commentEdt.getText().toString().trim();
		JSONObject jsObj=new JSONObject();
		try {
			jsObj.put("page",pageIndex);
			if(!textTemp.isEmpty())
				jsObj.put("key",textTemp);
			jsObj.put("size",10);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MyUtils.postToServer(this,jsObj,null,"/company/members");
		
	}
	@Override
	public void onRefresh(Object obj) {
		if(obj!=null&&obj instanceof Message){
			Message msg=(Message) obj;
			// what == 0 is handled as a server reply whose obj is a Bundle; any other value only
			// rolls back a pending load-more, for example pageIndex 3 back to 2.
			if(msg.what==0){
				handleReturnObj((Bundle)msg.obj);
			} else if (isLoad) {
				// A failed load-more lets the next pull-up ask for the same page again.
				isLoad=false;
				pageIndex=pageIndex-1;
			}
		}
		
	}
	private void handleReturnObj(Bundle bundleTemp){
		// Both finish calls run on every successful reply, before the apiName check, so whichever
		// gesture is pending is stopped.
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		String apiName=bundleTemp.getString("apiName");
		String apiResult=bundleTemp.getString("apiContent");
		
		if(apiName.equals("/company/members")){
			Gson gson=new Gson();
			CXMemberResult memberResult=gson.fromJson(apiResult,CXMemberResult.class);
			if(memberResult.getData()!=null){

                // The empty view is updated only on a fresh load and is judged by this reply's
                // data, so load-more pages never change it.
                if (isFresh){
                    memberList.clear();
                    isFresh=false;
                    showNodaView(memberResult);
                }
                // Clearing isLoad here lets the next pull-up request the following page.
                isLoad=false;
				memberList.addAll(memberResult.getData());
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Checks the parsed reply rather than memberList, so only the page just received counts; it
	 * runs before addAll.
	 */
	private void showNodaView(CXMemberResult listData){
		if(listData.getData().size()<1){
			findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
			String msgTemp="暂时没有新会员！";

				((TextView)findViewById(R.id.nodata_tv)).setText(msgTemp);
			contentView.setVisibility(View.GONE);
		}else{
			findViewById(R.id.nodata_rl).setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}
    public static void gotoActivity(Activity con){
        Intent intent=new Intent(con,CXListMemberActivity.class);
        con.startActivity(intent);

    }
    /**
     * pageIndex tracks the last page requested; isFresh marks that the next reply replaces the
     * list; isLoad blocks overlapping load-more requests.
     */
    private  int pageIndex=1;
    private boolean isFresh=false;
    private boolean isLoad =false;

    PullToRefreshLayout pullToRefreshLayout;

    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pageIndex=1;
            isFresh=true;
            getNetData();
        }
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // While a load-more is pending, further pull-ups are ignored, so pageIndex advances
            // only once per request.
            if (!isLoad){
                isLoad=true;
                pageIndex=pageIndex+1;
                getNetData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops replies from being delivered to this activity after it is destroyed.
        Utils.unRegisterUIHandler(this);
    }
}
