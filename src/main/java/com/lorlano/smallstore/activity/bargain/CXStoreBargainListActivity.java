/*
 * Shows a store's paged list of one promotion kind, chosen by the "type" extra (0 bargain, 1
 * new-user benefit, any other value spike), with two display-state tabs, pull-to-refresh,
 * load-more, sharing, editing, detail screens and a confirmed change of an item's display state.
 * Every server request here goes through getBargainList or updataBargainInfo, which post to a path
 * picked by type. Replies arrive as Messages in onRefresh, and handleReturnObj dispatches on the
 * returned path. The fields pageIndex, isFresh, isLoad and display are shared state: callers set
 * them before calling getBargainList, and the list reply reads them to decide whether to replace
 * or append and how to mark each item.
 */
package com.lorlano.smallstore.activity.bargain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.activity.order.CXAppOrderListActivity;
import com.lorlano.smallstore.activity.share.ShareUtilsActivity;
import com.lorlano.smallstore.adapter.CXStoreBargainListAdapter;
import com.lorlano.smallstore.bean.ShareContentBean;
import com.lorlano.smallstore.data.StoreBargainListResult;
import com.lorlano.smallstore.data.bargain.BargainListData;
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

public class CXStoreBargainListActivity extends BaseActivity implements View.OnClickListener, OnUIRefresh {

    private int position = 0;
    /**
     * Promotion kind from the launching intent. Values 0 and 1 each pick their own titles, paths,
     * prompts and screens, and every other value falls into the spike branch.
     */
    private int type;
    private TextView titleTv, headMsgTv, msgTv;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView contentView;
    private List<StoreBargainListResult.DataBean> bargainList;
    private CXStoreBargainListAdapter listAdapter;
    /**
     * Confirmation text, rebuilt on each take-down or delete click just before the dialog is
     * shown.
     */
    private String msg = "";

    /**
     * Starts false, so a resume reloads only after a pause has happened. Once set it stays true,
     * so every later resume reloads page 1 with replacement.
     */
    boolean reloadOnResume = false;

