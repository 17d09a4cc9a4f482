/*
 * Lists posters in a paged grid with a category menu beside it, all filled from server replies.
 * initData requests the categories and a first page; the category reply selects the first entry
 * and reloads page 1 for it. A menu click or pull-down resets to page 1 with isFresh set, so the
 * next reply with data replaces the grid, while pull-up asks for the following page, guarded by
 * isLoad, and its reply is appended. List replies come through a per-request callback that drops
 * stale categories before forwarding to onRefresh; category replies reach onRefresh directly.
 * Tapping a poster opens CXStorePosterDetailsActivity with its id.
 */
package com.lorlano.smallstore.activity.poster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.PosterListAdapter;
import com.lorlano.smallstore.adapter.PosterMenuAdapter;
import com.lorlano.smallstore.data.FetchPosterListResult;
import com.lorlano.smallstore.data.FetchPosterMenuResult;
import com.lorlano.smallstore.data.PosterDeta;
import com.lorlano.smallstore.data.PosterMenu;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CXStorePosterListActivity extends BaseActivity implements OnUIRefresh {
	private ImageView mHeaderLeft;
	private TextView headTitleTv;
	private TextView headMsgTv;
	private ListView menuListView;
	private PosterMenuAdapter menuAdapter;
	private List<PosterMenu> menuList;
	private PosterListAdapter posterListAdapter;
	private GridView posterGrid;
	private List<PosterDeta> posterList;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * 1-based page sent as "page"; each page asks for 10 posters.
	 */
	private int pageIndex=1;
	/**
	 * When set, the next list reply with data clears posterList before adding, then resets this
	 * flag.
	 */
	private boolean isFresh=false;
	private int menuid=0;//当前栏目id
	/**
	 * Blocks overlapping load-more requests until a page with data arrives or a request fails.
	 */
	boolean isLoad=false;
	@Override
	protected void setContentView() {
		setContentView( R.layout.act_store_poster_list);
	}

	@Override
	protected void initViews() {
		Utils.registerUIHandler(this);
		mHeaderLeft = (ImageView) findViewById(R.id.header_left);
		headTitleTv = (TextView) findViewById(R.id.header_title);
		headMsgTv = (TextView) findViewById(R.id.header_right);
		headTitleTv.setText("活动海报");
		headMsgTv.setText("保存");

		menuListView=(ListView) findViewById(R.id.listview1);
		posterGrid=(GridView) findViewById(R.id.content_view);
		pullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		// Pull-down and pull-up are both handled by RefreshLis below.
		pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
		menuList=new ArrayList<PosterMenu>();
		menuAdapter=new PosterMenuAdapter(this,menuList);
		menuListView.setAdapter(menuAdapter);
		posterList=new ArrayList<PosterDeta>();
		// The adapter is built on posterList itself, so changing that list and notifying the
		// adapter updates the grid.
		posterListAdapter=new PosterListAdapter(getLayoutInflater(), posterList, this);
		posterGrid.setAdapter(posterListAdapter);

	}

	@Override
	protected void initData() {
		getPosterMenuList();
		// The first list request goes out with category 0; the category reply later starts a
		// second request for the first category, whose reply replaces the posters. A category-0
		// reply that comes in after the category reply is dropped (see getPosterList).
		getPosterList();
	}

	@Override
	protected void initListeners() {
		mHeaderLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only one category is checked at a time: all are cleared, then the tapped one is
				// set.
				for(PosterMenu menu:menuList){
					menu.setIsCheck(0);
				}
				menuList.get(position).setIsCheck(1);
				menuAdapter.notifyDataSetChanged();
				menuid=menuList.get(position).getId();
				// Setting isFresh and page 1 makes the reply replace the posters of the previous
				// category.
				isFresh=true;
				pageIndex=1;
				getPosterList();
			}
		});
		posterGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		posterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches posterList because the grid adapter was built on this same list.
				CXStorePosterDetailsActivity.gotoActivity(CXStorePosterListActivity.this,posterList.get(position).getId());
			}
		});

	}
	private void getPosterMenuList(){
		// No body is sent with the category request.
		MyUtils.postToServer(this, null, null, "/poster/categorys");
	}
	private void getPosterList(){
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("page", pageIndex);
			jsObj.put("size", 10);
			jsObj.put("categoryid",menuid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Each reply knows the category that it was asked for: one for a category that is no longer
		// selected (the start's category 0 once the first category is chosen) is dropped.
		final int category = menuid;
		MyUtils.postToServer(this, jsObj, "/poster/list", "", new OnUIRefresh() {
			@Override
			public void onRefresh(Object obj) {
				// Every reply is treated as a Message; on failure msg.obj is shown as the error
				// text.
				Message msg = (Message) obj;
				if (msg.what != 0) {
					// The toast comes before the category check, so errors of dropped replies are
					// still shown.
					T.showShort(CXStorePosterListActivity.this, (String) msg.obj);
				}
				if (category == menuid) {
					CXStorePosterListActivity.this.onRefresh(msg);
				}
			}
		});
	}
	@Override
	public void onRefresh(Object obj) {
		if (obj != null && obj instanceof Message) {
			Message msg = (Message) obj;
			switch (msg.what) {
				case 0: // UI回调
					if (msg.obj instanceof Bundle) {
						handleReturnObj((Bundle) msg.obj);
					}
					break;
				default:
					// A failed load-more lets the next pull-up ask for the same page again.
					if (isLoad) {
						isLoad = false;
						pageIndex = pageIndex - 1;
					}
					break;
			}
		}
	}
	void handleReturnObj(Bundle bundleTemp) {
		// Any successful reply ends both pull spinners, whichever request it belongs to.
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		String apiName = bundleTemp.getString("apiName");
		String apiResult = bundleTemp.getString("apiContent");

		if (apiName.equals("/poster/categorys")) {//获取菜单
			Gson gson=new Gson();
			FetchPosterMenuResult menuResult = gson.fromJson(apiResult, FetchPosterMenuResult.class);
			// With no data the menu keeps its entries and no list reload is started.
			if(menuResult.getData()!=null) {
				menuList.clear();
				menuList.addAll(menuResult.getData());
				if(menuList.size()>0) {
					// Auto-selects the first category and loads its posters in place of those
					// of category 0.
					menuid = menuList.get(0).getId();
					menuList.get(0).setIsCheck(1);
					isFresh=true;
					pageIndex=1;
					getPosterList();
				}
				// Runs after the first entry is checked so the highlight appears with the new
				// items.
				menuAdapter.notifyDataSetChanged();
			}

		} else if(apiName.equals("/poster/list")){//海报列表
			Gson gson=new Gson();
			FetchPosterListResult posterListResult = gson.fromJson(apiResult, FetchPosterListResult.class);
			// A reply without data keeps isFresh and isLoad as they were and leaves the grid
			// unchanged.
			if(posterListResult.getData()!=null) {
				if(isFresh){
					posterList.clear();
					isFresh=false;
				}
				// A page with data, even an empty one, allows the next pull-up.
				isLoad = false;
				posterList.addAll(posterListResult.getData());
				posterListAdapter.notifyDataSetChanged();
				showNodaView();
			}
		}

	}

	void showNodaView(){
		// An empty list swaps the grid for the no-content panel.
		if(posterList.size()<1){
			findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
			String msgTemp = "暂时没有内容呢！";
			((TextView) findViewById(R.id.nodata_tv)).setText(msgTemp);
			posterGrid.setVisibility(View.GONE);
		}else{
			findViewById(R.id.nodata_rl).setVisibility(View.GONE);
			posterGrid.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Takes no extras: the screen starts with category 0 and then the first category from the
	 * server.
	 */
	public static void gotoActivity(Activity con){
		Intent intent=new Intent(con,CXStorePosterListActivity.class);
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
			// Pull-down reloads page 1 of the current category and replaces the grid.
			pageIndex=1;
			isFresh=true;
			getPosterList();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Example: pageIndex 1 and a pull-up send page 2 with isLoad set; a second pull-up
			// before the reply is ignored; if that request fails, onRefresh resets pageIndex to 1.
			if(!isLoad) {
				isLoad = true;
				pageIndex = pageIndex + 1;
				getPosterList();
			}
		}
	}
}
