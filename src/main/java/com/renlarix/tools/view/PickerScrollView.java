/*
 * Draws showCount rows around the selected item. The centre row is in SELECTED_COLOR and the
 * others are grey and shrink with distance. Dragging adds to offset; each time offset passes half
 * a row, the selection moves one step and offset changes by a full row, so the text stays under
 * the finger. On release, offset returns to 0 and the listener gets the selected item even if
 * nothing changed. With loop on, indices wrap around the list.
 */
package com.renlarix.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlarix.tools.bean.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动选择，松手时停在最近的一项并回调 onSelect
 */
public class PickerScrollView extends View {
    private static final int SELECTED_COLOR = 0xFFE8505B;

    /**
     * Held by reference: setData and refreshData keep the caller's list, not a copy.
     */
    protected List<Pickers> data = new ArrayList<>();
    protected int selected;
    protected float textSize;
    /**
     * Rows drawn are -showCount/2 to +showCount/2 around the selection. With 5 that is five rows,
     * and an even 4 also gives five because half is 2.
     */
    protected int showCount = 5;
    private final float itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offset;
    private float lastY;
    private boolean loop;
    private onSelectListener listener;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 each row is 80 px and the text is 36 px.
        itemHeight = 40 * density;
        textSize = 18 * density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<Pickers> list) {
        data = list;
        selected = 0;
        offset = 0;
        invalidate();
    }

    /** Replaces the items and keeps the selection where it still fits. */
    public void refreshData(List<Pickers> list) {
        data = list;
        // For an empty list the upper bound is -1, so selected falls back to 0.
        selected = Math.max(0, Math.min(selected, list.size() - 1));
        offset = 0;
        invalidate();
    }

    /** Moves the selection without calling the listener. */
    public void setSelected(int index) {
        selected = Math.max(0, Math.min(index, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows of 80 px ask for 400 px at density 2, and resolveSize lets the parent's spec
        // override this.
        int height = (int) (itemHeight * showCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // A drag downwards brings the earlier items to the middle.
                while (offset > itemHeight / 2 && move(-1)) {
                    offset -= itemHeight;
                }
                // At either end of a non-looping list, move returns false. The loop then stops and
                // offset keeps growing, so the list drags past its end until release resets it.
                while (offset < -itemHeight / 2 && move(1)) {
                    offset += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }

    private boolean move(int step) {
        int next = selected + step;
        if (loop && !data.isEmpty()) {
            // step is only ever +1 or -1, so adding the size once is enough: -1 becomes size - 1
            // and size becomes 0.
            next = (next + data.size()) % data.size();
        } else if (next < 0 || next >= data.size()) {
            return false;
        }
        selected = next;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int half = showCount / 2;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (loop && !data.isEmpty()) {
                // The double modulo handles any negative offset: index -1 with 10 items gives 9.
                index = ((index % data.size()) + data.size()) % data.size();
            } else if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // With showCount 5, a row two steps away is 0.4 of the total height from the centre,
            // so its text is drawn at 0.6 size. The factor never drops below 0.5.
            float scale = 1f - Math.min(0.5f, Math.abs(y - centerY) / (itemHeight * showCount));
            paint.setTextSize(textSize * scale);
            paint.setColor(i == 0 ? SELECTED_COLOR : Color.GRAY);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent plus descent puts the text's
            // visual middle on y.
            canvas.drawText(data.get(index).getShowContent(), getWidth() / 2f,
                    y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }
}
