/*
 * Shows a two-level list of product categories fetched from the server, lets the user tick child
 * entries, and returns the ticked ids to the caller. gotoActivity starts the screen for a result
 * and passes the current id strings under "items". initViews reads those ids back, and initData
 * binds an empty list to the adapter and posts the request. The reply arrives through onRefresh
 * via the registered UI handler, and handleReturnObj fills the list, expands every group and ticks
 * children whose id is already selected. The adapter's click callback keeps checkItemList and each
 * child's checked flag in step, and Save returns the list in the launching intent.
 */
package com.lorlano.smallstore.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.ProuctMenusAdapter;
import com.lorlano.smallstore.data.StoreProuctMenusData;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CXGoodsMenusActivity extends BaseActivity implements OnUIRefresh{

    private ImageView headerLeft;
    private TextView headTitleTv;
    private TextView headMsgTv;
    private ExpandableListView contentView;
    private ProuctMenusAdapter adapter;
    private List<StoreProuctMenusData.DataBean> prouctList;
    /**
     * Selected child ids as decimal strings; one list shared by the incoming extra, the click
     * callback, the reply handler and the result intent.
     */
    private List<String> checkItemList;
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_goods_menu);
    }

    @Override
    protected void initViews() {
        // A missing extra becomes an empty list, so the click callback and the reply handler can
        // add, remove and loop without null checks.
        checkItemList = (List<String>) getIntent().getSerializableExtra("items");
        if(checkItemList == null){
            checkItemList = new ArrayList<String>();
        }
        // Registering here lets server replies reach onRefresh; it is undone in onDestroy.
        Utils.registerUIHandler(this);
        contentView = (ExpandableListView)findViewById(R.id.content_view);
        headerLeft = (ImageView) findViewById(R.id.header_left);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView)findViewById(R.id.header_right);
    }

    @Override
    protected void initData() {
        headTitleTv.setText("选择类目");
        headMsgTv.setVisibility(View.VISIBLE);
        headMsgTv.setText("保存");
        prouctList = new ArrayList<>();
        // The adapter holds this same list instance, so addAll in handleReturnObj followed by
        // notifyDataSetChanged is enough to show the fetched data.
        adapter = new ProuctMenusAdapter(this,prouctList);
        contentView.setAdapter(adapter);
        contentView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so tapping a header never collapses
                // it; groups stay expanded after handleReturnObj opens them.
                return true;
            }
        });
        getStoreMenus();
    }

    @Override
    protected void initListeners() {
        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result goes into the intent that started this screen, under the same "items"
                // key the caller used, so it carries the edited selection back.
                getIntent().putExtra("items", (Serializable) checkItemList);
                setResult(RESULT_OK,getIntent());
                finish();
            }
        });

        adapter.setOnItemClickListener(new ProuctMenusAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition, boolean isChecked) {
                if(isChecked){
                  prouctList.get(groupPosition).getChildren().get(childPosition).setChecked(true);
                    // The id is stored in string form (id 17 becomes "17") to match the strings
                    // the caller supplied; the remove in the else branch then finds it by string
                    // equality.
                    checkItemList.add(""+prouctList.get(groupPosition).getChildren().get(childPosition).getId());
                }else{
                    prouctList.get(groupPosition).getChildren().get(childPosition).setChecked(false);
                    checkItemList.remove(""+prouctList.get(groupPosition).getChildren().get(childPosition).getId());
                }


            }
        });
    }

    private void getStoreMenus(){
        // Posts with no body; the reply comes back asynchronously through onRefresh, with apiName
        // set to this same path.
        MyUtils.postToServer(this,null,null,"/company/product/menus");
    }
    @Override
    public void onRefresh(Object obj) {
        // Only a Message whose what is 0 carries the Bundle with apiName and apiContent; anything
        // else is ignored.
        if(obj==null) return;
        if(obj instanceof Message){
            Message msg=(Message) obj;
            if(msg.what==0){
                Bundle bundleTemp=(Bundle)msg.obj;
                handleReturnObj(bundleTemp);
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp){
        String apiName = bundleTemp.getString( "apiName" );
        String apiResult = bundleTemp.getString( "apiContent" );
        if ( apiName.equals( "/company/product/menus" ) ) {
            Gson gson  = new Gson();
            StoreProuctMenusData listDate = gson.fromJson(apiResult,StoreProuctMenusData.class);
            if(listDate.getData() != null){
                prouctList.addAll(listDate.getData());
                // Each group is expanded, then each of its children is compared with every
                // selected id. For example, with ["3","8"] a child whose id is 8 gets checked. A
                // non-numeric entry makes Integer.parseInt throw.
                for(int i = 0; i < prouctList.size(); i++){
                    contentView.expandGroup(i);
                    if(checkItemList != null && checkItemList.size() > 0){
                        for(int j = 0; j < prouctList.get(i).getChildren().size(); j++){
                            for(int k = 0; k < checkItemList.size(); k++){
                                int checkId = Integer.parseInt(checkItemList.get(k).toString());
                                if(checkId == prouctList.get(i).getChildren().get(j).getId()){
                                    prouctList.get(i).getChildren().get(j).setChecked(true);
                                }
                            }
                        }

                    }
                }
                adapter.notifyDataSetChanged();

            }
        }
    }
    /**
     * Uses request code 1001; the caller reads the "items" extra back from the result intent.
     */
    public static void gotoActivity(Activity con, List<String> items){
        Intent intent = new Intent(con,CXGoodsMenusActivity.class);
        intent.putExtra("items",(Serializable) items);
        con.startActivityForResult(intent,1001);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }
}
