package com.lorlano.smallstore.infc.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lorlano.smallstore.adapter.ProuctRecycleAdapter;

/**
 * Lets the description rows be reordered by a long-press drag up or down; the trailing add row
 * neither moves nor takes a drop. No swipe.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ProuctRecycleAdapter adapter;

    public SimpleItemTouchHelperCallback(ProuctRecycleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() == ProuctRecycleAdapter.TYPE_ADD) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (target.getItemViewType() == ProuctRecycleAdapter.TYPE_ADD) {
            return false;
        }
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swipe is off (no swipe flags), so this is never called.
    }
}
