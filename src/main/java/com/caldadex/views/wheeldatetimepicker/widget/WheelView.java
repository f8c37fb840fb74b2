/*
 * items holds the adapter's views around currentItem, built by buildItems, measured by
 * measureItems and drawn by hand in onDraw, shifted by scrollingOffset. A drag feeds doScroll,
 * which turns the pixel offset into item changes through changeCurrent. Release starts a fling on
 * scroller, which computeScroll feeds back into doScroll frame by frame. When the fling ends, a
 * short scroll brings scrollingOffset to zero before the scroll listeners hear that scrolling is
 * finished.
 */
package com.caldadex.views.wheeldatetimepicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.caldadex.views.wheeldatetimepicker.dao.OnWheelChangedListener;
import com.caldadex.views.wheeldatetimepicker.dao.OnWheelClickedListener;
import com.caldadex.views.wheeldatetimepicker.dao.OnWheelScrollListener;
import com.caldadex.views.wheeldatetimepicker.dao.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of adapter items: visibleItems rows are shown, the current item in the middle between
 * two lines. Dragging moves the wheel (flings run on a Scroller and settle on an item); a tap
 * reports the tapped item. In cyclic mode the indexes wrap around, otherwise the wheel stops at
 * the first and last item.
 */
public class WheelView extends View {

    /**
     * Sets the height (this many item heights) and how many views buildItems creates on each side.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private WheelViewAdapter viewAdapter;

    /** Parent for the adapter's item views; it is never attached, the views are drawn by hand. */
    private final LinearLayout itemsParent;
    /** Item views around the current item; the middle one is the current, null where blank. */
    private final List<View> items = new ArrayList<View>();
    /**
     * Height of the tallest built item, from measureItems. While it is 0, drawing and touch do
     * nothing.
     */
    private int itemHeight = 0;
    /** How far (px) the wheel is dragged past the current item; positive shows later items. */
    private int scrollingOffset = 0;

