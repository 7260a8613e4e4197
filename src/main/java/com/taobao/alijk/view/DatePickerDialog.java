package com.taobao.alijk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.utils.DateTimeUtil;

import java.util.Calendar;

/**
 * A date dialog built on a caller's layout: three wheels (year, month, day, in that order, as
 * NumberPickers) are added to the layout's R.id.wheel_wrap, and the layout's R.id.confirm hands
 * the shown date to the positive-button listener, month 1-based.
 */
public class DatePickerDialog extends Dialog {

    private final View contentView;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final DateConfirmListener confirmListener;

    /**
     * Everything is built here, so each create() call gives a dialog with its own views and
     * wheels.
     */
    private DatePickerDialog(Builder builder) {
        super(builder.context);
        // Must run before setContentView below, as Android does not allow window features to be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmListener = builder.confirmListener;
        Context context = builder.context;

        contentView = LayoutInflater.from(context).inflate(builder.layoutId, null);
        // One text per year, both ends included, e.g. 1900 to 2100 gives 201 texts. minYear must
        // not be above maxYear, or the array size is negative and this throws.
        String[] yearTexts = new String[builder.maxYear - builder.minYear + 1];
        for (int i = 0; i < yearTexts.length; i++) {
            yearTexts[i] = context.getString(R.string.alijk_picker_year_format, builder.minYear + i);
        }
        // The text at index i is shown for the value min + i, so the text count must cover min to
        // max.
        yearPicker = createWheel(context, builder, builder.minYear, builder.maxYear, yearTexts);
        // Years do not wrap round from the last to the first.
        yearPicker.setWrapSelectorWheel(false);
        monthPicker = createWheel(context, builder, 1, 12, texts(context, R.string.alijk_picker_month_format, 12));
        // Every day up to 31 has a text; the wheel's end follows the shown month.
        dayPicker = createWheel(context, builder, 1, 31, texts(context, R.string.alijk_picker_day_format, 31));

        // When no date was parsed, today is shown.
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        // Clamps the year to the range, e.g. 2150 with maxYear 2100 becomes 2100.
        int year = Math.min(Math.max(date.get(Calendar.YEAR), builder.minYear), builder.maxYear);
        yearPicker.setValue(year);
        // Calendar months are 0-based and the wheel is 1-based, so January is 0 in the calendar
        // and 1 here.
        monthPicker.setValue(date.get(Calendar.MONTH) + 1);
        // Sets the day range before the day value so the limit read on the next line is for the
        // shown month. For example, 2024-02-29 with maxYear 2023 becomes February 2023, so day 29
        // becomes 28.
        updateDayRange();
        dayPicker.setValue(Math.min(date.get(Calendar.DAY_OF_MONTH), dayPicker.getMaxValue()));

        // Only the year and the month change the last day of the month, so the day wheel gets no
        // listener.
        NumberPicker.OnValueChangeListener rangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(rangeUpdater);
        monthPicker.setOnValueChangedListener(rangeUpdater);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // For example, 5 rows of 48 px give 240 px. If either value is unset or not positive, the
        // wheels wrap their content.
        int wheelHeight = builder.visibleItemCount > 0 && builder.itemHeight > 0
                ? builder.visibleItemCount * builder.itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        // A width of 0 with weight 1 on each of the three wheels splits the row into equal thirds.
        wheels.addView(yearPicker, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        wheels.addView(monthPicker, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(0, wheelHeight, 1));

        // Wraps the wheels so the cover can be drawn as the frame's foreground, over the wheels.
        FrameLayout wheelFrame = new FrameLayout(context);
        wheelFrame.addView(wheels, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (builder.shadowColors != null) {
            wheelFrame.setForeground(new ShadowDrawable(builder.shadowColors));
        }
        // The layout must hold this ViewGroup, or this throws a NullPointerException.
        ViewGroup wheelWrap = contentView.findViewById(R.id.wheel_wrap);
        wheelWrap.addView(wheelFrame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The tap does not dismiss the dialog. setPositiveButton must have been called, or a tap
        // throws a NullPointerException.
        contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onClick(DatePickerDialog.this, yearPicker.getValue(),
                        monthPicker.getValue(), dayPicker.getValue());
            }
        });

        setContentView(contentView);
        // Runs after setContentView so the window spans the full width and is only as tall as its
        // content.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @return the view inflated from the builder's layout
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Ends the day wheel at the last day of the shown month, e.g. 29 for February 2024.
     */
    private void updateDayRange() {
        // clear() drops the current time fields, and day 1 is valid in every month, so only the
        // year and month decide the result.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // Shrinking the range keeps the 31 day texts usable, since only the first ones are shown.
        // NumberPicker brings a value past the new end down to it, e.g. 31 becomes 30 when April
        // is picked.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Index i holds the text for number i + 1, e.g. a count of 12 gives the texts for 1 to 12.
     */
    private static String[] texts(Context context, int formatRes, int count) {
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = context.getString(formatRes, i + 1);
        }
        return texts;
    }

    private static NumberPicker createWheel(Context context, Builder builder, int min, int max, String[] texts) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(texts);
        // Values are picked by scrolling only, not typed.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Converts sp to px, e.g. 16 sp at density 2 gives 32 px. A size of 0 or less keeps the
        // picker's default.
        float textSizePx = builder.textSize > 0 ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                builder.textSize, context.getResources().getDisplayMetrics()) : 0;
        // NumberPicker.setTextSize and setTextColor exist only from API 29 (Android 10).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (textSizePx > 0) {
                picker.setTextSize(textSizePx);
            }
            // Tested by flag rather than by value, so that color 0 can still be chosen on purpose.
            if (builder.textColorSet) {
                picker.setTextColor(builder.textColor);
            }
        } else {
            // Before Android 10 only the picker's own text field can be styled.
            for (int i = 0; i < picker.getChildCount(); i++) {
                View child = picker.getChildAt(i);
                if (child instanceof EditText) {
                    if (textSizePx > 0) {
                        ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                    }
                    if (builder.textColorSet) {
                        ((EditText) child).setTextColor(builder.textColor);
                    }
                }
            }
        }
        return picker;
    }

    /**
     * A see-through cover drawn over the wheels: its upper third fades from the top color to the
     * middle color, its lower third from the middle color to the bottom color, and the centre row,
     * where the picked value sits, stays clear.
     */
    private static class ShadowDrawable extends Drawable {

        private final GradientDrawable top;
        private final GradientDrawable bottom;

        /**
         * colors needs three entries: top, middle and bottom. The middle color ends the upper fade
         * and starts the lower one.
         */
        ShadowDrawable(int[] colors) {
            top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colors[0], colors[1]});
            bottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colors[1], colors[2]});
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // For example, a height of 240 gives thirds of 80. The remainder of the integer
            // division falls into the clear middle.
            int third = bounds.height() / 3;
            top.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + third);
            top.draw(canvas);
            bottom.setBounds(bounds.left, bounds.bottom - third, bounds.right, bounds.bottom);
            bottom.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            top.setAlpha(alpha);
            bottom.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            top.setColorFilter(colorFilter);
            bottom.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because parts of the cover are see-through.
            return PixelFormat.TRANSLUCENT;
        }
    }

    public static class Builder {

        private final Context context;
        /**
         * No default layout is set, so this must be given before create().
         */
        private int layoutId;
        /**
         * The year range is inclusive at both ends.
         */
        private int minYear = 1900;
        private int maxYear = 2100;
        private Calendar date;
        private DateConfirmListener confirmListener;
        private float textSize;
        private int textColor;
        /**
         * Tells an unset color apart from color 0.
         */
        private boolean textColorSet;
        /**
         * With this and itemHeight both left at 0, the wheels wrap their content.
         */
        private int visibleItemCount;
        private int itemHeight;
        /**
         * Stays null unless setShadowColor is called, and then no cover is drawn.
         */
        private int[] shadowColors;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The dialog's layout; it must hold a ViewGroup R.id.wheel_wrap and a view R.id.confirm.
         */
        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setMinYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /**
         * The date shown first, as yyyy-MM-dd; without one (or unreadable) today is shown. A year
         * outside the year range is moved to its nearest end.
         */
        public Builder setDate(String date) {
            this.date = DateTimeUtil.string2Calendar(date);
            return this;
        }

        public Builder setPositiveButton(DateConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * Text size of the wheels in sp.
         */
        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            this.textColorSet = true;
            return this;
        }

        /**
         * Together with setItemHeight gives the wheels' height (count x item height).
         */
        public Builder setVisibleItemCount(int visibleItemCount) {
            this.visibleItemCount = visibleItemCount;
            return this;
        }

        /**
         * Height of one wheel row in pixels.
         */
        public Builder setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            return this;
        }

        /**
         * Colors of the cover over the wheels: at the top edge, next to the centre row, and at the
         * bottom edge.
         */
        public Builder setShadowColor(int top, int middle, int bottom) {
            this.shadowColors = new int[]{top, middle, bottom};
            return this;
        }

        public DatePickerDialog create() {
            return new DatePickerDialog(this);
        }
    }
}
