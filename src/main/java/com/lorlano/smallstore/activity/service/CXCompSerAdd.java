/*
 * Shows and edits the service types that belong to one category, identified by the "clasId" extra.
 * initData requests the list from /company/servmodellist and puts it in the adapter. The add row
 * appends a blank type, the adapter's cancel callback deletes a type, and the header button posts
 * the adapter's typelistnew to /service/addservice. Server replies arrive as EventBus NetResult
 * events, which are handled only between onStart and onStop and only when they carry this
 * activity. handleReturnObj then dispatches on the API path.
 */
package com.lorlano.smallstore.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.CXCompSerAddAda;
import com.lorlano.smallstore.bean.BaseResult;
import com.lorlano.smallstore.bean.NetResult;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.ShopServSellData;
import com.lorlano.smallstore.data.FetchCompSerModel;
import com.lorlano.smallstore.data.FetchServeSellTypeResult;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.lorlano.smallstore.view.noscrollview.NoScrollListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CXCompSerAdd extends BaseActivity {
    @BindView(R.id.header_left)
    ImageView backBtn;
    @BindView(R.id.header_title)
    TextView headTitleTv;
    @BindView(R.id.header_right)
    TextView save;
    @BindView(R.id.listview)
    NoScrollListView listview;
    CXCompSerAddAda compaSerDetAda;
    String servicename;
    /**服务项目种类*/
    private List<ShopServSellData.ShopServSellDataDetail.ServerSellType> typelist;
    /**
     * Index of the row whose server delete is pending. Only one is kept, so a second delete before
     * the first reply overwrites it.
     */
    private int delPosition;
    private List<ShopServSellData.ShopServSellDataDetail.ServerSellType> typelistOld;
    /**
     * Starts at 1 and becomes 0 once a blank row is added. handleReturnObj uses it only to choose
     * between the "created" and "modified" toasts after a save.
     */
    int isNew=1;
    /** 分成项目的id*/
    int servSellId=0;
    /** 分成项目的类别id*/
    int classifyid=0;
    private String lowprice = "0";
    private String servername = "";

    ShopServSellData.ShopServSellDataDetail detailData;
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_compseradd);
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        classifyid = getIntent().getIntExtra("clasId", 0);
        headTitleTv.setText("项目详情");
        save.setVisibility(View.VISIBLE);
        save.setText("修改");
        typelist=new ArrayList<>();
        // The callback receives the tapped row's index in typelist. An id of 0 marks a row that
        // was never stored on the server.
        compaSerDetAda=new CXCompSerAddAda(getApplicationContext(),typelist, new CXCompSerAddAda.IOrderClick() {
            @Override
            public  void cancelOrder(int postion)
            {
                // A row with id 0 has not been stored on the server and is removed locally. Other
                // rows are deleted through /service/delete and removed when a success reply arrives.
                if (typelist.get(postion).getId() == 0) {
                    compaSerDetAda.delData(postion);
                    compaSerDetAda.notifyDataSetChanged();
                    T.showShort(CXCompSerAdd.this, "删除成功！");
                } else {
                    delPosition = postion;
                    getDetele(typelist.get(postion).getId());
                }
            }


        });
    }

    @Override
    protected void initData() {
        // The adapter is attached before the request is sent, so the list is already in place when
        // the reply fills typelist.
        listview.setAdapter(compaSerDetAda);
        getData();
        findViewById(R.id.compAdd_Rll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServerSellType is an inner class of ShopServSellDataDetail, which is itself
                // inner to ShopServSellData. A blank type therefore needs a throwaway instance of
                // each outer class.
                ShopServSellData sellData = new ShopServSellData();
              ShopServSellData. ShopServSellDataDetail detailTemp = sellData.new ShopServSellDataDetail();
                ShopServSellData.ShopServSellDataDetail.ServerSellType typeTemp = detailTemp.new ServerSellType();
                typelist.add(typeTemp);
                // The blank row is also added to typelistnew because saveInfo sends that list, not
                // typelist.
                compaSerDetAda.typelistnew.add(typeTemp);
                compaSerDetAda.notifyDataSetChanged();
                isNew=0;///新增为0
                save.setText("保存");

            }
        });
    }

    @Override
    protected void initListeners() {

    }

    /**添加一个类别*/
    private void addNewType()
    {
        Intent intent=new Intent();
        intent.setClass(this,CXAddSerTypeAct.class);
        startActivityForResult(intent,1000);

    }

    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes have to match, and CXAddSerTypeAct sets 1001 only after the price has parsed
        // to more than zero. That is why the parseFloat below cannot fail on its data.
        if(requestCode==1000&&resultCode==1001)
        {
            String typename=data.getStringExtra("typename");
            String typeprice=data.getStringExtra("typeprice");
            int typeId=data.getIntExtra("typeId",0);
            int postion=data.getIntExtra("postion",-1);
            /**服务类别*/
            ShopServSellData sellData=new ShopServSellData();
            ShopServSellData. ShopServSellDataDetail detailTemp = sellData. new ShopServSellDataDetail();
            ShopServSellData.ShopServSellDataDetail.ServerSellType typeTemp = detailTemp. new ServerSellType();
            typeTemp.setTypename(typename);
            typeTemp.setPrice(Float.parseFloat(typeprice));
            typeTemp.setDeleted(0);
            typeTemp.setId(typeId);
            // Position -1 appends a new type; any other value replaces the row at that index. Only
            // typelist changes here, not typelistnew.
            if(postion==-1)
                typelist.add(typeTemp);
            else
                typelist.set(postion,typeTemp);

            compaSerDetAda.notifyDataSetChanged();

        }
    }


    /**
     * Only "clasId" is read by this activity, as the category id sent with each request.
     */
    public static void gotoActivity(Activity con,String title,int havadata,int clasId ) {
        Intent intent = new Intent(con, CXCompSerAdd.class);
        intent.putExtra("havadata", havadata);
        intent.putExtra("clasId", clasId);
        intent.putExtra("title", title);
        con.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids a second registration, which EventBus rejects, if onStart runs while
        // still registered. onStop unregisters, so replies that come in while the screen is
        // stopped are not delivered to it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    Profile mProfile;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(NetResult event) {
        // Every subscriber receives every NetResult; comparing the requesting object keeps replies
        // meant for other screens out of this one.
        if (event.obj.equals(this)) {
            handleReturnObj(event.apiString, event.resultString);
        }
    }

    void handleReturnObj(String apiName, String apiResult) {
        if (apiName.equals("/service/addservice")) {
            Gson gson = new Gson();
            FetchServeSellTypeResult addResult = gson.fromJson(apiResult,
                    FetchServeSellTypeResult.class);
            // The screen closes only when the reply carries data. Otherwise it stays open and
            // shows nothing.
            if (addResult.getData() != null) {
                if (isNew == 0) {
                    T.showShort(getApplicationContext(), "新建成功！");
                } else {
                    T.showShort(getApplicationContext(), "修改完成！");
                }
                finish();
            }
        } else if (apiName.equals("/company/servmodellist")) {
            Gson gson = new Gson();
            FetchCompSerModel modelListResult = gson.fromJson(apiResult,
                    FetchCompSerModel.class);
            if (modelListResult.getData() != null) {
                // For a category with no stored types the button reads "save" instead of "modify".
                if(modelListResult.getData().size()<1) {
                    //如果默认没有任何数据就只显示保存
                    save.setText("保存");
                }
                // typelist is cleared and refilled, while typelistnew only receives the loaded
                // rows appended.
                typelist.clear();
                typelist.addAll(modelListResult.getData());
                compaSerDetAda.notifyDataSetChanged();
                compaSerDetAda.typelistnew.addAll(modelListResult.getData());
            }
        } else if (apiName.equals("/service/delete")) {
            // Only a reply with state 0 removes the row locally; a failure shows the server's text.
            BaseResult delResult = new Gson().fromJson(apiResult, BaseResult.class);
            if (delResult.getState() == 0) {
                compaSerDetAda.delData(delPosition);
                compaSerDetAda.notifyDataSetChanged();
                T.showShort(this, "删除成功！");
            } else {
                T.showShort(this, delResult.getErrormsg());
            }
        }

    }


    @OnClick(R.id.header_left)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_left:
                finish();
                break;
            case R.id.compAdd_Rll:
                addNewType();
                break;

        }
    }

    @OnClick(R.id.header_right)
    public void onClick() {
        //保存
       saveInfo();
    }

    private void getData() {
        JSONObject jsObj = new JSONObject();
        try {
            // If put fails, the exception is only printed and the request still goes out without
            // the category id.
            jsObj.put("classifyid", classifyid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/company/servmodellist", this);
    }

    private void getDetele(int serversellid) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("serversellid", serversellid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postNewServer(this, jsObj, "/service/delete", this);
    }

        private void saveInfo(){

        JSONObject jsObj = new JSONObject();
        JSONArray arrayTemp=new JSONArray();
        try {
            jsObj.put("classifyid", classifyid);

            // The rows come from the adapter's typelistnew, so a type returned through
            // onActivityResult is sent only if the adapter also holds it there.
            List<ShopServSellData.ShopServSellDataDetail.ServerSellType> typelistNew=compaSerDetAda.typelistnew;
            for (int i=0;i<typelistNew.size();i++)
            {
                JSONObject typeObjTemp=new JSONObject();
                typeObjTemp.put("typename",typelistNew.get(i).getTypename());
                // Appending "" sends the price as text, for example 12.5 becomes "12.5", while the
                // other fields keep their own JSON types.
                typeObjTemp.put("price",typelistNew.get(i).getPrice()+"");
                typeObjTemp.put("deleted",typelistNew.get(i).getDeleted());
                typeObjTemp.put("modelid",typelistNew.get(i).getServmodelid());
                // An id of 0 goes with rows added on this screen; stored rows carry their server
                // id.
                typeObjTemp.put("id",typelistNew.get(i).getId());
                    arrayTemp.put(typeObjTemp);

            }
            jsObj.put("data",arrayTemp);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        MyUtils.postNewServer(this, jsObj, "/service/addservice", this);

    }
}
