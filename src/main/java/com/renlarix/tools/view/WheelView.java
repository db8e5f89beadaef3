/*
 * Turns a list of strings into Pickers whose id is the item's position, hands them to
 * PickerScrollView and reports index changes. The chained setters only store values, and build
 * applies them. They must therefore come before build, and build must be called again after a new
 * list. reportedIndex filters out releases that land on the item already reported, so the listener
 * fires only on a change.
 */
package com.renlarix.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.renlarix.tools.bean.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮：用链式方法设置内容后 build()，选中项变化时回调下标
 */
public class WheelView extends PickerScrollView {
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private int firstIndex;
    private int reportedIndex;
    private String tip = "";
    private OnWheelViewItemSelectListener itemSelectListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipPaint.setColor(0xFFE8505B);
    }

    public WheelView lists(List<String> list) {
        items = list;
        return this;
    }

    public WheelView fontSize(int size) {
        // Taken as pixels, unlike the density-scaled default in PickerScrollView. The tip text is
        // 0.6 of it, fixed when build runs.
        textSize = size;
        return this;
    }

    public WheelView showCount(int count) {
        showCount = count;
        return this;
    }

    public WheelView selectTip(String tip) {
        this.tip = tip;
        return this;
    }

    public WheelView select(int index) {
        firstIndex = index;
        return this;
    }

    public WheelView listener(OnWheelViewItemSelectListener listener) {
        itemSelectListener = listener;
        return this;
    }

    public void build() {
        List<Pickers> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            list.add(new Pickers(items.get(i), String.valueOf(i), 0));
        }
        setData(list);
        // setSelected clamps the index, so an out-of-range select value ends at the first or last
        // item.
        setSelected(firstIndex);
        // Starts from the clamped initial index, so releasing on the item shown first reports
        // nothing.
        reportedIndex = selected;
        tipPaint.setTextSize(textSize * 0.6f);
        setOnSelectListener(new onSelectListener() {
            @Override
            public void onSelect(Pickers pickers) {
                // The id string set in build holds the item's position, so parsing it gives back
                // the index into items.
                int index = Integer.parseInt(pickers.getShowId());
                if (index != reportedIndex) {
                    reportedIndex = index;
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelect(index);
                    }
                }
            }
        });
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tip sits to the right of the centre row. With textSize 36 it is drawn 54 px right of
        // the middle, and with tip size 21.6 its baseline is 10.8 px below the centre.
        canvas.drawText(tip, getWidth() / 2f + textSize * 1.5f, getHeight() / 2f + tipPaint.getTextSize() / 2, tipPaint);
    }

    public interface OnWheelViewItemSelectListener {
        void onItemSelect(int index);
    }
}
