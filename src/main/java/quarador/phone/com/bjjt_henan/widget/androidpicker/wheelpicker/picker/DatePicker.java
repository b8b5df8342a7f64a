/*
 * Builds, in code, a bottom dialog with a cancel/confirm bar over year, month and day
 * NumberPickers, and keeps the wheels inside a configurable date range. show builds the dialog
 * once, sets the wheels from the stored selection, and lets updateRange narrow month and day for
 * the chosen year and month. Year and month changes call updateRange again. Confirm stores the
 * wheel values as the new selection and hands them to the listener. The range setters take effect
 * at the next show.
 */
package quarador.phone.com.bjjt_henan.widget.androidpicker.wheelpicker.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import quarador.phone.com.bjjt_henan.widget.androidpicker.common.util.ConvertUtils;

/**
 * Year / month / day wheels in a bottom sheet within a date range; confirm reports the date as
 * strings, month and day two digits wide.
 */
public class DatePicker {
    private Activity activity;
    private Dialog dialog;
    /**
     * Read at every show, unlike useWeight and topPadding, which createDialog reads only once when
     * it builds the dialog, so changing those two after the first show has no effect.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean useWeight = false;
    private int topPadding;
    /**
     * Each range array holds year, month 1 to 12 and day, in that order.
     */
    private int[] rangeStart = {1900, 1, 1};
    private int[] rangeEnd = {2100, 12, 31};
    /**
     * Starts as today and is replaced on confirm, so reopening shows the last confirmed date.
     * Cancel leaves it unchanged.
     */
    private int[] selected;
    private NumberPicker yearPicker, monthPicker, dayPicker;
    private OnYearMonthDayPickListener listener;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to keep months 1 to 12 like the range
        // arrays.
        selected = new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setRangeStart(int year, int month, int day) {
        rangeStart = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        rangeEnd = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The pickers exist only after createDialog has run, so this must come before any use of
        // them below.
        if (dialog == null) {
            dialog = createDialog();
        }
        // The year goes first because updateRange derives the month and day bounds from it.
        setRange(yearPicker, rangeStart[0], rangeEnd[0]);
        yearPicker.setValue(clamp(selected[0], rangeStart[0], rangeEnd[0]));
        setRange(monthPicker, 1, 12);
        // The month and day may lie outside the true range here. They get wide bounds first, and
        // updateRange then clamps them.
        monthPicker.setValue(selected[1]);
        setRange(dayPicker, 1, 31);
        dayPicker.setValue(selected[2]);
        updateRange();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    private Dialog createDialog() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#F2F2F2"));
        TextView cancelTV = createButton("取消", "#666666");
        TextView confirmTV = createButton("确定", "#098EDD");
        bar.addView(cancelTV);
        // A zero-width spacer with weight 1 takes the free width and pushes confirm to the right
        // end.
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirmTV);
        // Fixes the bar at 44dp, converted to pixels.
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.toPx(activity, 44));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(0, topPadding, 0, topPadding);
        yearPicker = createWheel(wheels, "年");
        monthPicker = createWheel(wheels, "月");
        dayPicker = createWheel(wheels, "日");
        root.addView(wheels, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The day wheel needs no listener, because the day bounds depend only on the year and
        // month.
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRange();
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);

        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        Window window = d.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // Read before calling the listener, so the stored selection matches what is
                // reported.
                selected = new int[]{yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()};
                if (listener != null) {
                    // The year is sent as a plain number, and the month and day as two digits.
                    listener.onDatePicked(String.valueOf(selected[0]), twoDigits(selected[1]), twoDigits(selected[2]));
                }
            }
        });
        return d;
    }

    private TextView createButton(String text, String color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor(color));
        tv.setGravity(Gravity.CENTER);
        int padding = ConvertUtils.toPx(activity, 16);
        tv.setPadding(padding, 0, padding, 0);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    private NumberPicker createWheel(LinearLayout parent, String unit) {
        NumberPicker picker = new NumberPicker(activity);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, scrolling past the last value stops there instead of jumping to the
        // first.
        picker.setWrapSelectorWheel(false);
        // With weight, the three wheels split the row's width equally. Without it, each takes only
        // its own width.
        LinearLayout.LayoutParams lp = useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(picker, lp);
        TextView unitTV = new TextView(activity);
        unitTV.setText(unit);
        unitTV.setTextColor(Color.parseColor("#333333"));
        parent.addView(unitTV);
        return picker;
    }

    /** Keeps month and day inside the range and the chosen month's length. */
    private void updateRange() {
        // Example with a range start of 2020-3-15: in 2020 the months run from 3, and in March
        // 2020 the days run from 15.
        int year = yearPicker.getValue();
        int minMonth = year == rangeStart[0] ? rangeStart[1] : 1;
        int maxMonth = year == rangeEnd[0] ? rangeEnd[1] : 12;
        // The month is clamped before the bounds change, so a month of 1 in that 2020 example
        // becomes 3.
        int month = clamp(monthPicker.getValue(), minMonth, maxMonth);
        setRange(monthPicker, minMonth, maxMonth);
        monthPicker.setValue(month);

        Calendar calendar = Calendar.getInstance();
        // Day 1 keeps the calendar inside the chosen month. A later day such as 31 would roll
        // February over into March.
        calendar.set(year, month - 1, 1);
        int minDay = year == rangeStart[0] && month == rangeStart[1] ? rangeStart[2] : 1;
        // The true length of the month, so February 2024 gives 29.
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == rangeEnd[0] && month == rangeEnd[1]) {
            maxDay = Math.min(maxDay, rangeEnd[2]);
        }
        // A day of 31 becomes 30 when switching to April, since the clamp runs against the new
        // bounds.
        int day = clamp(dayPicker.getValue(), minDay, maxDay);
        setRange(dayPicker, minDay, maxDay);
        dayPicker.setValue(day);
    }

    /** Sets the bounds in an order that never leaves the minimum above the maximum. */
    private static void setRange(NumberPicker picker, int min, int max) {
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
    }

    private static int clamp(int value, int min, int max) {
        // clamp(14, 1, 12) gives 12 and clamp(0, 1, 12) gives 1. If min is above max, min wins.
        return Math.max(min, Math.min(max, value));
    }

    private static String twoDigits(int value) {
        // Pads 7 to "07". The fixed locale keeps the output the same on every device setting.
        return String.format(Locale.CHINA, "%02d", value);
    }
}
