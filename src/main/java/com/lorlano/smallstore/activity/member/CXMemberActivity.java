/*
 * Shows the store's member levels from "/company/memberlv/list", sorted by ascending level, and
 * opens the details screen for a tapped level. initViews registers the activity for UI callbacks
 * and sets the header, initData builds the adapter over rechargeOptionList, and each onResume
 * posts an empty request body. The reply arrives in onRefresh, where handleReturnObj replaces the
 * whole list with the parsed data, sorts it by getMemlv and notifies the adapter. There is no
 * paging or refresh gesture; the whole list is fetched again each time the screen resumes.
 */
package com.lorlano.smallstore.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXMemberAdapter;
import com.lorlano.smallstore.bean.RechargeOption;
import com.lorlano.smallstore.data.FetchRechargeList;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CXMemberActivity extends BaseActivity implements OnUIRefresh {

    private ListView listView;
     private ImageView headBackIv;
    private TextView headTitleTv,headMsgTv;
    private CXMemberAdapter adapter;
    /**
     * Shared with the adapter and indexed by click position, so its order must match what the
     * adapter shows.
     */
    private List<RechargeOption> rechargeOptionList;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_member);
    }

    @Override
    protected void initViews() {

        // Registered before any request so the reply reaches onRefresh; onDestroy undoes it.
        Utils.registerUIHandler(this);

        headBackIv = (ImageView) findViewById(R.id.header_left);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        headTitleTv.setText("会员");
        headMsgTv.setVisibility(View.VISIBLE);
        headMsgTv.setText("修改");

        listView = (ListView) findViewById(R.id.store_member_listview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again whenever the screen comes back to the
        // foreground.
        getMemberInfo();
    }

    @Override
    protected void initData() {
        rechargeOptionList = new ArrayList<RechargeOption>();
        adapter = new CXMemberAdapter(this, rechargeOptionList);
        listView.setAdapter(adapter);

    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CXMemberActivity.this.finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into rechargeOptionList because the adapter reads the
                // same list, and the sort happens before the adapter is notified.
                CXMemberDetailsActivity.gotoActivity(CXMemberActivity.this, rechargeOptionList.get(position));
            }
        });

    }

    private  void getMemberInfo(){
        JSONObject jsObj=new JSONObject();
         // No fields are sent; the endpoint is called with an empty JSON object.
         MyUtils.postToServer(this,jsObj,null,"/company/memberlv/list");

    }

    @Override
    public void onRefresh(Object obj) {
        if(obj!=null&&obj instanceof Message){
            Message msg=(Message) obj;
            // Non-zero what values are ignored, and the list keeps its previous contents.
            if(msg.what==0){
                handleReturnObj((Bundle)msg.obj);
            }
        }

    }
    private void handleReturnObj(Bundle bundleTemp){
        String apiName=bundleTemp.getString("apiName");
        String apiResult=bundleTemp.getString("apiContent");
        if(apiName.equals("/company/memberlv/list")){
            Gson gson=new Gson();
            FetchRechargeList rechargeListResult=gson.fromJson(apiResult,FetchRechargeList.class);
            // The list is cleared and refilled as a whole rather than appended, so no paging state
            // is kept.
            if(rechargeListResult!=null){
                rechargeOptionList.clear();
                rechargeOptionList.addAll(rechargeListResult.getData());

                // order the levels by ascending member level
                Comparator<RechargeOption> comparator = new Comparator<RechargeOption>() {
                    @Override
                    public int compare(RechargeOption s1, RechargeOption s2) {
                        // The sign of the level difference sets the order; for example, levels 3
                        // and 1 give 2, which places level 1 first.
                        return s1.getMemlv()-s2.getMemlv();
                    }
                };
                // Collections.sort is stable, so levels with equal memlv keep the order the server
                // sent.
                Collections.sort( rechargeOptionList , comparator);

                adapter.notifyDataSetChanged();
            }
        }
    }
    public static void gotoActivity(Activity con){
        Intent intent=new Intent(con,CXMemberActivity.class);
        con.startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops replies from being delivered to this activity after it is destroyed.
        Utils.unRegisterUIHandler(this);
    }
}
