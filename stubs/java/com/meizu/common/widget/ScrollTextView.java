// Stand-in for the maker's UI library (com.meizu.common): its wheel of text items (the picker column
// CustomTimePicker builds its hour, minute, AM/PM, month and day columns from).
package com.meizu.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

/**
 * A vertical wheel: the current item sits in the centre row, with the items around it above and
 * below. It scrolls by drag and fling or by scrollToItem, and reports every change of the current
 * item to the DataAdapter's onItemChanged.
 * <p>
 * setData's min and max bound the items that can become current (and never beyond the item
 * count). With wrap set, and the bounds covering every item, the wheel is endless; otherwise blank
 * items (empty text) at either end are padding and cannot become current.
 */
public class ScrollTextView extends View {

    public interface DataAdapter {
        void onItemChanged(View view, int id, int index);

        String getItemText(int index);
    }

    public interface OnScrollListener {
        void onScrollStarted(ScrollTextView view);

        void onScrollFinished(ScrollTextView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private final int minFlingVelocity;
    private DataAdapter adapter;
    private OnScrollListener scrollListener;
    private float itemHeight = -1;
    private int selectItemHeight = -1;
    private int count;
    private int current;
    private int visibleCount = 3;
    private int minIndex;
    private int maxIndex;
    private boolean wrap;
    private float selectedTextSize;
    private float normalTextSize;
    private int selectedColor = 0xFF000000;
    private int normalColor = 0x66000000;
    /** Pixels the items are drawn below their resting place; 0 when settled. */
    private float offset;
    private ValueAnimator animator;
    private boolean scrolling;
    private VelocityTracker velocityTracker;
    private float lastY;
    private float downY;
    private boolean dragging;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        selectedTextSize = 22 * context.getResources().getDisplayMetrics().scaledDensity;
        normalTextSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * itemHeight below 1 means the select item height (or 48dp). The current item is taken as
     * given; onItemChanged is not called for it.
     */
    public void setData(DataAdapter adapter, float itemHeight, int currentItem, int count,
                        int visibleCount, int minIndex, int maxIndex, boolean wrap) {
        this.adapter = adapter;
        this.itemHeight = itemHeight;
        this.count = Math.max(0, count);
        this.visibleCount = Math.max(1, visibleCount);
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        this.wrap = wrap;
        stopAnimation();
        current = Math.max(0, Math.min(currentItem, this.count - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setSelectItemHeight(int height) {
        selectItemHeight = height;
        requestLayout();
        invalidate();
    }

    public void setTextSizes(float selectedSize, float normalSize) {
        selectedTextSize = selectedSize;
        normalTextSize = normalSize;
        requestLayout();
        invalidate();
    }

    public void setTextColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        scrollToItem(index, false);
    }

    /**
     * Changes the item count; an upper bound that reached the last item keeps reaching it. The
     * current item is clamped into the new range.
     */
    public void setItemCount(int count) {
        setCountAndCurrentItem(count, current);
    }

    public void setCountAndCurrentItem(int count, int currentItem) {
        if (maxIndex >= this.count - 1) {
            maxIndex = count - 1;
        }
        this.count = Math.max(0, count);
        requestLayout();
        scrollToItem(currentItem, false);
    }

    /**
     * Makes index (clamped to the allowed range) the current item at once and reports it; with
     * animate the items then glide into place between onScrollStarted and onScrollFinished.
     */
    public void scrollToItem(int index, boolean animate) {
        if (count <= 0) {
            return;
        }
        int target = clamp(index);
        int old = current;
        stopAnimation();
        offset += (target - old) * rowHeight();
        setCurrent(target);
        if (animate && offset != 0) {
            settle();
        } else {
            offset = 0;
            invalidate();
            finishScroll();
        }
    }

    private boolean isEndless() {
        return wrap && minIndex <= 0 && maxIndex >= count - 1;
    }

    private int clamp(int index) {
        if (isEndless()) {
            return ((index % count) + count) % count;
        }
        int lo = Math.max(0, minIndex);
        int hi = Math.min(count - 1, maxIndex);
        while (lo < hi && TextUtils.isEmpty(textAt(lo))) {
            lo++;
        }
        while (hi > lo && TextUtils.isEmpty(textAt(hi))) {
            hi--;
        }
        return Math.max(lo, Math.min(index, hi));
    }

    private String textAt(int index) {
        return adapter == null ? null : adapter.getItemText(index);
    }

    private void setCurrent(int index) {
        if (index != current) {
            current = index;
            if (adapter != null) {
                adapter.onItemChanged(this, getId(), current);
            }
        }
        invalidate();
    }

    private float rowHeight() {
        if (itemHeight >= 1) {
            return itemHeight;
        }
        return selectItemHeight > 0 ? selectItemHeight : 48 * density;
    }

    private void startScroll() {
        if (!scrolling) {
            scrolling = true;
            if (scrollListener != null) {
                scrollListener.onScrollStarted(this);
            }
        }
    }

    private void finishScroll() {
        if (scrolling) {
            scrolling = false;
            if (scrollListener != null) {
                scrollListener.onScrollFinished(this);
            }
        }
    }

    private void stopAnimation() {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            running.cancel();
        }
    }

    /** Animates the offset back to 0. */
    private void settle() {
        startScroll();
        final ValueAnimator anim = ValueAnimator.ofFloat(offset, 0f);
        anim.setDuration((long) Math.min(600, 150 + Math.abs(offset) / rowHeight() * 60));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator == animation) {
                    offset = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                    offset = 0;
                    invalidate();
                    finishScroll();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    /** Moves the items by dy pixels during a drag, changing the current item as rows cross the centre. */
    private void dragBy(float dy) {
        float row = rowHeight();
        offset += dy;
        while (offset > row / 2) {
            int next = clamp(current - 1);
            if (next == current) {
                offset = Math.min(offset, row / 2);
                break;
            }
            offset -= row;
            setCurrent(next);
        }
        while (offset < -row / 2) {
            int next = clamp(current + 1);
            if (next == current) {
                offset = Math.max(offset, -row / 2);
                break;
            }
            offset += row;
            setCurrent(next);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count <= 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                downY = lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    startScroll();
                }
                if (dragging) {
                    dragBy(event.getY() - lastY);
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                float row = rowHeight();
                int target = current;
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    // A fling travels about a third of a second's worth of its velocity.
                    target = current - Math.round((offset + velocity * 0.3f) / row);
                } else if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on a row above or below the centre brings it to the centre.
                    target = current + Math.round((event.getY() - getHeight() / 2f) / row);
                } else {
                    target = current - Math.round(offset / row);
                }
                if (!isEndless()) {
                    target = clamp(target);
                }
                dragging = false;
                offset += (target - current) * row;
                setCurrent(clamp(target));
                if (offset != 0) {
                    settle();
                } else {
                    finishScroll();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(Math.max(selectedTextSize, normalTextSize));
        float textWidth = paint.measureText("00");
        for (int i = 0; i < count && i < 100; i++) {
            String text = textAt(i);
            if (text != null) {
                textWidth = Math.max(textWidth, paint.measureText(text));
            }
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(rowHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0 || adapter == null) {
            return;
        }
        float row = rowHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int rows = (int) Math.ceil(getHeight() / 2f / row) + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = current + i;
            if (isEndless()) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItemText(index);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            float y = centerY + i * row + offset;
            // The row nearest the centre is drawn as selected.
            boolean selected = Math.abs(y - centerY) < row / 2;
            paint.setTextSize(selected ? selectedTextSize : normalTextSize);
            paint.setColor(selected ? selectedColor : normalColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            stopAnimation();
            offset = 0;
            finishScroll();
        }
    }
}
