/*
 * Shows the member profile handed over by the caller, plus the discounts of that member's level.
 * initViews reads the Profile from the launching intent. initData fills in the name, balance and
 * level label from it, then posts a request for the level list. The reply comes back as a Message
 * through onRefresh. handleReturnObj sorts the levels and shows the four rates of the entry that
 * matches the profile's level.
 */
package com.lorlano.smallstore.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.bean.RechargeOption;
import com.lorlano.smallstore.data.FetchRechargeList;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UserInfoActivity extends BaseActivity implements OnUIRefresh {

    private ImageView avatar;
    private TextView userNameTv, memberTv, yuETv;
    private TextView xizaoTv, meirongTv, goodsTv, yiliaoTv;
    private Profile profile;
    private List<RechargeOption> rechargeOptionList;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_store_user_member);
    }

    @Override
    protected void initViews() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.main_color)
                .statusBarDarkFont(true, 0.2f)
                .init();
        findViewById(R.id.head_rl).setBackgroundColor(getResources().getColor(R.color.head_color));
        ((ImageView) findViewById(R.id.header_left)).setImageResource(R.mipmap.back_head_w);
        // Paired with Utils.unRegisterUIHandler in onDestroy.
        Utils.registerUIHandler(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Read under the key "profile", the same key gotoActivity writes.
            profile = (Profile) intent.getSerializableExtra("profile");
        }
        avatar = findViewById(R.id.avatar);
        userNameTv = findViewById(R.id.user_name);
        memberTv = findViewById(R.id.member_type_tv);
        yuETv = findViewById(R.id.yuE_tv);
        xizaoTv = findViewById(R.id.xizao_edt);
        meirongTv = findViewById(R.id.meirong_edt);
        goodsTv = findViewById(R.id.goods_edt);
        yiliaoTv = findViewById(R.id.yiliao_edt);
    }

    @Override
    protected void initData() {
        rechargeOptionList = new ArrayList<>();
        // The avatar is loaded only when both the profile and its avatar URL are non-null.
        // R.mipmap.avatar shows while the image loads and if it fails.
        if (profile != null && profile.getAvatar() != null){
            String urlPic = profile.getAvatar();
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.avatar).setFailureDrawableId(R.mipmap.avatar).build();
            x.image().bind(avatar, urlPic, imageOptions);
        }
        userNameTv.setText(profile.getNickname());

        // The balance text is a fixed label followed by getProfit(), whatever number that returns.
        yuETv.setText("余额：" + profile.getProfit());

        // Levels 1 to 4 each get their own label. Level 0, a negative value or anything above 4
        // falls to the last label.
        if (profile.getMemlv() == 1){
            memberTv.setText("黄金会员");
        } else if (profile.getMemlv() == 2) {
            memberTv.setText("铂金会员");
        } else if (profile.getMemlv() == 3) {
            memberTv.setText("钻石会员");
        } else if (profile.getMemlv() == 4) {
            memberTv.setText("至尊会员");
        } else {
            memberTv.setText("开通会员");
        }

        // The level list arrives later through onRefresh, so the discount views stay as in the
        // layout until that reply is handled.
        getMemberInfo();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getMemberInfo(){
        JSONObject jsObj = new JSONObject();
        // Posts an empty JSON body. handleReturnObj picks out the reply by matching this same path
        // string in apiName.
        MyUtils.postToServer(this,jsObj,null,"/company/memberlv/list");
    }

    @Override
    public void onRefresh(Object obj) {
        // Only what == 0 carries a reply Bundle here. Other what values are ignored.
        if (obj != null && obj instanceof Message) {
            Message msg = (Message) obj;
            switch (msg.what) {
                case 0:// 网络接口请求成功数据处理
                    handleReturnObj((Bundle) msg.obj);
                    break;

                default:
                    break;
            }
        }
    }

    private void handleReturnObj(Bundle bundleTemp) {
        String apiName = bundleTemp.getString("apiName");
        String apiResult = bundleTemp.getString("apiContent");

        // Replies from any other endpoint are ignored.
        if (apiName.equals("/company/memberlv/list")) {
            Gson gson = new Gson();
            FetchRechargeList rechargeListResult = gson.fromJson(apiResult, FetchRechargeList.class);
            // A null parse result leaves the list and the discount views unchanged.
            if (rechargeListResult != null) {
                // Clearing first keeps a second reply from adding its entries after the first.
                rechargeOptionList.clear();
                rechargeOptionList.addAll(rechargeListResult.getData());

                // Sorts in descending memlv order, so levels 3, 1, 4 become 4, 3, 1.
                Comparator<RechargeOption> comparator = new Comparator<RechargeOption>() {
                    @Override
                    public int compare(RechargeOption s1, RechargeOption s2) {
                        return s2.getMemlv() - s1.getMemlv();
                    }
                };
                Collections.sort(rechargeOptionList,comparator);

                // Reverses the level into a list index: level 4 reads entry 0, level 3 reads 1,
                // level 2 reads 2, and level 1 or any other value reads 3. The sorted list therefore
                // needs at least four entries.
                int levelIndex = 0;
                if (profile.getMemlv() == 4){
                    levelIndex = 0;
                } else if (profile.getMemlv() == 3) {
                    levelIndex = 1;
                } else if (profile.getMemlv() == 2) {
                    levelIndex = 2;
                } else if (profile.getMemlv() == 1) {
                    levelIndex = 3;
                } else {
                    levelIndex = 3;
                }

                // Each rate is shown with the discount suffix appended. For example, a rate of 9.5
                // shows as 9.5 followed by that suffix.
                xizaoTv.setText(rechargeOptionList.get(levelIndex).getXizaorate() + "折");
                meirongTv.setText(rechargeOptionList.get(levelIndex).getBeautyrate() + "折");
                goodsTv.setText(rechargeOptionList.get(levelIndex).getProductrate() + "折");
                yiliaoTv.setText(rechargeOptionList.get(levelIndex).getMedicalrate() + "折");
            }
        }
    }

    /**
     * Starts the screen with the profile stored as an extra. initViews reads it back from there.
     */
    public static void gotoActivity(Activity con, Profile profile) {
        Intent intent = new Intent(con, UserInfoActivity.class);
        intent.putExtra("profile",profile);
        con.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.unRegisterUIHandler(this);
    }
}
