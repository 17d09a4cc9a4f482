/*
 * Shows editable rows for service types, each with a name field, a price field and a delete icon.
 * Rows are filled from typelist, while edits are written into typelistnew at the same index.
 * typelistnew starts empty here and takes an edit only when it already holds an entry at that
 * index. Delete taps only report the position to IOrderClick, and delData removes that index from
 * both lists.
 */
package com.lorlano.smallstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlano.smallstore.R;
import com.lorlano.smallstore.bean.ShopServSellData;

import java.util.ArrayList;
import java.util.List;

public class CXCompSerAddAda extends BaseAdapter {
    public List<ShopServSellData.ShopServSellDataDetail.ServerSellType> typelist;
    /**
     * Receives typed edits; its indexes must line up with typelist for edits to land on the right
     * entry.
     */
    public List<ShopServSellData.ShopServSellDataDetail.ServerSellType> typelistnew = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private Activity activity;
    IOrderClick iOrderClick;

    public CXCompSerAddAda(Context context, List<ShopServSellData.ShopServSellDataDetail.ServerSellType> typelist, IOrderClick iOrderClick) {
        this.context = context;
        this.typelist = typelist;
        this.iOrderClick = iOrderClick;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Drops the entry at the position from both lists. The caller refreshes the view.
     */
    public void delData(int position) {
        // Each list is checked on its own, e.g. with 3 entries in typelist and 1 in typelistnew,
        // delData(2) removes only from typelist.
        if (typelist != null && typelist.size() > position) {
            typelist.remove(position);
        }
        if (typelistnew != null && typelistnew.size() > position) {
            typelistnew.remove(position);
        }
    }


    @Override
    public int getCount() {
        return typelist == null ? 0 : typelist.size();
    }

    @Override
    public Object getItem(int position) {
        return (position < 0 || position >= getCount()) ? null : typelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_compseraddada, null);
            holder = new ViewHolder();
            holder.compDeleteIv = (ImageView) convertView.findViewById(R.id.comp_delete_iv);
            holder.type = (TextView) convertView.findViewById(R.id.type_des);
            holder.des = (EditText) convertView.findViewById(R.id.type_des_ed);
            holder.price = (EditText) convertView.findViewById(R.id.type_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tags record which position this row's fields now show, so watchers can tell whether
        // they still belong to this row.
        holder.price.setTag(position);
        holder.des.setTag(position);
        // setText fires the watchers already attached, including those added in earlier binds, so
        // the tag checks below decide which of them write.
        holder.des.setText(typelist.get(position).getTypename());
        holder.price.setText(typelist.get(position).getPrice() + "");
        holder.compDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter removes nothing here; the position is only handed to the callback.
                iOrderClick.cancelOrder(position);
            }
        });
        holder.des.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text;
                // Empty text only sets the hint and leaves the stored name unchanged.
                if (editable.toString() != null && !editable.toString().isEmpty()) {
                    text = editable.toString();
                    // Every bind adds another watcher to a recycled field. Only the one whose
                    // captured position equals the current tag writes, e.g. after a row moves from
                    // position 0 to 5 the old watcher for 0 does nothing.
                    if ((Integer) holder.des.getTag() == position) {
                        if (typelistnew.size() > position) {
                            typelistnew.get(position).setTypename(text);
                        }
                    }
                } else {
                    text = "0-5kg";//如果为空则显示默认提示
                    holder.des.setHint(text);
                }
            }
        });

        holder.price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text;
                float price = 0;
                if (editable.toString() != null && !editable.toString().isEmpty()) {
                    text = editable.toString();
                } else {
                    // An empty price counts as 0, and unparsable text such as "." also leaves price
                    // at 0.
                    text = "0";//如果为空则默认
                }
                try {
                    // A number such as "12.5" is stored as 12.5; any failing parse is swallowed
                    // and keeps 0.
                    price = Float.parseFloat(text);
                } catch (Exception e) {

                }
                // Same position check as the name field, so a recycled row's earlier watchers do
                // not overwrite another entry's price.
                if ((Integer) holder.price.getTag() == position) {
                    if (typelistnew.size() > position) {
                        typelistnew.get(position).setPrice(price);
                    }
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView cancel, compDeleteIv;
        TextView type;
        EditText des, price;
    }

    public interface IOrderClick {

        void cancelOrder(int position);

    }
}
