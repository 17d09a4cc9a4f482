/*
 * Collects a coupon's type, validity period, quantity and either a face value with a use condition
 * or a discount rate, then posts them as JSON to the coupon save endpoint. The type comes from a
 * drop-down popup of six check boxes. Confirming that popup sets couponType and shows one of two
 * input rows. Start and end times come from a month-to-minute picker hosted in a second popup, and
 * both popups share the popWindow field. getSaveCoupon validates the fields according to
 * couponType before posting, and the screen closes only when onRefresh later receives a what-0
 * Message naming the same endpoint.
 */
package com.lorlano.smallstore.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lorlano.PopWindow;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.base.BaseActivity;
import com.lorlano.smallstore.infc.OnUIRefresh;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.utils.T;
import com.lorlano.smallstore.utils.Utils;
import com.lorlano.smallstore.utils.net.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CXStoreAddCouponActivity extends BaseActivity implements OnUIRefresh{
	
	private RelativeLayout headRll;
	private TextView titleTv;
	/**
	 * couponMJEdt holds the face value and couponTermEdt the use condition, both inside
	 * couponMJLL; couponDisEdt holds the discount rate inside couponDisLL.
	 */
	private EditText couponDisEdt,couponMJEdt,couponTermEdt;
	private TextView couponStartTimeTv,couponEndTimeTv,couponProductTypeTv;
	/**
	 * Stays 0 until the type popup is confirmed with a box checked, then becomes 4, 6, 7, 8, 9 or
	 * 10; getSaveCoupon uses it to decide which fields are required.
	 */
	private int couponType = 0;
	private EditText couponProductNumTv,couponProductContentTv;
	
	private LinearLayout couponDisLL,couponMJLL;
	private LinearLayout saveLl;
	
	private CheckBox mjCb,disCb,medicalCb,vaccineCb,medicalDisCb,parasiteCb;
	
	/**
	 * Rebuilt on each onUpPop call, so its submit button writes into whichever text view opened
	 * it.
	 */
	private TimePickerView pvTime;
	private RelativeLayout mFrameLayout;
	
	/**
	 * Shared by the type popup and the time popup; each show replaces the reference, so dismiss
	 * acts on the most recently opened popup.
	 */
	private PopWindow popWindow;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.act_store_add_coupon);
		
	}

	@Override
	protected void initViews() {
		// Registers this activity for onRefresh callbacks; it is paired with the unregister call
		// in onDestroy.
		Utils.registerUIHandler(CXStoreAddCouponActivity.this);
		headRll = findViewById(R.id.head_rl);
		titleTv = findViewById(R.id.header_title);
		
		couponStartTimeTv = findViewById(R.id.coupon_start_time_msg_tv);
		couponEndTimeTv = findViewById(R.id.coupon_end_time_msg_tv);
		couponProductNumTv = findViewById(R.id.coupon_product_num_tv);
		couponProductTypeTv = findViewById(R.id.coupon_product_type_tv);
		couponProductContentTv = findViewById(R.id.coupon_product_content_tv);
		couponMJLL = findViewById(R.id.coupon_product_mj_ll);
		// The view with the kc id feeds the face value and the one with the mj id feeds the use
		// condition, as read in getSaveCoupon.
		couponMJEdt = findViewById(R.id.coupon_product_kc_tv);
		couponTermEdt = findViewById(R.id.coupon_product_mj_tv);
		couponDisLL = findViewById(R.id.coupon_dis_ll);
		couponDisEdt = findViewById(R.id.coupon_product_dis_tv);
		saveLl = findViewById(R.id.save_ll);
		
		titleTv.setText("添加优惠券");
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListeners() {
		
		findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		couponProductTypeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpPopType();
			}
		});
		
		couponStartTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpPop(couponStartTimeTv);
			}
		});
		couponEndTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpPop(couponEndTimeTv);
			}
		});
		saveLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSaveCoupon();
			}
		});
	}
	
	
	
	/**
	 * Validates in a fixed order: start time, end time, quantity, then by couponType, showing one
	 * toast at the first failure and posting nothing. Example: type 6 with an empty rate passes
	 * the first three checks, is neither 4, 7, 9 nor 0, so the rate toast is shown.
	 */
	public void getSaveCoupon(){
		
		String startTime = couponStartTimeTv.getText().toString();
		String endTime = couponEndTimeTv.getText().toString();
		String num = couponProductNumTv.getText().toString();
		String facevalue = couponMJEdt.getText().toString();
		String target = couponTermEdt.getText().toString();
		String rate = couponDisEdt.getText().toString();
		
		if (startTime.isEmpty()){
			T.showShort(CXStoreAddCouponActivity.this,"请选择开始时间");
		}else if (endTime.isEmpty()){
			T.showShort(CXStoreAddCouponActivity.this,"请选择结束时间");
		}else if (num.isEmpty()){
			T.showShort(CXStoreAddCouponActivity.this,"请添加数量");
		}else if (couponType == 4 || couponType == 7 || couponType == 9){
			
			// Types 4, 7 and 9 need the face value and the condition; the rate is not checked
			// here.
			if (facevalue.isEmpty()){
				T.showShort(CXStoreAddCouponActivity.this,"请添加面值大小");
			}else if (target.isEmpty()){
				T.showShort(CXStoreAddCouponActivity.this,"请添加使用条件");
			}else {
				// All seven keys are put in both branches, so fields hidden for the chosen type
				// are sent with whatever text they hold, possibly empty; type goes in as an int,
				// the rest as strings.
				JSONObject jsObj = new JSONObject();
				try {
					jsObj.put("starttime", startTime);
					jsObj.put("endtime", endTime);
					jsObj.put("number", num);
					jsObj.put("type", couponType);
					jsObj.put("facevalue", facevalue);
					jsObj.put("target", target);
					jsObj.put("rate", rate);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Posting does not close the screen; that waits for the reply handled in
				// handleReturnObj.
				MyUtils.postToServer(CXStoreAddCouponActivity.this,jsObj,null, "/company/coupon/record/save");
			}
			
			
		}else if (couponType == 0){
			// Reached only for types other than 4, 7 and 9. A value of 0 means no type was
			// confirmed, so this rejects a save made before choosing a type.
			T.showShort(CXStoreAddCouponActivity.this,"请选择优惠券类型");
		}else if (rate.isEmpty()){
			// Types 6, 8 and 10 need only the rate beyond the common fields.
			T.showShort(CXStoreAddCouponActivity.this,"请添加折扣");
		}else {
			JSONObject jsObj = new JSONObject();
			try {
				jsObj.put("starttime", startTime);
				jsObj.put("endtime", endTime);
				jsObj.put("number", num);
				jsObj.put("type", couponType);
				jsObj.put("facevalue", facevalue);
				jsObj.put("target", target);
				jsObj.put("rate", rate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			MyUtils.postToServer(CXStoreAddCouponActivity.this,jsObj,null, "/company/coupon/record/save");
		}
	}
	
	@Override
	public void onRefresh(Object obj) {
		// Only what-0 Messages are handled, and their obj must be a Bundle for the cast to
		// succeed.
		if (obj != null && obj instanceof Message) {
			Message msg = (Message) obj;
			if (msg.what == 0) {
				handleReturnObj((Bundle) msg.obj);
			}
		}
	}
	
	private void handleReturnObj(Bundle bundleTemp) {
		// apiName tells which request the reply belongs to; replies for any other path are
		// ignored.
		String apiName = bundleTemp.getString("apiName");
		bundleTemp.getString("apiContent");
		if (apiName.equals("/company/coupon/record/save")) {
			
			T.showShort(CXStoreAddCouponActivity.this,"添加优惠券成功");
			finish();
		}
		
	}
	
	public void onUpPopType(){
		
		// A fresh layout is inflated on every open, so the boxes start from the layout's defaults
		// rather than the last confirmed choice.
		View customView = View.inflate(this, R.layout.act_coupon_type_dialog,null);
		
		mjCb = customView.findViewById(R.id.mjCb);
		disCb = customView.findViewById(R.id.disCb);
		medicalCb = customView.findViewById(R.id.medicalCb);
		vaccineCb = customView.findViewById(R.id.vaccineCb);
		medicalDisCb = customView.findViewById(R.id.medicalCb1);
		parasiteCb = customView.findViewById(R.id.parasiteCb);
		LinearLayout layout = customView.findViewById(R.id.content);
		
		popWindow = new PopWindow.Builder(this)
				.setStyle(PopWindow.PopWindowStyle.PopDown)
				.setView(customView)
				.show(headRll);
		
		// Rule shared by all six boxes: checking one clears the other five, and unchecking it
		// checks the other five. On confirm, the first checked box in the order mj, dis, medical,
		// vaccine, medicalDis, parasite wins. So unchecking mjCb and confirming gives type 6.
		mjCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mjCb.isChecked()){
					disCb.setChecked(false);
					medicalCb.setChecked(false);
					vaccineCb.setChecked(false);
					medicalDisCb.setChecked(false);
					parasiteCb.setChecked(false);
				}else {
					disCb.setChecked(true);
					medicalCb.setChecked(true);
					vaccineCb.setChecked(true);
					medicalDisCb.setChecked(true);
					parasiteCb.setChecked(true);
				}
				
			}
		});
		
		disCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (disCb.isChecked()){
					mjCb.setChecked(false);
					medicalCb.setChecked(false);
					vaccineCb.setChecked(false);
					medicalDisCb.setChecked(false);
					parasiteCb.setChecked(false);
				}else {
					mjCb.setChecked(true);
					medicalCb.setChecked(true);
					vaccineCb.setChecked(true);
					medicalDisCb.setChecked(true);
					parasiteCb.setChecked(true);
				}
			}
		});
		
		medicalCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (medicalCb.isChecked()){
					mjCb.setChecked(false);
					disCb.setChecked(false);
					vaccineCb.setChecked(false);
					medicalDisCb.setChecked(false);
					parasiteCb.setChecked(false);
				}else {
					mjCb.setChecked(true);
					disCb.setChecked(true);
					vaccineCb.setChecked(true);
					medicalDisCb.setChecked(true);
					parasiteCb.setChecked(true);
				}
			}
		});
		
		vaccineCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vaccineCb.isChecked()){
					mjCb.setChecked(false);
					disCb.setChecked(false);
					medicalCb.setChecked(false);
					medicalDisCb.setChecked(false);
					parasiteCb.setChecked(false);
				}else {
					mjCb.setChecked(true);
					disCb.setChecked(true);
					medicalCb.setChecked(true);
					medicalDisCb.setChecked(true);
					parasiteCb.setChecked(true);
				}
			}
		});
		
		medicalDisCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (medicalDisCb.isChecked()){
					mjCb.setChecked(false);
					disCb.setChecked(false);
					medicalCb.setChecked(false);
					vaccineCb.setChecked(false);
					parasiteCb.setChecked(false);
				}else {
					mjCb.setChecked(true);
					disCb.setChecked(true);
					medicalCb.setChecked(true);
					vaccineCb.setChecked(true);
					parasiteCb.setChecked(true);
				}
			}
		});
		
		parasiteCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parasiteCb.isChecked()){
					mjCb.setChecked(false);
					disCb.setChecked(false);
					medicalCb.setChecked(false);
					vaccineCb.setChecked(false);
					medicalDisCb.setChecked(false);
				}else {
					mjCb.setChecked(true);
					disCb.setChecked(true);
					medicalCb.setChecked(true);
					vaccineCb.setChecked(true);
					medicalDisCb.setChecked(true);
				}
			}
		});
		
		// positiveButton only closes the popup and leaves couponType and the visible row
		// unchanged.
		customView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		
		customView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The first checked box in this order wins. Types 4, 7 and 9 show the face value
				// and condition row, and types 6, 8 and 10 show the rate row. If no box is
				// checked, couponType, the label and the rows keep their previous state, but the
				// popup still closes.
				if (mjCb.isChecked()){
					couponType = 4;
					couponProductTypeTv.setText("满减券");
					couponMJLL.setVisibility(View.VISIBLE);
					couponDisLL.setVisibility(View.GONE);
					
				}else if (disCb.isChecked()){
					couponType = 6;
					couponProductTypeTv.setText("折扣券");
					couponMJLL.setVisibility(View.GONE);
					couponDisLL.setVisibility(View.VISIBLE);
				}else if (medicalCb.isChecked()){
					couponType = 7;
					couponProductTypeTv.setText("医疗券");
					couponMJLL.setVisibility(View.VISIBLE);
					couponDisLL.setVisibility(View.GONE);
				}else if (vaccineCb.isChecked()){
					couponType = 9;
					couponProductTypeTv.setText("疫苗券");
					couponMJLL.setVisibility(View.VISIBLE);
					couponDisLL.setVisibility(View.GONE);
				}else if (medicalDisCb.isChecked()){
					couponType = 8;
					couponProductTypeTv.setText("医疗折扣券");
					couponMJLL.setVisibility(View.GONE);
					couponDisLL.setVisibility(View.VISIBLE);
				}else if (parasiteCb.isChecked()){
					couponType = 10;
					couponProductTypeTv.setText("驱虫折扣券");
					couponMJLL.setVisibility(View.GONE);
					couponDisLL.setVisibility(View.VISIBLE);
				}
				
				popWindow.dismiss();
			}
		});
	}
	
	//设置选择时间，月到分
	public void onUpPop(final TextView msgTime){
		
		// Assigns mFrameLayout before initTimePicker runs, because that method passes it to the
		// picker as its decor view.
		View customView = View.inflate(this, R.layout.act_timer_dialog,null);
		
		mFrameLayout = customView.findViewById(R.id.content);
		
		initTimePicker(msgTime);
		
		// The picker is placed into the dialog view first, and that view is then shown in the
		// popup below the header.
		pvTime.show(customView,false);
		
		popWindow = new PopWindow.Builder(this)
				.setStyle(PopWindow.PopWindowStyle.PopDown)
				.setView(customView)
				.show(headRll);
	}
	
	private void initTimePicker(final TextView msgTime) {
		// The picker opens on the current time.
		Calendar selectedDate = Calendar.getInstance();//系统当前时间
		Calendar startDate = Calendar.getInstance();
		startDate.set(1900, 1, 1);
		Calendar endDate = Calendar.getInstance();
		endDate.set(2100, 12, 31);
		
		// The callback only stores the formatted time in dataTime; the text view is written by the
		// submit button below.
		pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调
				
				dataTime = getTime(date);
				
			}
		})
				.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
					
					@Override
					public void customLayout(View v) {
						final Button btSubmit = (Button) v.findViewById(R.id.negativeButton);
						final Button btCancel = (Button) v.findViewById(R.id.positiveButton);
						btSubmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// returnData runs before setText so that the select callback has
								// stored the chosen time in dataTime before it is copied to the
								// label.
								pvTime.returnData();
								msgTime.setText(""+dataTime);
								pvTime.dismiss();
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
				.setLabel("年","月","日","时","分","秒")
				.setDividerColor(Color.DKGRAY)
				.setContentTextSize(18)
				.setDate(selectedDate)
				.setRangDate(startDate,endDate)
				.setDecorView(mFrameLayout)
				.setBackgroundId(0xFF0000)
				.setOutSideCancelable(false)
				.build();
		
		pvTime.setKeyBackCancelable(false);
	}
	
	private String getTime(Date date) {
		// HH gives a 24-hour clock, and the year is part of the output even though its column is
		// hidden.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}
	
	/**
	 * Shared by both time popups; it holds the last time passed to the select callback and starts
	 * from GetTimeFormat.getNewDayTime() until a selection is made.
	 */
	protected String dataTime = GetTimeFormat.getNewDayTime();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 11) {
			if (data.hasExtra("model")) {
			
			}
		}
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy() and matches the registerUIHandler call in initViews.
		Utils.unRegisterUIHandler(CXStoreAddCouponActivity.this);
	}
}
