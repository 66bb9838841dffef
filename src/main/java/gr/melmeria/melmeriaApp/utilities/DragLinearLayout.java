/*
 * A drag begins when a handle's touch listener records its child on ACTION_DOWN.
 * onInterceptTouchEvent then claims the gesture, and onTouchEvent passes each move to onDrag,
 * which shifts the child by translation only. swap reorders the real children once the child
 * passes a neighbour's middle. startTop, downY and draggedTop all hold this layout's coordinates,
 * which keeps the translation and the layout position in step.
 */
package gr.melmeria.melmeriaApp.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.Set;

/**
 * A vertical LinearLayout whose drag views can be reordered: pressing a drag view's handle and
 * moving the finger drags the view, and once its middle passes the middle of the next drag view
 * above or below, the two change places and the listener is told. Other children stay where they
 * are. The scroll view given by setContainerScrollView scrolls while the dragged view is near its
 * edges.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Told of each exchange of two drag views, with their positions among the children before it.
     */
    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /**
     * Only children added through addDragView belong here, and plain children are stepped over
     * when looking for the neighbour to exchange with.
     */
    private final Set<View> dragViews = new HashSet<>();
    private OnViewSwapListener swapListener;
    private ScrollView containerScrollView;

    /** The view whose handle was pressed, and then dragged; null otherwise. */
    private View dragged;
    /**
     * Set by the first onTouchEvent of a gesture, and cleared only by the next ACTION_DOWN in
     * onInterceptTouchEvent.
     */
    private boolean dragging;
    private float downY;
    private int startTop;
    /** The layout top of the dragged view, kept ahead of layout after an exchange. */
    private int draggedTop;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    public void setContainerScrollView(ScrollView scrollView) {
        containerScrollView = scrollView;
    }

    /**
     * Adds child at the end, to be dragged by dragHandle (a view inside it).
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addDragView(final View child, View dragHandle) {
        addView(child);
        dragViews.add(child);
        dragHandle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragged = child;
                // Stops ancestors, such as the container scroll view, from taking over the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        dragViews.clear();
        dragged = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The parent sees ACTION_DOWN before its child, so the previous drag is cleared here
            // first, and the handle's listener, which runs after, can set dragged for the new
            // gesture.
            dragged = null;
            dragging = false;
            downY = event.getY();
            return false;
        }
        // Once a handle has marked a child, the next event is intercepted and the rest of the
        // gesture comes to onTouchEvent.
        return dragged != null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged == null) return false;
        if (!dragging) {
            dragging = true;
            startTop = dragged.getTop();
            draggedTop = startTop;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onDrag(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged.setTranslationY(0);
                dragged = null;
                break;
        }
        return true;
    }

    private void onDrag(float y) {
        // For example, startTop 200, downY 300 and the finger at 350 give top 250. With draggedTop
        // 200 the translation is 50.
        float top = startTop + y - downY;
        dragged.setTranslationY(top - draggedTop);
        // Between an exchange and the next layout, the children's getTop values are stale, so no
        // new exchange is tried until layout has run.
        if (!isLayoutRequested()) {
            int index = indexOfChild(dragged);
            int step = top > draggedTop ? 1 : -1;
            int other = index + step;
            while (other >= 0 && other < getChildCount() && !dragViews.contains(getChildAt(other))) other += step;
            if (other >= 0 && other < getChildCount()) {
                View neighbour = getChildAt(other);
                float middle = top + dragged.getHeight() / 2f;
                float neighbourMiddle = neighbour.getTop() + neighbour.getHeight() / 2f;
                // For example, the dragged view is 100 high with draggedTop 0, and the neighbour
                // spans 100 to 200 (middle 150). Moving down, top 51 gives middle 101 and nothing
                // happens; top 101 gives 151 and the two change places.
                if (step > 0 ? middle > neighbourMiddle : middle < neighbourMiddle) {
                    swap(index, other, neighbour);
                    // draggedTop now holds the view's coming layout top, so the translation is
                    // worked out again to keep the view under the finger.
                    dragged.setTranslationY(top - draggedTop);
                }
            }
        }
        if (containerScrollView != null) {
            int edge = dragged.getHeight();
            // Each move scrolls by a quarter of the view's height: up while its top is within one
            // view height of the visible top, down while its bottom passes the visible bottom. A
            // view 120 high scrolls 30 at a time.
            float onScreen = top + getTop() - containerScrollView.getScrollY();
            if (onScreen < edge) containerScrollView.smoothScrollBy(0, -edge / 4);
            else if (onScreen + edge > containerScrollView.getHeight()) containerScrollView.smoothScrollBy(0, edge / 4);
        }
    }

    /**
     * Exchanges the dragged view (at index) with the drag view at other; the views between stay.
     */
    private void swap(int index, int other, View neighbour) {
        View draggedView = dragged;
        // Moving down, the view will end where the neighbour's bottom was, less its own height;
        // moving up, it will start at the neighbour's top.
        draggedTop = other > index ? neighbour.getBottom() - draggedView.getHeight() : neighbour.getTop();
        int first = Math.min(index, other);
        int second = Math.max(index, other);
        View firstView = getChildAt(first);
        View secondView = getChildAt(second);
        // The higher index is removed first, so the lower index still points at the right child.
        // Adding at first and then at second puts each view in the other's slot, and the views
        // between end where they were.
        removeViewAt(second);
        removeViewAt(first);
        addView(secondView, first);
        addView(firstView, second);
        if (swapListener != null) swapListener.onSwap(draggedView, index, neighbour, other);
    }
}
