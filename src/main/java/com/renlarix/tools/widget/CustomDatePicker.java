/*
 * Builds a dialog with one PickerScrollView per entry in FIELDS and keeps the chosen moment in the
 * Calendar named selected. Each column's Pickers carry the column index as picker id and the raw
 * Calendar value as show id, so onSelect knows which field to set. show and onSelect both end in
 * refreshColumns. It clamps every field to the range left by start, end and the earlier fields,
 * then rebuilds the columns after the one that changed. Confirming formats selected with the same
 * pattern used to parse the bounds.
 */
package com.renlarix.tools.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarix.tools.bean.Pickers;
import com.renlarix.tools.view.PickerScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间选择对话框：年、月、日（以及时、分）五列，只能选 start 到 end 之间的时间，确定后以
 * "yyyy-MM-dd HH:mm" 回调
 */
public class CustomDatePicker implements PickerScrollView.onSelectListener {
    /**
     * The order runs from coarse to fine, which refreshColumns relies on. The indices are used
     * directly elsewhere: 2 is the day, and 3 and 4 are hidden by showSpecificTime.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final Dialog dialog;
    private final PickerScrollView[] columns = new PickerScrollView[FIELDS.length];

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this.handler = handler;
        try {
            // If either string fails to parse, that bound keeps the time at which the picker was
            // created.
            start.setTime(format.parse(startDate));
            end.setTime(format.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dialog = new Dialog(context);
        dialog.setTitle("选择时间");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            columns[i] = new PickerScrollView(context, null);
            columns[i].setOnSelectListener(this);
            // The year column takes a weight of 1.4 and the other four 1 each.
            row.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 1.4f : 1f));
        }
        root.addView(row);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(button(context, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden hour and minute columns still have values in selected, so the result
                // always includes them.
                CustomDatePicker.this.handler.handle(format.format(selected.getTime()));
                dialog.dismiss();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        dialog.setContentView(root);
    }

    private TextView button(Context context, String text, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 30, 0, 30);
        button.setTextColor(0xFFE8505B);
        button.setOnClickListener(listener);
        return button;
    }

    /** Shows or hides the hour and minute columns. */
    public void showSpecificTime(boolean show) {
        columns[3].setVisibility(show ? View.VISIBLE : View.GONE);
        columns[4].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Lets every column wrap from its last value to its first. */
    public void setIsLoop(boolean isLoop) {
        for (PickerScrollView column : columns) {
            column.setLoop(isLoop);
        }
    }

    /** Opens the dialog at the given time, brought within the bounds. */
    public void show(String time) {
        try {
            selected.setTime(format.parse(time));
        } catch (ParseException e) {
            // An unparseable time opens the dialog at start.
            selected.setTime(start.getTime());
        }
        if (selected.before(start)) {
            selected.setTime(start.getTime());
        }
        if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
        // Starting from column 0 rebuilds all five columns.
        refreshColumns(0, selected.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Override
    public void onSelect(Pickers pickers) {
        int column = pickers.getPickerId();
        int value = Integer.parseInt(pickers.getShowId());
        // The day is read before it is reset to 1, so refreshColumns can restore it, clamped to
        // the new month's length: 31 becomes 30 in a 30-day month.
        int day = column == 2 ? value : selected.get(Calendar.DAY_OF_MONTH);
        // Day 1 first, so that a shorter month or year does not roll the date over.
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(FIELDS[column], value);
        // Columns up to the changed one keep their lists; only later ones can have a new range.
        refreshColumns(column + 1, day);
    }

    /**
     * Rebuilds the columns from the given one on: each runs from its lowest to its highest value
     * allowed by the bounds and the columns before it, and the selection is brought into that
     * range.
     */
    private void refreshColumns(int from, int wantedDay) {
        for (int i = 0; i < FIELDS.length; i++) {
            // When every earlier field matches start, this column begins at start's value, and
            // likewise it ends at end's value. Example: in start's year and month the day column
            // begins at start's day; in any other month it begins at 1.
            boolean atStart = sameUpTo(selected, start, i);
            boolean atEnd = sameUpTo(selected, end, i);
            int field = FIELDS[i];
            int min = atStart ? start.get(field) : selected.getActualMinimum(field);
            // getActualMaximum reads the year and month already set in selected earlier in this
            // loop, so the day range follows the chosen month.
            int max = atEnd ? end.get(field) : selected.getActualMaximum(field);
            int value = i == 2 ? wantedDay : selected.get(field);
            value = Math.max(min, Math.min(max, value));
            // The same day-1 step as in onSelect, so that setting the year or month cannot roll
            // the date over. The day itself is set when i reaches 2.
            if (i <= 1) {
                selected.set(Calendar.DAY_OF_MONTH, 1);
            }
            selected.set(field, value);
            if (i >= from) {
                List<Pickers> list = new ArrayList<>();
                for (int v = min; v <= max; v++) {
                    // Months are stored 0-based and shown plus one. The year is unpadded and
                    // hours, minutes and days are padded to two digits, so 5 shows as "05".
                    String shown = field == Calendar.MONTH ? String.valueOf(v + 1) : String.format(Locale.CHINA, i == 0 ? "%d" : "%02d", v);
                    list.add(new Pickers(shown, String.valueOf(v), i));
                }
                columns[i].refreshData(list);
                // Each list starts at min, so value - min is the row to select.
                columns[i].setSelected(value - min);
            }
        }
    }

    /** Whether a and b agree in every column before the given one. */
    private static boolean sameUpTo(Calendar a, Calendar b, int column) {
        // For column 0 the loop never runs and the result is true, so the year range is always
        // start's year to end's year.
        for (int i = 0; i < column; i++) {
            if (a.get(FIELDS[i]) != b.get(FIELDS[i])) {
                return false;
            }
        }
        return true;
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
