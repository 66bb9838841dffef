/*
 * Keeps each gesture's state in the fields set on ACTION_DOWN and cleared by reset on UP or
 * CANCEL: the pressed row and its position, the start point and a VelocityTracker. MOVE turns the
 * gesture into a swipe once it runs mostly sideways, then drags and fades the row. UP then picks
 * either dismiss, which animates the row off before calling the callback, or slideBack. The view
 * passed to onTouch is not used; rows are found through the list given at construction.
 */
package gr.melmeria.melmeriaApp.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Set as a ListView's touch listener, it lets a row be swiped sideways to dismiss it: a row
 * swiped past half the list's width, or flung sideways, slides out and the callback gets its
 * position; a shorter swipe slides it back. No swipe starts while the list is dragged in a
 * scroll, which the scroll listener's isPaused() reports.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Told of the rows dismissed, by their list positions from the highest down.
     */
    public interface OnDismissCallback {
        /**
         * Here it always receives a one-element array, since dismiss reports a single position.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final OnDismissCallback mCallback;
    private final EndlessScrollListener mScrollListener;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mDownPosition = AdapterView.INVALID_POSITION;
    private View mDownView;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback,
                                             EndlessScrollListener scrollListener) {
        mListView = listView;
        mCallback = callback;
        mScrollListener = scrollListener;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        mSlop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a fast flick counts as a fling; a minimum of
        // 50 px/s, for example, gives 800 px/s.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Duration in milliseconds of both the slide-out and the slide-back animations.
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // isPaused() is true while the list is being dragged in a scroll.
                if (mScrollListener != null && mScrollListener.isPaused()) return false;
                int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
                // A header row (the favourites' hint) is not an item to dismiss.
                if (position == AdapterView.INVALID_POSITION || position < mListView.getHeaderViewsCount()) return false;
                mDownPosition = position;
                // getChildAt counts only visible children, so the adapter position is offset by
                // the first visible one; position 12 with first visible 10 is child 2.
                mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                // The list still handles the press, for its clicks and scrolling.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mDownView == null) break;
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // A swipe starts once the finger has moved more than the slop sideways and less
                // than half as far vertically. With a slop of 16, dx 30 and dy 10 start it; dx 30
                // and dy 20 do not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list's own handling of this touch (press, click, scroll) is cancelled.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Alpha falls linearly with distance: on a 1000 px wide list, dx -250 gives
                    // 0.75, and alpha reaches 0 at the full width.
                    mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mListView.getWidth()));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null || mDownView == null) break;
                boolean swiped = mSwiping;
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // The fling must also point the same way as the drag, so a flick back toward the
                // start does not dismiss.
                boolean fling = Math.abs(velocityX) >= mMinFlingVelocity && Math.abs(velocityX) <= mMaxFlingVelocity
                        && Math.signum(velocityX) == Math.signum(deltaX);
                // The row is dismissed when dragged past half the width or flung. On a 1000 px
                // list, dx 600 dismisses to the right, and dx -300 slides back unless flung left.
                if (swiped && (Math.abs(deltaX) > mListView.getWidth() / 2f || fling)) {
                    dismiss(mDownView, mDownPosition, deltaX > 0);
                } else if (swiped) {
                    slideBack(mDownView);
                }
                reset();
                // True only for a swipe, so the UP of a plain tap reaches the list and still
                // clicks.
                return swiped;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mDownView != null && mSwiping) slideBack(mDownView);
                reset();
                break;
            }
        }
        return false;
    }

    private void dismiss(final View row, final int position, boolean toRight) {
        row.animate().translationX(toRight ? mListView.getWidth() : -mListView.getWidth()).alpha(0f)
                .setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears this listener so a later animation on the same row view does not
                        // call the callback again.
                        row.animate().setListener(null);
                        // The row view is reused by the adapter, so it is put back first.
                        row.setTranslationX(0f);
                        row.setAlpha(1f);
                        mCallback.onDismiss(mListView, new int[]{position});
                    }
                });
    }

    private void slideBack(View row) {
        row.animate().translationX(0f).alpha(1f).setDuration(mAnimationTime).setListener(null);
    }

    private void reset() {
        // Returns the tracker to the shared pool; the nulls make later MOVE and UP events be
        // ignored until the next DOWN.
        if (mVelocityTracker != null) mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = AdapterView.INVALID_POSITION;
        mSwiping = false;
    }
}