    /**
     * One-based page number sent as "page". Load-more increments it; refresh, resume, tab switches
     * and status changes reset it to 1; a failed load-more steps it back.
     */
    private int pageIndex = 1;
    /**
     * When true, the next list reply with data clears the list before adding, and that reply
     * resets the flag. A reply with null data leaves it true.
     */
    private boolean isFresh = false;
    /**
     * Blocks overlapping load-more requests. A failed reply releases it; when a list response has
     * null data it stays true, so load-more does nothing until a refresh brings data back.
     */
    private boolean isLoad = false;
    /**
     * Display state sent with every list request and copied into each loaded item's switchType. It
     * starts at 1 for the nopay tab; the done tab sets it to 0.
     */
    private int display = 1;
    /**
     * Tab containers and their indicator views; onClick shows only the indicator of the chosen
     * tab.
     */
    private RelativeLayout nopayRl, doneRl;
    private View noPayView, doneView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_bargain_list);
    }

    @Override
    protected void initViews() {
        // Lets this activity, as OnUIRefresh, receive the Messages handled in onRefresh. onDestroy
        // unregisters it.
        Utils.registerUIHandler(this);
        titleTv = (TextView) findViewById(R.id.header_title);
        headMsgTv = (TextView) findViewById(R.id.header_right);
        headMsgTv.setVisibility(View.VISIBLE);
        msgTv = (TextView) findViewById(R.id.add_msg_tv);

        nopayRl = (RelativeLayout) findViewById(R.id.nopayRl);
        noPayView = findViewById(R.id.noPayView);
        doneRl = (RelativeLayout) findViewById(R.id.doneRl);
        doneView = findViewById(R.id.doneView);

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshLis());
        contentView = (ListView) findViewById(R.id.content_view);
        contentView.setDividerHeight(10);
    }

    @Override
    protected void initData() {
        // A missing extra reads as 0, which gives the bargain screen.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            titleTv.setText("疯狂砍价");
            msgTv.setText("添加砍价活动");
        } else if (type == 1) {
            titleTv.setText("新人惠");
            msgTv.setText("添加商品活动");
        } else {
            titleTv.setText("秒杀");
            msgTv.setText("添加秒杀活动");
        }
        // The adapter is built over this same list object, and it is never reassigned. Loads
        // change it in place and then call notifyDataSetChanged.
        bargainList = new ArrayList<StoreBargainListResult.DataBean>();
        listAdapter = new CXStoreBargainListAdapter(this, bargainList, type, new CXStoreBargainListAdapter.ItemLowerClickListener() {
            @Override
            public void lower(final int bargainId, final int delete, final int position) {
                if (delete == 0) {
                    if (type == 0) {
                        msg = "确定要下架该砍价活动吗？";
                    } else if (type == 1) {
                        msg = "确定要下架该商品活动吗？";
                    } else {
                        msg = "确定要下架该秒杀活动吗？";
                    }
                } else {
                    if (type == 0) {
                        msg = "确定要删除该砍价活动吗？";
                    } else if (type == 1) {
                        msg = "确定要上架该商品活动吗？";
                    } else {
                        msg = "确定要删除该秒杀活动吗？";
                    }
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(CXStoreBargainListActivity.this);
                builder.setMessage(msg);
                // The positive slot carries the cancel label and only dismisses. The negative slot
                // confirms, so only that button reaches updataBargainInfo.
                builder.setPositiveButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updataBargainInfo(bargainId, delete);
                    }
                });
                builder.createNew(R.layout.dia_add_product_nor).show();
            }
        }, new CXStoreBargainListAdapter.ItemShareClickListener() {
            @Override
            public void share(int postion) {
                ShareContentBean shareContentData = new ShareContentBean();
                shareContentData.setShareTitle(bargainList.get(postion).getTitle());
                // The share intro always gets a trailing space, so a null intro becomes the text
                // "null ".
                shareContentData.setShareContent(bargainList.get(postion).getShareintro() + " ");
                shareContentData.setSharePicUrl(bargainList.get(postion).getImgindex());
                shareContentData.setShareUrl(bargainList.get(postion).getShareurl());
                // Without openShare data, both the original id and the WeChat path are passed as
                // null.
                shareContentData.setOriginalId(bargainList.get(postion).getOpenShare() != null ? bargainList.get(postion).getOpenShare().getOriginalid() : null);
                shareContentData.setShareWechatUrl(bargainList.get(postion).getOpenShare() != null ? bargainList.get(postion).getOpenShare().getPath() : null);
                ShareUtilsActivity.gotoActivity(CXStoreBargainListActivity.this, shareContentData, 3);
            }
        }, new CXStoreBargainListAdapter.ItemEditClickListener() {
            @Override
            public void edit(int postion) {
                // Edit reopens the matching add screen, passing the selected item so that screen
                // can be filled from it.
                if (type == 0) {
                    CXStoreAddBargainActivity.gotoActivity(CXStoreBargainListActivity.this, bargainList.get(postion));
                } else if (type == 1) {
                    CXStoreAddNewBenefitsActivity.gotoActivity(CXStoreBargainListActivity.this, bargainList.get(postion));
                } else {
                    CXStoreAddSpikeActivity.gotoActivity(CXStoreBargainListActivity.this, bargainList.get(postion));
                }

            }
        });
        contentView.setAdapter(listAdapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the bargain details screen takes a whole bean, so eleven fields are copied
                // into a BargainListData.DataBean. The other two kinds pass only the item id.
                if (type == 0) {
                    BargainListData.DataBean dataBean = new BargainListData.DataBean();
                    dataBean.setId(bargainList.get(position).getId());
                    dataBean.setProductid(bargainList.get(position).getProductid());
                    dataBean.setTitle(bargainList.get(position).getTitle());
                    dataBean.setImgsmall(bargainList.get(position).getImgsmall());
                    dataBean.setPrice(bargainList.get(position).getPrice());
                    dataBean.setOriginalprice(bargainList.get(position).getOriginalprice());
                    dataBean.setIntro(bargainList.get(position).getIntro());
                    dataBean.setShareurl(bargainList.get(position).getShareurl());
                    dataBean.setShareintro(bargainList.get(position).getShareintro());
                    dataBean.setNumber(bargainList.get(position).getNumber());
                    dataBean.setTotal(bargainList.get(position).getTotal());
                    CXBargainDetailsActivity.gotoActivity(CXStoreBargainListActivity.this, dataBean);
                } else if (type == 1) {
                    CXBenefitsDetailsActivity.gotoActivity(CXStoreBargainListActivity.this, bargainList.get(position).getId());
                } else {
                    CXSpikeDetailsActivity.gotoActivity(CXStoreBargainListActivity.this, bargainList.get(position).getId());
                }
            }
        });
        // The first load uses the initial state: page 1, display 1 and isFresh false, which
        // appends to the empty list.
        getBargainList();
    }


    @Override
    protected void onPause() {
        super.onPause();
        reloadOnResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after returning from any screen opened here, such as add, edit or share. This is
        // how newly added or edited promotions appear.
        if (reloadOnResume) {
            pageIndex = 1;
            isFresh = true;
            getBargainList();
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both tabs are routed to onClick(View), which switches on the view id.
        nopayRl.setOnClickListener(this);
        doneRl.setOnClickListener(this);
        headMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order list with argument 1, whatever the promotion type.
                CXAppOrderListActivity.gotoActivity(CXStoreBargainListActivity.this, 1);
            }
        });
        findViewById(R.id.add_group_rll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    startActivity(new Intent(CXStoreBargainListActivity.this, CXStoreAddBargainActivity.class));
                } else if (type == 1) {
                    startActivity(new Intent(CXStoreBargainListActivity.this, CXStoreAddNewBenefitsActivity.class));
                } else {
                    startActivity(new Intent(CXStoreBargainListActivity.this, CXStoreAddSpikeActivity.class));
                }
            }
        });
    }

    /**
     * Posts display, page and a fixed size of 10 to the list path for the current type. pageIndex
     * and display are read at call time, so callers must update them first. handleReturnObj
     * matches the reply by the same path.
     */
    private void getBargainList() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("display", display);
            jsObj.put("page", pageIndex);
            jsObj.put("size", 10);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String url = "";
        if (type == 0) {
            url = "/company/kan/list";
        } else if (type == 1) {
            url = "/company/newyi/list";
        } else {
            url = "/company/miaosha/list";
        }
        MyUtils.postToServer(this, jsObj, null, url);
    }

    /**
     * Sends the item id and its new display value. A reply on the matching display path triggers
     * reloadAfterDisplay.
     */
    private void updataBargainInfo(int bargainId, int delete) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("id", bargainId);
            jsObj.put("display", delete);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String url = "";
        if (type == 0) {
            url = "/company/kan/display";
        } else if (type == 1) {
            url = "/company/newyi/display";
        } else {
            url = "/company/miaosha/display";
        }
        MyUtils.postToServer(this, jsObj, null, url);
    }


    /**
     * 全部菜单都不可见
     */
    void hideallView() {
        noPayView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Switching tabs resets paging and forces replacement, so items from the other tab never
        // mix with the new page.
        switch (v.getId()) {
            case R.id.nopayRl:
                hideallView();
                display = 1;
                pageIndex = 1;
                isFresh = true;
                getBargainList();
                // The indicator is shown after the request is posted, but it does not wait for the
                // reply.
                noPayView.setVisibility(View.VISIBLE);
                break;
            case R.id.doneRl:
                hideallView();
                display = 0;
                pageIndex = 1;
                isFresh = true;
                getBargainList();
                doneView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(Object obj) {
        // Only what == 0 carries a reply Bundle with "apiName" and "apiContent". Any other message
        // is a failure.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            switch (msg.what) {
                case 0:
                    handleReturnObj((Bundle) msg.obj);
                    break;
                default:
                    // A failed load-more lets the next pull-up ask for the same page again.
                    if (isLoad) {
                        isLoad = false;
                        pageIndex -= 1;
                    }
                    break;
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        // Both indicators finish as succeeded on every reply that reaches here, list or display,
        // whichever gesture started the request.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");

        // Dispatch depends on the exact path strings posted by getBargainList and
        // updataBargainInfo. A reply on any other path changes nothing here beyond finishing the
        // indicators.
        if (apiName.equals("/company/kan/list")) {
            Gson gson = new Gson();
            StoreBargainListResult result = gson.fromJson(apiResult, StoreBargainListResult.class);
            // With null data nothing changes: the list stays as it was, and isFresh and isLoad
            // keep their values.
            if (result.getData() != null) {
                if (isFresh) {
                    bargainList.clear();
                    isFresh = false;
                }
                // Clearing isLoad here lets the next pull-up request another page.
                isLoad = false;
                // switchType always ends up equal to display. For example, on the done tab
                // (display 0) every item of the page gets switchType 0.
                for (int i = 0; i < result.getData().size(); i++) {
                    if (display == 0) {
                        result.getData().get(i).setSwitchType(0);
                    } else {
                        result.getData().get(i).setSwitchType(1);
                    }
                }
                // Example: a refresh reply with 10 items clears the list and leaves 10. A
                // following load-more reply for page 2 with 4 items makes 14.
                bargainList.addAll(result.getData());
                listAdapter.notifyDataSetChanged();
                // Runs after each list reply with data, so the empty state is re-checked whenever
                // the list changes.
                showNodaView();
            }
        } else if (apiName.equals("/company/kan/display")) {
            reloadAfterDisplay();
        }  else if (apiName.equals("/company/newyi/list")) {
            Gson gson = new Gson();
            StoreBargainListResult result = gson.fromJson(apiResult, StoreBargainListResult.class);
            if (result.getData() != null) {
                if (isFresh) {
                    bargainList.clear();
                    isFresh = false;
                }
                isLoad = false;
                for (int i = 0; i < result.getData().size(); i++) {
                    if (display == 0) {
                        result.getData().get(i).setSwitchType(0);
                    } else {
                        result.getData().get(i).setSwitchType(1);
                    }
                }
                bargainList.addAll(result.getData());
                listAdapter.notifyDataSetChanged();
                showNodaView();
            }
        } else if (apiName.equals("/company/newyi/display")) {
            reloadAfterDisplay();
        } else if (apiName.equals("/company/miaosha/list")) {
            Gson gson = new Gson();
            StoreBargainListResult result = gson.fromJson(apiResult, StoreBargainListResult.class);
            if (result.getData() != null) {
                if (isFresh) {
                    bargainList.clear();
                    isFresh = false;
                }
                isLoad = false;
                for (int i = 0; i < result.getData().size(); i++) {
                    if (display == 0) {
                        result.getData().get(i).setSwitchType(0);
                    } else {
                        result.getData().get(i).setSwitchType(1);
                    }
                }
                bargainList.addAll(result.getData());
                listAdapter.notifyDataSetChanged();
                showNodaView();
            }
        } else if (apiName.equals("/company/miaosha/display")) {
            reloadAfterDisplay();
        }
    }

    /**
     * After a status change page 1 is reloaded with replacement. The toast follows
     * the current tab's display, not the value that was sent: display 1 shows the take-down text,
     * otherwise type 1 shows the re-list text and other types show the delete text.
     */
    private void reloadAfterDisplay() {
        // Reloads page 1 with replacement, so the changed item leaves the current tab's list when
        // the server no longer returns it there.
        pageIndex = 1;
        isFresh = true;
        getBargainList();
        if (display == 1) {
            T.showShort(this, "下架成功");
        } else {
            if (type == 1) {
                T.showShort(this, "上架成功");
            } else {
                T.showShort(this, "删除成功");
            }
        }
    }

    private void showNodaView() {
        // An empty list hides the ListView and shows the no-data panel with a message for the
        // current type. Otherwise the panel is hidden and the list is shown.
        if (bargainList.size() < 1) {
            findViewById(R.id.nodata_rl).setVisibility(View.VISIBLE);
            String msgTemp;
            if (type == 0) {
                msgTemp = "当前未设置砍价活动";
            } else if (type == 1) {
                msgTemp = "当前未设置商品活动";
            } else {
                msgTemp = "当前未设置秒杀活动";
            }
            ((TextView) findViewById(R.id.nodata_tv)).setText(msgTemp);
            contentView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.nodata_rl).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull gestures from PullToRefreshLayout. Refresh always restarts from page 1; load-more only
     * advances while no other load-more is pending.
     */
    class RefreshLis implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Resets paging and sets isFresh, so the reply replaces the list. This also clears a
            // stale isFresh left by an earlier empty reply.
            pageIndex = 1;
            isFresh = true;
            getBargainList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Example: with page 2 loaded, a pull-up sets isLoad and asks for page 3. Further
            // pull-ups are ignored until a reply with data clears isLoad, or a failure clears it
            // and steps back to page 2.
            if (!isLoad) {
                isLoad = true;
                pageIndex += 1;
                getBargainList();
            }
        }

    }

    /**
     * Launcher for this screen. type becomes the "type" extra that initData reads: 0 bargain, 1
     * new-user benefit, any other value spike.
     */
    public static void gotoActivity(Activity con, int type) {
        Intent intent = new Intent(con, CXStoreBargainListActivity.class);
        intent.putExtra("type", type);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerUIHandler call in initViews, so no Messages are delivered to this
        // activity after it is destroyed.
        Utils.unRegisterUIHandler(this);
    }
}
