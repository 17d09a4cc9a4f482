/*
 * A long press on any cell but the last records it as the dragged position and asks the
 * ProductGridViewAdapter to hide it. While a drag is active, onTouchEvent consumes move events;
 * each time the finger enters another cell that isn't the last, it swaps the two in the adapter
 * and follows the dragged item to its new position. Up or cancel ends the drag and has the adapter
 * show the hidden cell again. Both paths cast the adapter, so it must be a ProductGridViewAdapter.
 */
package com.lorlano.smallstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorlano.smallstore.adapter.ProductGridViewAdapter;

/**
 * A GridView of product pictures whose cells can be reordered: a long press picks a cell up and
 * moving the finger over another cell swaps them in the adapter's list. The last cell (the
 * add-picture cell) stays in place.
 */
public class DragGridView extends GridView {

    /**
     * INVALID_POSITION means no drag is active, and touches then go to GridView unchanged.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == getCount() - 1) {
                    return false;
                }
                dragPosition = position;
                ((ProductGridViewAdapter) getAdapter()).hideView(position);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        ProductGridViewAdapter adapter = (ProductGridViewAdapter) getAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Example with 5 cells (last index 4): dragging from 1 over 3 swaps 1 and 3 and
                // the drag goes on from 3; moving over 4, over the same cell or over a gap does
                // nothing.
                if (position != INVALID_POSITION && position != dragPosition && position < getCount() - 1) {
                    adapter.swapView(dragPosition, position);
                    dragPosition = position;
                    adapter.hideView(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up or cancel event is also passed to GridView so that its own touch handling
                // sees the gesture end.
                dragPosition = INVALID_POSITION;
                adapter.showHideView();
                return super.onTouchEvent(ev);
        }
        return true;
    }
}
