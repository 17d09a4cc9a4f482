/*
 * Shows the rows of a product description from a list that the host owns and replaces through
 * addData, followed by one extra add row. Text rows write each edit straight back into their
 * ProuctDetailsInfo through a watcher that each holder sets up once. Image rows show a held bitmap
 * or load a URL with Glide. The buttons report the row's current adapter position (or the holder,
 * for delete) to host listeners, which change the list and call addData again. All five listeners
 * must be set before the user can tap, since none is checked for null.
 */
package com.lorlano.smallstore.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.ProuctDetailsInfo;

import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Rows of a product description: text rows (type 200) and image rows (type 100), each with
 * move-up, insert and delete buttons, followed by one row that adds content at the end.
 */
public class ProuctRecycleAdapter extends RecyclerView.Adapter<ProuctRecycleAdapter.TextViewHolder> {

    /**
     * Image and text values are compared with ProuctDetailsInfo.getType(); TYPE_ADD only marks the
     * trailing add row and never comes from the data.
     */
    public static final int TYPE_IMAGE = 100;
    public static final int TYPE_TEXT = 200;
    public static final int TYPE_ADD = 1;

    private Activity activity;
    private List<ProuctDetailsInfo> list;

    private OnItemImageClickListener onItemImageClickListener;
    private OnItemMoveClickListener onItemMoveClickListener;
    private OnItemAddClickListener onItemAddClickListener;
    private OnAddMsgClickListener onAddMsgClickListener;
    private OnItemDeleteClickListener onItemDeleteClickListener;

    public ProuctRecycleAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the given rows; with a position other than -1 the row inserted after it is scrolled
     * into view.
     */
    public void addData(List<ProuctDetailsInfo> list, LinearLayoutManager layoutManager, int position) {
        // Keeps the caller's own list object, so watcher edits and drag swaps change the caller's
        // data directly.
        this.list = list;
        notifyDataSetChanged();
        if (position != -1) {
            // The +1 can reach the add row: in a 5-row list, position 4 scrolls to 5, the add row.
            layoutManager.scrollToPosition(position + 1);
        }
    }

    /**
     * Moves a row during a drag.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        // Both positions must be data rows; the add row sits at list.size(), outside the list, and
        // would make swap throw IndexOutOfBoundsException.
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, not even the add row; otherwise the count is one more than
        // the data, e.g. 3 rows give 4 items.
        return list == null ? 0 : list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first so that the last position never indexes into list.
        if (position == list.size()) {
            return TYPE_ADD;
        }
        // Any type other than 100 gets the text layout, so an unknown type still shows as text.
        return list.get(position).getType() == TYPE_IMAGE ? TYPE_IMAGE : TYPE_TEXT;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The add row uses its own layout but the same holder type, whose constructor allows the
        // text field to be missing.
        if (viewType == TYPE_ADD) {
            return new TextViewHolder(inflater.inflate(R.layout.item_prouct_recycle_add, parent, false));
        }
        return new TextViewHolder(inflater.inflate(R.layout.item_prouct_recycle, parent, false));
    }

    @Override
    public void onBindViewHolder(final TextViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // The whole row acts as the button; onAddMsgClickListener must already be set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddMsgClickListener.onAddMsgLister();
                }
            });
            return;
        }
        ProuctDetailsInfo info = list.get(position);
        if (info.getType() == TYPE_IMAGE) {
            // Cleared before anything else so the watcher of this recycled holder stops writing
            // into the text row it showed before.
            holder.info = null;
            holder.textEdt.setVisibility(View.GONE);
            holder.imageIv.setVisibility(View.VISIBLE);
            // A bitmap held in memory takes priority; only when it is null is imageData read, and
            // then it must be non-null, because contains is called on it.
            if (info.getBitmap() != null) {
                holder.imageIv.setImageBitmap(info.getBitmap());
            } else {
                String url = info.getImageData();
                // A row read back from the saved HTML holds the whole <img> tag.
                if (url.contains("<img")) {
                    // For example, <img src="a.jpg"> yields a.jpg for Glide to load.
                    url = Jsoup.parse(url).select("img").attr("src");
                }
                Glide.with(activity).load(url).into(holder.imageIv);
            }
        } else {
            holder.imageIv.setVisibility(View.GONE);
            holder.textEdt.setVisibility(View.VISIBLE);
            // Set before setText, so the watcher fires for this row, writes the same text back
            // into editData and sets imageData from it.
            holder.info = info;
            holder.textEdt.setText(info.getEditData());
        }
        // The move-up button has no row above it on the first row.
        holder.upIv.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        // Each button reads getAdapterPosition when tapped rather than the bound position, so rows
        // moved or inserted since binding report where they are now.
        holder.upIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemMoveClickListener.onItemMoveLister(holder.getAdapterPosition());
            }
        });
        holder.addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemAddClickListener.onItemAddLister(holder.getAdapterPosition());
            }
        });
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder rather than a position, leaving the host to read what it needs
                // from it.
                onItemDeleteClickListener.onItemDelete(holder);
            }
        });
        // Also set on text rows, where the image is hidden and so cannot be tapped.
        holder.imageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemImageClickListener.onItemImageLister(holder.getAdapterPosition());
            }
        });
    }

    public void setOnItemImageClickListener(OnItemImageClickListener listener) {
        this.onItemImageClickListener = listener;
    }

    public void setOnItemMoveClickListener(OnItemMoveClickListener listener) {
        this.onItemMoveClickListener = listener;
    }

    public void setOnItemAddClickListener(OnItemAddClickListener listener) {
        this.onItemAddClickListener = listener;
    }

    public void setOnAddMsgClickListener(OnAddMsgClickListener listener) {
        this.onAddMsgClickListener = listener;
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener) {
        this.onItemDeleteClickListener = listener;
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        EditText textEdt;
        ImageView imageIv;
        ImageView upIv;
        ImageView addIv;
        ImageView deleteIv;
        /**
         * The text row the EditText writes into; null while binding another row.
         */
        ProuctDetailsInfo info;

        public TextViewHolder(View itemView) {
            super(itemView);
            textEdt = (EditText) itemView.findViewById(R.id.prouct_text_edt);
            imageIv = (ImageView) itemView.findViewById(R.id.prouct_image_iv);
            upIv = (ImageView) itemView.findViewById(R.id.prouct_up_iv);
            addIv = (ImageView) itemView.findViewById(R.id.prouct_add_iv);
            deleteIv = (ImageView) itemView.findViewById(R.id.prouct_delete_iv);
            // Guards layouts that have no text field; the watcher is attached once per holder and
            // follows whichever row info points to.
            if (textEdt != null) {
                textEdt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // info is null while an image row or the add row is bound, so text changes
                        // then touch no data.
                        if (info != null) {
                            // The saved HTML is built from imageData, so a text row keeps its
                            // text there too; an empty row keeps none and stops the save.
                            info.setEditData(s.toString());
                            info.setImageData(s.length() > 0 ? s.toString() : null);
                        }
                    }
                });
            }
        }
    }

    public interface OnItemImageClickListener {
        void onItemImageLister(int position);
    }

    public interface OnItemMoveClickListener {
        void onItemMoveLister(int position);
    }

    public interface OnItemAddClickListener {
        void onItemAddLister(int position);
    }

    public interface OnAddMsgClickListener {
        void onAddMsgLister();
    }

    public interface OnItemDeleteClickListener {
        void onItemDelete(TextViewHolder holder);
    }
}
