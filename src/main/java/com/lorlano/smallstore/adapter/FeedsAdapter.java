/*
 * Shows feed posts, one row per FeedInfo entry, reusing rows through a ViewHolder in the row tag.
 * Each row shows the title and an image block, plus a share icon that forwards the row position to
 * the OnItemClickLitener. A single image is shown in one ImageView that opens
 * ShowPicDetailActivity at index 0. Several images go into a GridView backed by a new
 * FeedPicAdapter. The listener must be set through setOnItemClickLitener before any share icon is
 * tapped.
 */
package com.lorlano.smallstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.activity.hair.ShowPicDetailActivity;
import com.lorlano.smallstore.data.FeedInfo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FeedsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<FeedInfo.DataBean> mFeeds;
	/**
	 * Replaced each time a multi-image row is bound, so it refers only to the most recent grid.
	 */
	private FeedPicAdapter feedPicAdapter;
	/**
	 * Read when the share icon is clicked, not when the row is bound, so setting it later also
	 * applies to rows already shown.
	 */
	private OnItemClickLitener mOnItemClickLitener;

	public FeedsAdapter(Context context, List<FeedInfo.DataBean> feedInfos) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFeeds = feedInfos;
	}

	@Override
	public int getCount() {
		return mFeeds == null ? 0 : mFeeds.size();
	}

	@Override
	public Object getItem(int position) {
		return positionIsValid(position) ? mFeeds.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// getItem yields null for an out-of-range position; view then stays null and getView
		// returns null.
		FeedInfo.DataBean feedInfo = (FeedInfo.DataBean) getItem(position);
		if (feedInfo != null) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.feedinfo, null, false);
				convertView.setBackground(null);

				holder = new ViewHolder();
				holder.topicTitleTv = (TextView) convertView.findViewById(R.id.topic_title_tv);
				holder.topic = (TextView) convertView.findViewById(R.id.topic);
				holder.shareIv = (ImageView) convertView.findViewById(R.id.share_iv);
				holder.imageLL = (LinearLayout) convertView.findViewById(R.id.image_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.topic.setText(feedInfo.getTitle());

			// getImgurls() must not return null here. An empty list hides the image block without
			// touching its children.
			if (feedInfo.getImgurls().size() > 0) {
				holder.imageLL.setVisibility(View.VISIBLE);
				showImageView(feedInfo.getImgurls(), holder.imageLL);
			} else {
				holder.imageLL.setVisibility(View.GONE);
			}
			// A new listener is bound each time to capture the current position, so a recycled row
			// reports the item it now shows.
			holder.shareIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mOnItemClickLitener.onItemClick(v, position);
				}
			});
			view = convertView;
		}

		return view;
	}

	private void showImageView(final List<String> photos, LinearLayout viewRoot) {
		// Clears the previous item's images first; rows are recycled, and without this the
		// pictures of successive items would accumulate.
		viewRoot.removeAllViews();
		if (photos.size() == 1) {
			View childView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_one_pic, null);
			ImageView imageBorder = (ImageView) childView.findViewById(R.id.imageView1);
			ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.feed_big).build();
			x.image().bind(imageBorder, photos.get(0), imageOptions);
			viewRoot.addView(childView);
			imageBorder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// mContext is cast to Activity here, so the single-picture tap needs the
					// adapter built with an Activity.
					ShowPicDetailActivity.gotoActivity((Activity) mContext, photos, 0);
				}
			});
		} else {
			View childView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_grid_pic, null);
			GridView gridView = (GridView) childView.findViewById(R.id.gridview);
			// Four photos give a 2x2 grid; any other count uses 3 columns, e.g. 5 photos fill rows
			// of 3 and 2.
			if (photos.size() == 4) {
				gridView.setNumColumns(2);
			} else {
				gridView.setNumColumns(3);
			}

			feedPicAdapter = new FeedPicAdapter(mContext, photos);
			gridView.setAdapter(feedPicAdapter);
			viewRoot.addView(childView);
		}

	}

	/**
	 * Accepts 0..getCount()-1; a null feed list makes every position invalid.
	 */
	private boolean positionIsValid(int position) {
		return (position >= 0 && position < getCount());
	}

	private class ViewHolder {
		TextView topicTitleTv;
		TextView topic;
		ImageView shareIv;
		LinearLayout imageLL;
	}

	/**
	 * Implemented by the host to handle share taps; receives the tapped icon and the row's
	 * position.
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}
}
