/*
 * Vertical index bar. The view height is split into one equal slot per entry, and a touch's y
 * picks the slot. choose holds the highlighted slot while the finger is down, and both drawing and
 * touch handling read the same siders array.
 */
package com.caldadex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Index bar of the pickers: the letters (A–Z and # unless setSiders gives others) are drawn one
 * under another in equal slots. Touching or sliding onto a letter tells the listener; empty
 * entries are spacers and are not reported. Lifting the finger calls onSiderStop.
 */
public class SiderBar extends View {

    private String[] siders = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnSiderTouchedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12sp in pixels; text never grows beyond this, however tall the slots are.
     */
    private final float maxTextSize;
    /**
     * -1 means no entry is highlighted.
     */
    private int choose = -1;

    public interface OnSiderTouchedListener {
        void onSiderTouched(String s);

        void onSiderStop();
    }

    public SiderBar(Context context) {
        this(context, null);
    }

    public SiderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSiders(String[] siders) {
        this.siders = siders;
        // The old highlighted index may not exist in the new array, so the highlight is cleared.
        choose = -1;
        invalidate();
    }

    public void setOnSiderTouchedListener(OnSiderTouchedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (siders == null || siders.length == 0) return;
        float slot = (float) getHeight() / siders.length;
        // Small slots shrink the text to 80% of the slot. Example: a 270px height with 27 entries
        // gives 10px slots and 8px text, if 12sp is larger than that.
        paint.setTextSize(Math.min(maxTextSize, slot * 0.8f));
        for (int i = 0; i < siders.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            // Subtracting half of descent plus ascent moves the baseline so the text is centred
            // vertically in its slot.
            float y = slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(siders[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (siders == null || siders.length == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: height 540 and 27 entries, touch at y=100 gives 100/540×27 = 5, which
                // is "F".
                int index = (int) (event.getY() / getHeight() * siders.length);
                // While dragging, the finger can leave the view, so y may be negative or past the
                // height; the index is clamped to the first or last entry.
                index = Math.max(0, Math.min(siders.length - 1, index));
                // The listener hears only when the slot changes, so a slide reports each letter
                // once. An empty entry keeps the previous highlight.
                if (index != choose && siders[index].length() > 0) {
                    choose = index;
                    if (listener != null) listener.onSiderTouched(siders[index]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (listener != null) listener.onSiderStop();
                invalidate();
                break;
        }
        // Returning true after DOWN keeps MOVE and UP events coming to this view.
        return true;
    }
}
