/*
 * Lists the service items of the logged-in profile and opens CXCompSerAdd for the tapped item.
 * Every onStart posts the profile's uid to /company/serversell, so the list is fetched again when
 * this screen returns from the editor. The reply arrives through the UI handler registered in
 * initViews as a Message whose what is 0 and whose obj is a Bundle. handleReturnObj reads the
 * Bundle and refills the adapter's list. The handler is unregistered in onDestroy.
 */
package com.lorlano.smallstore.activity.service;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXCompSerNItemAdapter;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.ShopServSellData;
import com.lorlano.smallstore.data.FetchShopServeSellResult;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CXCompSerNewItem extends BaseActivity implements OnUIRefresh {
    private long uId;
    @BindView(R.id.header_left)
    ImageView fanhui6;
    @BindView(R.id.header_right)
    TextView headMsgTv;
    @BindView(R.id.header_title)
    TextView headTitleTv;
    @BindView(R.id.listview)
    ListView listview;
    CXCompSerNItemAdapter adapter;
    /**
     * Holds the same list object given to the adapter, so clearing and refilling it followed by
     * notifyDataSetChanged updates the rows in place.
     */
    List<ShopServSellData> shopServSellDataList;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_comp_ser_new_item);
    }

    @Override
    protected void initViews() {
        // Registration happens before the first request in onStart, so the first reply already has
        // a receiver.
        Utils.registerUIHandler(this);
        uId=getIntent().getLongExtra("uId",0);
        ButterKnife.bind(this);
        headTitleTv.setText("服务项目");
        headMsgTv.setVisibility(View.GONE);
        headMsgTv.setText("保存");
    }

    @Override
    protected void initData() {
        shopServSellDataList=new ArrayList<>();
        adapter=new CXCompSerNItemAdapter(this,shopServSellDataList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the item's title, a havadata of 0, and the item's pid, which CXCompSerAdd
                // reads as its category id.
                CXCompSerAdd.gotoActivity(CXCompSerNewItem.this,shopServSellDataList.get(position).getPtitle(),0,shopServSellDataList.get(position).getPid());
                  }
        });
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetching here rather than in initData keeps the list current after the editor closes.
        getServiceItems();
    }

    @OnClick(R.id.header_left)
    public void onClick() {
        finish();
    }

    @Override
    public void onDestroy() {
        Utils.unRegisterUIHandler(this);
        super.onDestroy();
    }

    /**
     * 获取服务项目列表
     */
    private void getServiceItems() {
        // The request takes the uid from the stored profile, not from the "uId" extra.
        Profile profile= DataManager.getInstance().getProfile();
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("uid", profile.getUid());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/company/serversell");
    }

    @Override
    public void onRefresh(Object obj) {

        if(obj!=null&&obj instanceof Message)
        {
            // Only what 0 carries a reply Bundle; other message codes are ignored.
            switch (((Message)obj).what)
            {
                case 0:
                    handleReturnObj((Bundle)((Message)obj).obj);
                    break;
            }
        }
    }

    void handleReturnObj(Bundle bundleTemp) {
        String apiName=bundleTemp.getString("apiName");
        String apiResult=bundleTemp.getString("apiContent");
        if (apiName.equals("/company/serversell")) {
            Gson gson = new Gson();
            FetchShopServeSellResult    listResult = gson.fromJson(apiResult,
                    FetchShopServeSellResult.class);
            // A reply without data leaves the current list unchanged instead of emptying it.
            if (listResult.getData() != null) {
                shopServSellDataList.clear();
                shopServSellDataList.addAll(listResult.getData());
                adapter.notifyDataSetChanged();
            }
        }
    }
}