    /**
     * True from the first drag past the slop until computeScroll has settled the wheel.
     */
    private boolean isScrollingPerformed;
    /**
     * Whether this gesture passed the touch slop; it tells a tap from a drag on release.
     */
    private boolean moved;
    private int lastTouchY;
    /**
     * Scroller position already applied, so each frame applies only the new difference.
     */
    private int lastScrollY;
    private final int touchSlop;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passed as parent to the adapter's inflate, so item views get layout params that
        // measureItems reads.
        itemsParent = new LinearLayout(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.parseColor("#e5e5e5"));
        linePaint.setStrokeWidth(2);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The number of built views depends on visibleItems, so they are rebuilt.
        buildItems();
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        int count = itemsCount();
        if (currentItem >= count) {
            // Keeps the index inside a shorter adapter. Example: current 8 with a new 5-item
            // adapter becomes 4; an empty adapter gives 0.
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        // Cleared first, so views of the old adapter are not handed to the new one as convertView.
        items.clear();
        buildItems();
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        // Cyclic mode decides whether indexes beyond the ends get wrapped views or blanks.
        buildItems();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes wrap in cyclic mode and are ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) return;
        if (index < 0 || index >= count) {
            if (!isCyclic) return;
            // Example with 24 items: -1 becomes 23 and 25 becomes 1.
            index = wrap(index);
        }
        // Resets the offset, so the wheel rests exactly on the item.
        scrollingOffset = 0;
        if (index != currentItem) {
            changeCurrent(index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int wrap(int index) {
        int count = itemsCount();
        // The second modulo handles negatives: -1 % 24 = -1, plus 24 is 23, and 23 % 24 = 23.
        return ((index % count) + count) % count;
    }

    private boolean isValidItem(int index) {
        int count = itemsCount();
        // In cyclic mode every index is valid when there is at least one item, since wrap maps it
        // into range.
        return count > 0 && (isCyclic || (index >= 0 && index < count));
    }

    /** Items are rebuilt before the changing listeners run, so their restyling is what is drawn. */
    private void changeCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        buildItems();
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, index);
        }
    }

    private void buildItems() {
        List<View> recycled = new ArrayList<View>();
        for (View v : items) {
            if (v != null) recycled.add(v);
        }
        items.clear();
        // One extra row on each side is kept, so an item sliding in is drawn. With 5 visible, half
        // is 3 and seven views cover currentItem-3 to currentItem+3.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View v = null;
            if (isValidItem(i)) {
                // Earlier non-null views are reused in order as convertView; the adapter always
                // gets a wrapped index.
                v = viewAdapter.getItem(wrap(i), recycled.isEmpty() ? null : recycled.remove(0), itemsParent);
            }
            // Blanks are stored as null, so position k still means currentItem + k - half in
            // onDraw.
            items.add(v);
        }
    }

    private void measureItems(int widthSpec) {
        itemHeight = 0;
        for (View v : items) {
            if (v == null) continue;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // An item with a fixed layout height gets exactly that height; otherwise it takes its
            // natural height.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            v.measure(widthSpec, heightSpec);
            // Laid out at the origin, because onDraw positions each view by translating the
            // canvas.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            itemHeight = Math.max(itemHeight, v.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Except when the width is unspecified, items are measured at exactly the offered width,
        // so they fill the wheel.
        measureItems(widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
        int width = 0;
        for (View v : items) {
            if (v != null) width = Math.max(width, v.getMeasuredWidth());
        }
        // Example: items 40px tall, 5 visible and 10px padding top and bottom ask for 220px.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Measured again on each draw, because buildItems may have made new views since the last
        // onMeasure.
        measureItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        if (itemHeight == 0) return;
        // Top of the middle slot. Example: a 200px view with 40px items gives 80.
        float top = getHeight() / 2f - itemHeight / 2f;
        int half = items.size() / 2;
        canvas.save();
        canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        for (int k = 0; k < items.size(); k++) {
            View v = items.get(k);
            if (v == null) continue;
            canvas.save();
            // Example: k=2, half=3, offset 10 draws that view at 80 − 40 − 10 = 30.
            canvas.translate(0, top + (k - half) * itemHeight - scrollingOffset);
            v.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        // Drawn after the clip is removed, over the items, framing the middle slot.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on when there is nothing to scroll.
        if (!isEnabled() || itemsCount() == 0 || itemHeight == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the wheel stops a running fling.
                scroller.forceFinished(true);
                lastTouchY = (int) event.getY();
                moved = false;
                // Keeps an enclosing scroll container from taking over the vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves up, which moves toward later items.
                int dy = lastTouchY - (int) event.getY();
                // lastTouchY is not updated inside the slop, so the first real move applies the
                // whole distance from the down point.
                if (!moved && Math.abs(dy) < touchSlop) break;
                moved = true;
                startScrolling();
                lastTouchY = (int) event.getY();
                doScroll(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moved && event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: height 200, itemHeight 40 and a tap at y=150 give round(50/40) = 1,
                    // the item below the current one.
                    int tapped = currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    if (isValidItem(tapped)) {
                        for (OnWheelClickedListener l : clickingListeners) {
                            l.onItemClicked(this, wrap(tapped));
                        }
                    }
                } else if (moved) {
                    // Velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    lastScrollY = 0;
                    // The velocity is negated to match the sign of dy. The huge bounds leave
                    // stopping at the ends to doScroll.
                    scroller.fling(0, 0, 0, (int) -velocityTracker.getYVelocity(), 0, 0,
                            -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                }
                velocityTracker.recycle();
                // Nulling the tracker also tells computeScroll that the finger is up.
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** Moves the wheel by delta px, changing the current item each time half an item is passed. */
    private void doScroll(int delta) {
        int count = itemsCount();
        scrollingOffset += delta;
        // Example: itemHeight 40 and an offset of 25 give one step; the offset then becomes −15
        // and the next item is current.
        int steps = Math.round((float) scrollingOffset / itemHeight);
        int pos = currentItem + steps;
        if (isCyclic) {
            pos = wrap(pos);
        } else if (pos < 0) {
            // Past the first item the step is clamped, so the wheel stops there in non-cyclic
            // mode.
            steps = -currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = count - 1 - currentItem;
            pos = count - 1;
        }
        scrollingOffset -= steps * itemHeight;
        // At either end the wheel may not be pulled beyond the last item; the offset is zeroed and
        // any fling stops.
        if (!isCyclic && ((pos == 0 && scrollingOffset < 0) || (pos == count - 1 && scrollingOffset > 0))) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        if (pos != currentItem) {
            changeCurrent(pos);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Skips frames until a drag has started, and while the finger is still down during one.
        if (!isScrollingPerformed || (moved && velocityTracker != null)) return;
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Only the distance moved since the last frame is applied.
            doScroll(y - lastScrollY);
            lastScrollY = y;
            postInvalidateOnAnimation();
        } else if (scrollingOffset != 0) {
            // settle on the nearest item
            lastScrollY = 0;
            // Scrolls by −offset over 300 ms, so the offset returns to zero. Example: −15 becomes
            // a scroll of +15.
            scroller.startScroll(0, 0, 0, -scrollingOffset, 300);
            postInvalidateOnAnimation();
        } else {
            // Scrolling ends here, and the finished listeners hear about it once.
            isScrollingPerformed = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }
}
