/*
 * Shows PetInfo entries as rows of R.layout.item_shop_user_details with avatar, name, sex and age.
 * getView fetches each entry through getItem and reuses row views via a ViewHolder tag. It takes
 * the age text from GetTimeFormat.getHowOld for the birthday and loads the avatar through the
 * xUtils image loader.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.PetInfo;
import com.lorlano.smallstore.utils.GetTimeFormat;
import com.lorlano.smallstore.view.RoundViewImage;

import java.io.Serializable;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/********************************************************************
 * @Description: 宠物列表的Adapter
 ********************************************************************/
public class CXShopPetAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Read by position through getItem. A null list makes getCount report zero rows.
	 */
	private List<PetInfo> petInfoList;

	public CXShopPetAdapter(Context context, List<PetInfo> petInfoList) {
		this.context = context;
		this.petInfoList = petInfoList;
	}

	@Override
	public int getCount() {
		return petInfoList != null ? petInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return petInfoList != null ? (Serializable) petInfoList.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PetInfo petInfo = (PetInfo) getItem(position);
		if (petInfo == null) {
			return null;
		}
		ViewHolder mHolder;
		// Inflate and look up the four children only for a fresh row. Recycled rows reuse the
		// tagged ViewHolder, and name, sex, age and avatar are all set on every bind.
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.item_shop_user_details, null);
			mHolder = new ViewHolder();
			mHolder.avatarView = (RoundViewImage) convertView.findViewById(R.id.shop_pet_avatar);
			mHolder.petNameView = (TextView) convertView.findViewById(R.id.shop_pet_name);
			mHolder.petSexView = (TextView) convertView.findViewById(R.id.shop_pet_sex);
			mHolder.petAgeView = (TextView) convertView.findViewById(R.id.shop_pet_age);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.petNameView.setText(petInfo.getName());
		// Sex 1 shows "公". Every other value, including 0 or an unknown code, shows "母".
		if (petInfo.getSex() == 1) {
			mHolder.petSexView.setText("公");
		} else {
			mHolder.petSexView.setText("母");
		}
		mHolder.petAgeView.setText(GetTimeFormat.getHowOld(petInfo.getBirthday()));
		// 设置头像
		ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.avatar)
				.setFailureDrawableId(R.mipmap.avatar).setCircular(true).setUseMemCache(false).build();
		// The loading and failure image is R.mipmap.avatar, and the image is drawn circular.
		// Memory cache is off, so each bind fetches the avatar anew.
		x.image().bind(mHolder.avatarView, petInfo.getAvatar(), imageOptions);
		return convertView;
	}

	static class ViewHolder {
		RoundViewImage avatarView;
		TextView petNameView;
		TextView petSexView;
		TextView petAgeView;
	}
}
