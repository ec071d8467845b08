package com.app.widget.pickerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel that picks one of its displayed values: the value is an index between min and max (no
 * further than the displayed values reach), changed by dragging the wheel or by
 * changeValueByOne/scroll, going round from the last value to the first. Each change is told to
 * the listener with the old and new index.
 */
public class PickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(PickerView picker, int oldVal, int newVal);
    }

    /** A listener that may override either spelling of the callback. */
    public abstract static class OnValueChangedListener implements OnValueChangeListener {
        public void onValueChanged(PickerView picker, int oldVal, int newVal) {
        }

        @Override
        public void onValueChange(PickerView picker, int oldVal, int newVal) {
            onValueChanged(picker, oldVal, newVal);
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private final float textSize;
    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private OnValueChangeListener listener;
    private float lastY;
    private float dragOffset;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = 40 * density;
        textSize = 18 * density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        setValue(value);
    }

    /** The largest index that has something to show. */
    private int topIndex() {
        return displayedValues == null ? maxValue : Math.min(maxValue, minValue + displayedValues.length - 1);
    }

    /** Sets the index without telling the listener; it is kept within the range. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(topIndex(), value));
        invalidate();
    }

    /** The picker takes no typed input: its values are only picked (kept for its callers). */
    public void setEditTextInput(boolean editable) {
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Moves to the next (increment) or previous index, going round at the ends. */
    public void changeValueByOne(boolean increment) {
        int top = topIndex();
        if (top < minValue) {
            return;
        }
        int old = value;
        int next = value + (increment ? 1 : -1);
        value = next > top ? minValue : next < minValue ? top : next;
        invalidate();
        if (listener != null && old != value) {
            listener.onValueChange(this, old, value);
        }
    }

    /** Turns the wheel one row down (to the next value) or up. */
    public void scroll(boolean down) {
        changeValueByOne(down);
    }

    private String textOf(int index) {
        if (displayedValues != null) {
            int i = index - minValue;
            return i >= 0 && i < displayedValues.length ? displayedValues[i] : "";
        }
        return String.valueOf(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (rowHeight * 2), widthMeasureSpec),
                resolveSize((int) (rowHeight * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = topIndex();
        if (top < minValue) {
            return;
        }
        float centerY = getHeight() / 2f + dragOffset;
        int span = top - minValue + 1;
        for (int row = -2; row <= 2; row++) {
            if (Math.abs(row) >= span) {
                continue;
            }
            int index = value + row;
            index = minValue + ((index - minValue) % span + span) % span;
            float y = centerY + row * rowHeight;
            boolean current = row == 0;
            paint.setTextSize(current ? textSize : textSize * 0.8f);
            paint.setColor(current ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(textOf(index), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, getHeight() / 2f - rowHeight / 2, getWidth(), getHeight() / 2f - rowHeight / 2, paint);
        canvas.drawLine(0, getHeight() / 2f + rowHeight / 2, getWidth(), getHeight() / 2f + rowHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            dragOffset += event.getY() - lastY;
            lastY = event.getY();
            while (dragOffset > rowHeight / 2) {
                dragOffset -= rowHeight;
                changeValueByOne(false);
            }
            while (dragOffset < -rowHeight / 2) {
                dragOffset += rowHeight;
                changeValueByOne(true);
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragOffset = 0;
            invalidate();
            return true;
        default:
            return true;
        }
    }
}
