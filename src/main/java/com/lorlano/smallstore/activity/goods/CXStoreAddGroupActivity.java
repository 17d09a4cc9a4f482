/*
 * Lets a store back office create a group-buy listing or edit an existing one, then posts it to
 * the server as JSON. gotoActivity opens the screen in edit mode when a resultData bean is passed
 * and in add mode otherwise. In add mode the product row opens CXStoreModelListActivity, and a
 * model bean returned under request code 11 fills the form and the spec rows. The specModels list
 * is shared with GroupGoodsAdapter, so each change to it is followed by a notify call. A spec
 * image goes through permission request, gallery pick or camera capture, crop, compress and
 * upload, and the returned URL lands on the row held in iIndex. Server replies arrive through
 * onRefresh while the UI handler is registered, from initViews until onDestroy.
 */
package com.lorlano.smallstore.activity.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lorlano.PopWindow;
import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;
import com.lorlano.permission.core.TimPermissionAspect;
import com.lorlano.smallstore.Consts;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.adapter.GroupGoodsAdapter;
import com.lorlano.smallstore.data.StoreAddGroupResult;
import com.lorlano.smallstore.data.StoreModelListDate;
import com.lorlano.smallstore.db.DataManager;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.ImageUtils;
import com.lorlano.smallstore.utils.PhotoUtil;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.UploadUtil;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;

import java.io.File;
import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺后台 ---商品信息
 * 添加/修改 ---拼团管理
 */
