package com.rallefen.hmdoctor.commission.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.rallefen.hmdoctor.common.views.MyListView;

/**
 * MyListView (pull to refresh, load more at the bottom) that keeps the current section header
 * drawn at the top while the rows below it scroll. The adapter names its section rows in one of
 * two ways: a {@link PinnedSectionListAdapter} by view type, or a {@link PinnedSectionCallback}
 * by list position. The next section pushes the pinned one up as it reaches the top.
 */
public class PinnedSectionMyListView extends MyListView {

    /**
     * Adapter that marks section rows by list position (positions of this list view).
     */
    public interface PinnedSectionCallback {
        boolean isSectionPosition(int position);
    }

    /**
     * Adapter that marks section rows by view type.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedViewType = -1;
    private int pinnedOffset;
    private ListAdapter observedAdapter;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetPinned();
        }

        @Override
        public void onInvalidated() {
            resetPinned();
        }
    };

    public PinnedSectionMyListView(Context context) {
        super(context);
    }

    public PinnedSectionMyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionMyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
            observedAdapter = null;
        }
        resetPinned();
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
            observedAdapter = adapter;
        }
    }

    private void resetPinned() {
        pinnedView = null;
        pinnedPosition = -1;
        pinnedViewType = -1;
        invalidate();
    }

    /**
     * The adapter the caller set, without the header/footer wrapper of ListView.
     */
    private ListAdapter getSourceAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * Whether the row at the given list position is a section row. Header and footer views of
     * the list never are.
     */
    private boolean isSection(ListAdapter adapter, int position) {
        int adapterPosition = position - getHeaderViewsCount();
        if (adapter == null || adapterPosition < 0 || adapterPosition >= adapter.getCount()) {
            return false;
        }
        if (adapter instanceof PinnedSectionListAdapter) {
            return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(adapterPosition));
        }
        if (adapter instanceof PinnedSectionCallback) {
            return ((PinnedSectionCallback) adapter).isSectionPosition(position);
        }
        return false;
    }

    private int findSectionAtOrAbove(ListAdapter adapter, int position) {
        for (int i = position; i >= 0; i--) {
            if (isSection(adapter, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds (or rebuilds) the pinned copy of the section row at the given list position.
     */
    private void preparePinnedView(ListAdapter adapter, int position) {
        int adapterPosition = position - getHeaderViewsCount();
        int viewType = adapter.getItemViewType(adapterPosition);
        View recycled = (pinnedView != null && viewType == pinnedViewType) ? pinnedView : null;
        View view = adapter.getView(adapterPosition, recycled, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec;
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
        pinnedViewType = viewType;
    }

    /**
     * Chooses the section to pin for the rows now on screen and how far the next section pushes
     * it up. No section is pinned while the section row itself is fully shown in place.
     */
    private boolean updatePinned() {
        ListAdapter adapter = getSourceAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0) {
            return false;
        }
        int section = findSectionAtOrAbove(adapter, first);
        if (section < 0) {
            return false;
        }
        View firstChild = getChildAt(0);
        if (section == first && firstChild.getTop() >= getPaddingTop()) {
            return false;
        }
        if (pinnedView == null || pinnedPosition != section) {
            preparePinnedView(adapter, section);
        }
        pinnedOffset = 0;
        int pinnedHeight = pinnedView.getHeight();
        int last = getLastVisiblePosition();
        for (int i = first + 1; i <= last; i++) {
            if (isSection(adapter, i)) {
                View next = getChildAt(i - first);
                if (next != null) {
                    int nextTop = next.getTop() - getPaddingTop();
                    if (nextTop < pinnedHeight) {
                        pinnedOffset = nextTop - pinnedHeight;
                    }
                }
                break;
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!updatePinned()) {
            return;
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
        pinnedView.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetPinned();
    }
}
