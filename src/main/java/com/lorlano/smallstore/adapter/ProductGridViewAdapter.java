/*
 * Feeds a grid of image thumbnails from a list of URL strings and shows at most six cells. The
 * last entry of the list is drawn as an add-picture cell with no delete icon. Each earlier entry
 * loads its URL with Glide and reports delete taps by position to the registered listener. update
 * must run before the grid asks for a count, because mDatas starts null.
 */
package com.lorlano.smallstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorlano.smallstore.R;

import java.util.List;

public class ProductGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mDatas;
	private LayoutInflater inflater;
	/**
	 * Set by hideView and reset by showHideView; each change refreshes the grid.
	 */
	private int hidePosition = AdapterView.INVALID_POSITION;

	public ProductGridViewAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * The old list is cleared, then the caller's list is adopted by reference. If urls is the
	 * list already held, it is emptied first. A null urls leaves the old list empty.
	 */
	public void update(List<String> urls) {
		if (mDatas != null) {
			mDatas.clear();
		}
		if (urls != null) {
			mDatas = urls;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count is capped at six. With eight entries, positions 0 to 5 are shown and no cell
		// matches the last index 7, so the add cell appears only when the list holds six entries
		// or fewer.
		int count = mDatas.size();
		if (count > 6) {
			count = 6;
		}
		return count;
	}

	@Override
	public String getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_camera_image, null);
			holder = new ViewHolder();
			holder.ivThumb = (ImageView) convertView.findViewById(R.id.item_camera_image_iv);
			holder.ivdelete = (ImageView) convertView.findViewById(R.id.iv_cs_gallay_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The delete icon is made visible on every bind because the add cell hides it and views
		// are recycled.
		holder.ivdelete.setVisibility(View.VISIBLE);
		// Compares against the full list size, not the capped count, so only the true final entry
		// becomes the add cell and its string is never loaded.
		if (position != mDatas.size() - 1) {
			String url = mDatas.get(position).toString();
			if (url != null) {
				Glide.with(mContext).load(url)
						.into(holder.ivThumb);
			}
			holder.ivdelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position captured at bind time. itemDeleteClickListener must be set
					// before a delete icon is tapped.
					itemDeleteClickListener.onItemDelete(position);
				}
			});
		} else {
			holder.ivThumb.setImageResource(R.mipmap.add_pic);
			holder.ivdelete.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView ivThumb;
		private ImageView ivdelete;
	}

	private OnItemDeleteClickListener itemDeleteClickListener;

	public interface OnItemDeleteClickListener {
		void onItemDelete(int position);
	}

	public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemClickListener) {
		this.itemDeleteClickListener = onItemClickListener;
	}

	public void hideView(int pos) {
		hidePosition = pos;
		notifyDataSetChanged();
	}

	public void showHideView() {
		hidePosition = AdapterView.INVALID_POSITION;
		notifyDataSetChanged();
	}

	/**
	 * 数据交换
	 *
	 * @param draggedPos 拖动对象所在的位置
	 * @param destPos    拖动停下时的位置（拖动目标项原位置）
	 */
	public void swapView(int draggedPos, int destPos) {
		// 从前向后拖动，其他item依次前移
		if (draggedPos < destPos) {
			// Inserts first so that draggedPos, which lies before the insertion point, stays
			// valid. Example with [A,B,C,D] and a drag from 0 to 2: insert A at 3 to get
			// [A,B,C,A,D], then remove index 0 to get [B,C,A,D].
			mDatas.add(destPos + 1, getItem(draggedPos));
			mDatas.remove(draggedPos);
		}
		// 从后向前拖动，其他item依次后移
		else if (draggedPos > destPos) {
			// The insertion shifts the dragged item one place right, hence draggedPos + 1. Example
			// with [A,B,C,D] and a drag from 3 to 1: insert D at 1 to get [A,D,B,C,D], then remove
			// index 4 to get [A,D,B,C]. Equal positions change nothing, and neither branch calls
			// notifyDataSetChanged, so the caller refreshes the grid.
			mDatas.add(destPos, getItem(draggedPos));
			mDatas.remove(draggedPos + 1);
		}
	}
}