public class CXStoreAddGroupActivity extends BaseActivity implements OnUIRefresh {
    /**
     * Last time picked in the time picker, formatted as yyyy-MM-dd HH:mm. The start and end
     * pickers share this one value, and it is copied into whichever view opened the picker.
     */
    protected String dataTime = GetTimeFormat.getNewDayTime();
    private RelativeLayout mFrameLayout;
    private TextView headTitleTv, headMsgTv;
    private RelativeLayout headRll;
    /**
     * Spec rows shown by the adapter and sent as models on save. The adapter is built on this same
     * list object, so it is changed in place with clear, addAll and remove, never reassigned.
     */
    private List<StoreModelListDate.DataBean.ModelsBean> specModels;
    private RelativeLayout groupProductRll;
    private TextView groupProductIdTv, groupProductSpecTv;
    private View productLine;
    private LinearLayout productTitleLL;
    private EditText groupProductNameTv, groupProductPriceTv, groupProductPriceYTv, groupProductNumTv, groupProductKcTv, groupProductContentTv;
    private TextView groupProductTypeTv, groupStartTimeTv, groupEndTimeTv;
    private LinearLayout saveLl, productSpecLL;
    private TimePickerView pvTime;
    private EditText productSpecEdt, productPriceEdt, productYuanjiaEdt;
    private ListView contentView;
    private GroupGoodsAdapter adapter;
    private LinearLayout mItemMsgLl, mItemImageLl, mItemCameraLl, mItemVideoLl;
    private TextView mCancelTv, addSpecTv;
    private PopWindow popWindow;
    /**
     * imgindex and currenttime are copied from the edited group or the chosen template and sent
     * back unchanged on save.
     */
    private String imgindex, currenttime;
    private StoreAddGroupResult.DataBean resultData;
    private StoreModelListDate.DataBean modelData;
    /**
     * Path of the image file being captured or cropped. It is set before the camera or crop starts
     * and read again when that result arrives.
     */
    private String bgIvStr;
    private CheckBox ordinaryCb, completeCb, freeCb, rebateCb;
    /**
     * groupType is one of 0, 3, 4 or 5, mapped to labels in initData, onActivityResult and the
     * type dialog. updataId is sent as id and stays 0 when adding. groupId is sent as templateid.
     */
    private int modelType = 0, typeGroup = 0, groupId = 0, productId = 0, templateId = 0, updataId = 0, hour=0, groupType = 0;
    /**
     * Row whose image is being picked and uploaded, or -1 for none. It is set when a row asks for
     * an image and read when the upload URL arrives.
     */
    private int iIndex = -1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_add_group);
    }

    @Override
    protected void initViews() {
        // A null extra means add mode; initData branches on this.
        resultData = (StoreAddGroupResult.DataBean) getIntent().getSerializableExtra("resultData");
        typeGroup = getIntent().getIntExtra("typeGroup", 0);
        // Registers this activity for onRefresh callbacks; the matching unregister is in
        // onDestroy.
        Utils.registerUIHandler(this);
        headTitleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        headTitleTv.setText("添加团购");
        headMsgTv.setVisibility(View.GONE);
        headMsgTv.setText("保存");
        headRll = (RelativeLayout) findViewById(R.id.head_rl);
        groupProductRll = (RelativeLayout) findViewById(R.id.group_product_rll);
        groupProductIdTv = (TextView) findViewById(R.id.group_productid_tv);
        groupProductSpecTv = (TextView) findViewById(R.id.group_productid_spec_tv);
        productLine = findViewById(R.id.product_title_line);
        productTitleLL = (LinearLayout) findViewById(R.id.product_title_ll);
        groupProductNameTv = (EditText) findViewById(R.id.group_product_name_tv);
        groupProductPriceTv = (EditText) findViewById(R.id.group_product_price_tv);
        groupProductPriceYTv = (EditText) findViewById(R.id.group_product_price_y_tv);
        groupProductNumTv = (EditText) findViewById(R.id.group_product_num_tv);
        groupProductTypeTv = (TextView) findViewById(R.id.group_product_type_tv);
        groupProductKcTv = (EditText) findViewById(R.id.group_product_kc_tv);
        groupStartTimeTv = (TextView) findViewById(R.id.group_start_time_tv);
        groupEndTimeTv = (TextView) findViewById(R.id.group_end_time_tv);
        groupProductContentTv = (EditText) findViewById(R.id.group_product_content_tv);
        saveLl = (LinearLayout) findViewById(R.id.save_ll);

        productSpecLL = (LinearLayout) findViewById(R.id.product_spec_ll);
        productSpecEdt = (EditText) findViewById(R.id.goods_product_spec_tv);
        productPriceEdt = (EditText) findViewById(R.id.goods_product_price_tv);
        productYuanjiaEdt = (EditText) findViewById(R.id.goods_product_yuanjia_tv);

        contentView = (ListView) findViewById(R.id.content_view);
        addSpecTv = (TextView) findViewById(R.id.add_models_tv);

        contentView.setDividerHeight(5);

        // Created here, before initData adds the edited models to it and hands it to the adapter.
        specModels = new ArrayList<>();
    }

    @Override
    protected void initData() {
        if (resultData != null) {// 编辑商品---修改商品
            // A fresh bean rather than resultData itself; it holds only gpid, productid and the
            // models.
            modelData = new StoreModelListDate.DataBean();
            // The product cannot be re-chosen while editing. The click listener in initListeners
            // checks groupProductRll.isEnabled() and shows a toast instead.
            groupProductRll.setEnabled(false);
            groupProductIdTv.setEnabled(false);
            // When editing, both the saved id and the templateid sent on save come from gpid.
            updataId = resultData.getGpid();
            groupId = resultData.getGpid();
            productId = resultData.getProductid();
            groupProductSpecTv.setText("已选择");
            groupProductSpecTv.setTextColor(getResources().getColor(R.color.pet_gr));
            imgindex = resultData.getImgindex();
            groupProductIdTv.setText(resultData.getTitle());
            groupProductNameTv.setText(resultData.getTitle());
            groupProductPriceTv.setText("" + resultData.getPrice());
            groupProductPriceYTv.setText("" + resultData.getOriginalprice());
            groupProductNumTv.setText("" + resultData.getNumber());
            int type = resultData.getType();
            groupType = type;
            if (type == 0) {
                groupProductTypeTv.setText("普通团购");
            } else if (type == 3) {
                groupProductTypeTv.setText("完成后退款");
            } else if (type == 4) {
                groupProductTypeTv.setText("团长免费开团");
            } else if (type == 5) {
                groupProductTypeTv.setText("团长返利");
            }
            imgindex = resultData.getImgindex();
            currenttime = resultData.getCurrenttime();
            // Starts at 24; getSaveGroup sends this text as the hour field.
            groupProductKcTv.setText("24");
            groupStartTimeTv.setText(resultData.getStarttime());
            groupEndTimeTv.setText(resultData.getEndtime());
            groupProductContentTv.setText(resultData.getShareIntro());
            modelData.setGpid(resultData.getGpid());
            modelData.setProductid(resultData.getProductid());
            if (resultData.getModels() != null) {
                // addAll copies the bean references, so setting checked below also changes the
                // same rows in specModels.
                specModels.addAll(resultData.getModels());
            }
            if (resultData.getModels() != null && resultData.getModels().size() > 0) {
                modelData.setModels(resultData.getModels());
                for (int i = 0; i < modelData.getModels().size(); i++) {
                    modelData.getModels().get(i).setChecked(true);
                }
            }

        } else {// 添加商品
            groupProductRll.setEnabled(true);
            groupProductIdTv.setEnabled(true);
            groupStartTimeTv.setText(GetTimeFormat.getNewDayTimeHos());
            groupEndTimeTv.setText(GetTimeFormat.getNewDayTimeAddDay());
        }
        // The divider line is hidden only when there is exactly one spec row. For example, one row
        // hides it, while zero or two rows show it.
        if (specModels.size() == 1) {
            productLine.setVisibility(View.GONE);
        } else {
            productLine.setVisibility(View.VISIBLE);
        }
        adapter = new GroupGoodsAdapter(CXStoreAddGroupActivity.this, specModels);
        contentView.setAdapter(adapter);
        adapter.setOnItemSelectClickListener(new GroupGoodsAdapter.ItemSelectClickListener() {
            @Override
            public void slecet(int position) {
                // Stored before the dialog opens, because handlerIcon later writes the uploaded
                // URL to this row.
                iIndex = position;
                selectDialog(position);
            }
        });
        adapter.setOnItemDeleteClickListener(new GroupGoodsAdapter.ItemDeleteClickListener() {
            @Override
            public void delete(int position) {
                // Only rows already on the server are deleted remotely: their id is not 0, unlike
                // rows added through addSpecTv, and a product must be known. The local row is
                // removed either way.
                if (specModels.get(position).getId() != 0 && productId != 0) {
                    getDeleteGoodsSpec(specModels.get(position).getId(), productId);
                }
                specModels.remove(position);
                // an image still uploading stays with its row, or is dropped with it
                if (position == iIndex) {
                    iIndex = -1;
                } else if (position < iIndex) {
                    // For example, with iIndex 3, removing row 1 moves the waiting row to index 2.
                    iIndex--;
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupProductIdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode disables this row in initData, which turns the tap into a toast.
                if (!groupProductRll.isEnabled()) {
                    T.showShort(CXStoreAddGroupActivity.this, "产品编辑不可以重新选择产品");
                } else {
                    // modelType is never changed from 0 in this activity.
                    CXStoreModelListActivity.gotoActivity(CXStoreAddGroupActivity.this, modelType);
                }
            }
        });
        addSpecTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New rows start with id 0, so delete skips the server call, and with a stock of
                // 50. Their title, prices and image must be filled in before getSaveGroup accepts
                // them.
                StoreModelListDate.DataBean.ModelsBean modelsBean = new StoreModelListDate.DataBean.ModelsBean();
                modelsBean.setId(0);
                modelsBean.setTitle("");
                modelsBean.setPrice(0);
                modelsBean.setMarketprice(0);
                modelsBean.setChecked(true);
                modelsBean.setStock(50);
                modelsBean.setImgurl(null);
                specModels.add(modelsBean);
                adapter.notifyDataSetChanged();
            }
        });

        groupProductTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpPopType();
            }
        });
        groupStartTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpPop(groupStartTimeTv);
            }
        });
        groupEndTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpPop(groupEndTimeTv);
            }
        });
        saveLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSaveGroup();
            }
        });
    }

    // 保存团购信息
    public void getSaveGroup() {
        hour = (int) GetTimeFormat.getTimeHourDifference(groupStartTimeTv.getText().toString(), groupEndTimeTv.getText().toString());
        JSONObject jsObj = new JSONObject();
        JSONArray jsObjModel = new JSONArray();
        JSONObject modelObjTemp;
        String title = groupProductNameTv.getText().toString().trim();
        // Validation stops at the first problem with a toast, and nothing is posted.
        if (title.isEmpty()) {
            T.showShort(CXStoreAddGroupActivity.this, "请输入团购名称");
        } else {
            try {
                // 0 when adding; the group's gpid when editing.
                jsObj.put("id", this.updataId);
                jsObj.put("type", groupType);
                jsObj.put("title", title);
                if(specModels!=null&&specModels.size()>0){
                    for (int i = 0; i < specModels.size(); i++) {
                        // Each row needs a non-empty title, a non-zero price and original price,
                        // and an image URL. For example, a row added with addSpecTv and left
                        // untouched fails first on its empty title.
                        if (specModels.get(i).getTitle().toString().trim().isEmpty()) {
                            T.showShort(CXStoreAddGroupActivity.this, "请输入规格名称");
                            return;
                        }
                        if (specModels.get(i).getPrice() == 0) {
                            T.showShort(CXStoreAddGroupActivity.this, "请输入产品价格");
                            return;
                        }
                        if (specModels.get(i).getMarketprice() == 0) {
                            T.showShort(CXStoreAddGroupActivity.this, "请输入产品原价");
                            return;
                        }
                        if (specModels.get(i).getImgurl() == null || specModels.get(i).getImgurl().toString().trim().isEmpty()) {
                            T.showShort(CXStoreAddGroupActivity.this, "请添加规格图片");
                            return;
                        }
                        // The top-level price and originalprice always come from the first row;
                        // they are rewritten with the same values on each pass.
                        jsObj.put("price", specModels.get(0).getPrice());
                        jsObj.put("originalprice", specModels.get(0).getMarketprice());
                        modelObjTemp = new JSONObject();
                        modelObjTemp.put("id", specModels.get(i).getId());
                        modelObjTemp.put("title", specModels.get(i).getTitle());
                        modelObjTemp.put("price", specModels.get(i).getPrice());
                        modelObjTemp.put("originalprice", specModels.get(i).getMarketprice());
                        modelObjTemp.put("stock", specModels.get(i).getStock());
                        modelObjTemp.put("imgurl", specModels.get(i).getImgurl());
                        jsObjModel.put(modelObjTemp);
                    }
                    jsObj.put("models", jsObjModel);
                }else {
                    T.showShort(CXStoreAddGroupActivity.this, "请添加团购规格");
                    return;
                }

                jsObj.put("imgindex", this.imgindex);
                jsObj.put("number", groupProductNumTv.getText().toString());
                // hour is sent as the text of the field that initData and the template result set
                // to 24.
                jsObj.put("hour", groupProductKcTv.getText().toString());
                jsObj.put("currenttime", this.currenttime);
                jsObj.put("starttime", groupStartTimeTv.getText().toString());
                jsObj.put("endtime", groupEndTimeTv.getText().toString());
                jsObj.put("productid", productId);
                jsObj.put("commend", 1);
                // templateid is the gpid of the template chosen in onActivityResult or loaded in
                // initData.
                jsObj.put("templateid", groupId);
                jsObj.put("shareintro", groupProductContentTv.getText().toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // handleReturnObj reacts to a reply whose apiName is this path by showing a toast and
            // finishing.
            MyUtils.postToServer(this, jsObj, null, "/company/group/product/save");
        }
    }

    // 删除时调用的删除规格
    private void getDeleteGoodsSpec(int _id, int _productId) {
        // Sends the spec id and its product id. The caller removes the local row regardless of the
        // reply.
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("id", _id);
            jsObj.put("pid", _productId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MyUtils.postToServer(this, jsObj, null, "/company/group/product/model/delete");
    }

    @Override
    public void onRefresh(Object obj) {
        // Only Message objects with what 0 are handled, and their obj must be a Bundle carrying
        // apiName and apiContent.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            switch (msg.what) {
                case 0:
                    Bundle data = (Bundle) msg.obj;
                    handleReturnObj(data);
                    break;
            }
        }
    }

    private void handleReturnObj(Bundle data) {
        String apiName = data.getString("apiName");
        String jsonStr = data.getString("apiContent");

        // Replies are told apart by the path they were posted to.
        if (apiName.equals("/company/group/product/save")) {
            T.showShort(this, "添加团购成功");
            finish();
        } else if (apiName.equals("/company/group/product/model/delete")) {
            T.showShort(this, "删除规格成功");
        }
    }

    // type选择
    public void onUpPopType() {
        // A new dialog view and checkbox set is inflated on each call, so the four checkbox fields
        // always point to the latest dialog.
        View customView = View.inflate(this, R.layout.act_type_dialog, null);
        ordinaryCb = (CheckBox) customView.findViewById(R.id.ordinaryCb);
        completeCb = (CheckBox) customView.findViewById(R.id.completeCb);
        freeCb = (CheckBox) customView.findViewById(R.id.freeCb);
        rebateCb = (CheckBox) customView.findViewById(R.id.rebateCb);
        LinearLayout layout = (LinearLayout) customView.findViewById(R.id.content);
        // The popup is stored in the shared popWindow field, which the time picker also uses; the
        // button listeners read the field at click time.
        popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopDown)
                .setView(customView)
                .show(headRll);
        ordinaryCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking a box clears the other three, while unchecking it checks all three
                // others. For example, unchecking ordinary and confirming gives type 3, because
                // completeCb is tested first in the confirm handler.
                if (ordinaryCb.isChecked()) {
                    completeCb.setChecked(false);
                    freeCb.setChecked(false);
                    rebateCb.setChecked(false);
                } else {
                    completeCb.setChecked(true);
                    freeCb.setChecked(true);
                    rebateCb.setChecked(true);
                }
            }
        });
        // The same rule applies to each of the other three boxes.
        completeCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completeCb.isChecked()) {
                    ordinaryCb.setChecked(false);
                    freeCb.setChecked(false);
                    rebateCb.setChecked(false);
                } else {
                    ordinaryCb.setChecked(true);
                    freeCb.setChecked(true);
                    rebateCb.setChecked(true);
                }
            }
        });

        freeCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (freeCb.isChecked()) {
                    ordinaryCb.setChecked(false);
                    completeCb.setChecked(false);
                    rebateCb.setChecked(false);
                } else {
                    ordinaryCb.setChecked(true);
                    completeCb.setChecked(true);
                    rebateCb.setChecked(true);
                }
            }
        });

        rebateCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rebateCb.isChecked()) {
                    ordinaryCb.setChecked(false);
                    completeCb.setChecked(false);
                    freeCb.setChecked(false);
                } else {
                    ordinaryCb.setChecked(true);
                    completeCb.setChecked(true);
                    freeCb.setChecked(true);
                }
            }
        });

        customView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only closes the popup and leaves groupType unchanged.
                popWindow.dismiss();
            }
        });
        customView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boxes are tested in the order ordinary, complete, free. If none of those is
                // checked, the type becomes 5 even when rebateCb is also unchecked.
                if (ordinaryCb.isChecked()) {
                    groupType = 0;
                    groupProductTypeTv.setText("普通团购");
                } else if (completeCb.isChecked()) {
                    groupType = 3;
                    groupProductTypeTv.setText("完成后退款");
                } else if (freeCb.isChecked()) {
                    groupType = 4;
                    groupProductTypeTv.setText("团长免费开团");
                } else {
                    groupType = 5;
                    groupProductTypeTv.setText("团长返利");
                }
                popWindow.dismiss();

            }
        });

    }

    // 时间选择
    public void onUpPop(final TextView msgTime) {
        // mFrameLayout must be assigned before initTimePicker, because the picker attaches to it
        // through setDecorView.
        View customView = View.inflate(this, R.layout.act_timer_dialog, null);
        mFrameLayout = (RelativeLayout) customView.findViewById(R.id.content);
        initTimePicker(msgTime);

        // The picker is shown inside the inflated view, which then becomes the content of the
        // popup anchored on the header.
        pvTime.show(customView, false);
        popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopDown)
                .setView(customView)
                .show(headRll);

    }

    private void initTimePicker(final TextView msgtime) {
        // The picker opens on the current time.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 1, 1);
        final Calendar endDate = Calendar.getInstance();
        endDate.set(2100, 12, 31);
        //时间选择器 ，自定义布局
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Fires when returnData is called below and only records the formatted time; the
                // submit button updates the target view.
                dataTime = getTime(date);
            }
        }).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final Button btSubmit = (Button) v.findViewById(R.id.negativeButton);
                Button btCancel = (Button) v.findViewById(R.id.positiveButton);
                btSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData must run before setText, so dataTime holds this pick instead
                        // of the previous one.
                        pvTime.returnData();
                        msgtime.setText(""+dataTime);
                        pvTime.dismiss();
                        // This is the popWindow field, which by click time holds the popup that
                        // onUpPop created after building this picker.
                        popWindow.dismiss();
                    }
                });
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvTime.dismiss();
                        popWindow.dismiss();
                    }
                });
            }
        })
                .setType(new boolean[]{false, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(18)

                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(mFrameLayout)
                .setBackgroundId(0x00FF0000)
                .setOutSideCancelable(false)
                .build();

        pvTime.setKeyBackCancelable(false);
    }

    private String getTime(Date date) {
        // Formats to minute precision, dropping seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 选择规格图片
     *
     * @param postion
     */
    private void selectDialog(int postion) {
        View customView = View.inflate(this, R.layout.item_goods_details_select, null);
        mItemMsgLl = (LinearLayout) customView.findViewById(R.id.item_msg_ll);
        mItemImageLl = (LinearLayout) customView.findViewById(R.id.item_image_ll);
        mItemCameraLl = (LinearLayout) customView.findViewById(R.id.item_camera_ll);
        mItemVideoLl = (LinearLayout) customView.findViewById(R.id.item_video_ll_1);
        mCancelTv = (TextView) customView.findViewById(R.id.cancel_tv);
        // The shared selection layout is trimmed: the message row is hidden and the video row made
        // invisible, leaving gallery, camera and cancel.
        mItemMsgLl.setVisibility(View.GONE);
        mItemVideoLl.setVisibility(View.INVISIBLE);
        // A local popup, so the shared popWindow field is not touched here.
        final PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setView(customView)
                .show();
        mItemMsgLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        mItemImageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In requestCameraPermissionBody, 0 opens the gallery and 1 opens the camera.
                requestCameraPermission(0);
                popWindow.dismiss();
            }
        });
        mItemCameraLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission(1);
                popWindow.dismiss();
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

    }

    private static Annotation permissionAnnotation;
    /**
     * Static description of the requestCameraPermission execution. It is built once in the static
     * initializer below and reused on every call.
     */
    private static JoinPoint.StaticPart requestCameraPermissionJoinPoint;

    static {
        initAspectJoinPoints();
    }

    private static void initAspectJoinPoints() {
        Factory factory = new Factory("CXStoreAddGroupActivity.java", CXStoreAddGroupActivity.class);
        // The signature given here must match requestCameraPermission(int), since the join point
        // describes that method to the aspect.
        requestCameraPermissionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "requestCameraPermission", "com.lorlano.smallstore.activity.goods.CXStoreAddGroupActivity", "int", "type", "", "void"), 705);
    }

    /**
     * 获取系统相机照片
     */
    // Runs requestCameraPermissionBody through the permission aspect
    @Permission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    private void requestCameraPermission(int type) {
        try {
            // Each call builds a join point carrying this activity and the boxed type argument.
            JoinPoint joinPoint = Factory.makeJP(requestCameraPermissionJoinPoint, this, this, Conversions.intObject(type));
            TimPermissionAspect aspect = TimPermissionAspect.aspectOf();
            // RequestCameraPermissionClosure.run reads this state by index, so the order activity,
            // type, join point must stay as it is.
            Object[] closureState = new Object[]{this, Conversions.intObject(type), joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new RequestCameraPermissionClosure(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = permissionAnnotation;
            // The annotation is looked up by reflection on the first call only, then cached.
            if (annotation == null) {
                annotation = CXStoreAddGroupActivity.class.getDeclaredMethod("requestCameraPermission", int.class).getAnnotation(Permission.class);
                permissionAnnotation = annotation;
            }
            // The aspect decides whether and when the body runs; it receives the closure that
            // calls requestCameraPermissionBody.
            aspect.aroundJointPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable thrown) {
            // Anything thrown by the aspect, checked exceptions included, propagates through
            // rethrow without a wrapper.
            throw rethrow(thrown);
        }
    }

    static final void requestCameraPermissionBody(CXStoreAddGroupActivity activity, int type, JoinPoint joinPoint) {
        // 0 comes from the gallery row of selectDialog; any other value comes from its camera row.
        if (type == 0) {
            ImageUtils.pickImage(activity);
        } else {
            // The path is kept on the activity so onActivityResult can crop the same file after
            // capture.
            activity.bgIvStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/" + GetTimeFormat.getRandTimeString() + ".jpg";
            ImageUtils.getImageFromCameraForBg(activity, activity.bgIvStr);
        }

    }

    /**
     * Shows a toast when the permission request with code 200 is canceled.
     */
    @PermissionCanceled(requestCode = 200)
    private void cancelCode200() {
        T.showShort(this, "授权取消");
    }

    @PermissionDenied(requestCode = 200)
    private void denyCode200() {
        T.showShort(this, "授权失败,请在设置打开权限");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a canceled template pick, gallery, crop or camera
        // leaves everything as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                // A chosen template replaces the current spec rows and refills the form fields
                // from the template bean.
                if (data.hasExtra("model")) {
                    modelData = (StoreModelListDate.DataBean) data.getSerializableExtra("model");
                    if (specModels != null) {
                        specModels.clear();
                        groupProductSpecTv.setText("");
                        groupProductSpecTv.setHint("请选择你要发的团购规格");
                    }
                    // groupId becomes the templateid sent on save.
                    groupId = modelData.getGpid();
                    groupType = modelData.getType();
                    productId = modelData.getProductid();
                    imgindex = modelData.getImgindex();
                    groupProductIdTv.setText(modelData.getTitle());
                    groupProductNameTv.setText(modelData.getTitle());
                    groupProductPriceTv.setText("" + modelData.getPrice());
                    groupProductPriceYTv.setText("" + modelData.getOriginalprice());
                    groupProductNumTv.setText("" + modelData.getNumber());
                    int type=modelData.getType();
                    if(type==0){
                        groupProductTypeTv.setText("普通团购");
                    }else if(type==3){
                        groupProductTypeTv.setText("完成后退款");
                    }else if(type==4){
                        groupProductTypeTv.setText("团长免费开团");
                    }else if(type==5){
                        groupProductTypeTv.setText("团长返利");
                    }

                    currenttime = modelData.getCurrenttime();
                    // The hour field resets to 24, as it does in edit mode.
                    groupProductKcTv.setText("24");
                    groupProductContentTv.setText(modelData.getShareIntro());
                    specModels.addAll(modelData.getModels());
                    adapter.notifyDataSetInvalidated();

                    if (specModels.size() == 1) {
                        productLine.setVisibility(View.GONE);
                    } else {
                        productLine.setVisibility(View.VISIBLE);
                    }
                }
            } else if (requestCode == 1001) {
                // Replaces all rows with the list returned under request code 1001, keeping the
                // same list object for the adapter.
                specModels.clear();
                specModels.addAll((List<StoreModelListDate.DataBean.ModelsBean>) data.getSerializableExtra("specModel"));
                groupProductSpecTv.setText("已选择");
                groupProductSpecTv.setTextColor(getResources().getColor(R.color.pet_gr));
                adapter.notifyDataSetInvalidated();
            } else if (requestCode == Consts.REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    // The picked image is not used directly. It is cropped into a new file under
                    // chongxinstore, and the crop result starts the upload.
                    Uri uri = data.getData();
                    File fileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/");
                    if (!fileTemp.exists()) {
                        try {
                            fileTemp.mkdirs();
                        } catch (Exception e) {

                        }
                    }

                    // A fresh bgIvStr for each pick, so the crop result reads the file written
                    // here.
                    bgIvStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/" + GetTimeFormat.getRandTimeString() + ".jpg";
                    ImageUtils.getCropGoodsImageForBg(CXStoreAddGroupActivity.this, uri, bgIvStr);
                }

            } else if (requestCode == Consts.REQUEST_CODE_CROP_IMAGE) {
                // bgIvStr now holds the cropped image, which loadImageUrl compresses and uploads.
                loadImageUrl();
            } else if (requestCode == Consts.REQUEST_CODE_CAPTURE_CAMEIA) {
                // Crops the captured file in place, since both source and destination are bgIvStr.
                ImageUtils.getCropGoodsImageForBg(CXStoreAddGroupActivity.this, ImageUtils.getUriForFile(CXStoreAddGroupActivity.this, new File(bgIvStr)), bgIvStr);
            }
        }
    }

    private String iconUrl;
    /**
     * Created on the main thread along with the activity, so it delivers the uploaded URL back to
     * that thread; msg.what is ignored.
     */
    Handler handlerIcon = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String detailsInfo = (String) msg.obj;
            // If the row was deleted in the meantime, iIndex is -1 and the URL is dropped.
            if (iIndex != -1) {
                specModels.get(iIndex).setImgurl(detailsInfo);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void loadImageUrl() {
        // Compression and upload run off the main thread because they block; their result returns
        // only through handlerIcon.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Thread() {

                        @Override
                        public void run() {
                            // Compresses into a second file named by the current time, so the
                            // cropped bgIvStr file is kept as it was.
                            String urlfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chongxinstore/" + GetTimeFormat.getNewTime() + ".jpg";
                            PhotoUtil.compressImage(bgIvStr, urlfile);
                            BitmapFactory.decodeFile(urlfile);
                            File fileTemp = new File(urlfile);
                            Map<String, File> map = new HashMap<String, File>();
                            map.put("file", fileTemp);
                            String token = DataManager.getInstance().getToken();
                            // The stored session token goes in the sid query parameter.
                            String url = "https://upload.example/server/upload/file" + "?sid=" + token;
                            String uploadAvatarResult = UploadUtil.postProuctFile(url, map);
                            // A null reply, or one without a data key, leaves the row's image
                            // unchanged.
                            if (uploadAvatarResult != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(uploadAvatarResult);
                                    if (jsonObject.has("data")) {
                                        // The data string is taken as the image URL.
                                        iconUrl = jsonObject.getString("data");
                                        handlerIcon.sendMessage(handlerIcon.obtainMessage(22, iconUrl));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // 下方函数为启动当前activity的函数
    public static void gotoActivity(Activity con, int typeGroup, StoreAddGroupResult.DataBean resultData) {
        // Passing null resultData opens the screen in add mode.
        Intent intent = new Intent(con, CXStoreAddGroupActivity.class);
        intent.putExtra("typeGroup", typeGroup);
        intent.putExtra("resultData", resultData);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The cast is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (E) thrown;
    }
}
