/*
 * Shows a date wheel dialog anchored to the bottom of the screen for picking a validity deadline,
 * optionally with two switches that choose between a long-term deadline and a concrete date.
 * pickDate builds the dialog from the year bounds and the default value, binds the switches into
 * fields, and shows it. changeRadio keeps the switches and the wheel in step, and the confirm
 * handler reads the long-term switch to decide what to report. The fields are set by each pickDate
 * call and read later by these callbacks.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.utils.DateTimeUtil;

import java.util.Calendar;

/**
 * 有效期选择弹层
 */
public class ValidityDatePickerImpl {

    /**
     * Long-term marker: as the default value it preselects the long-term switch instead of a date,
     * and confirming long-term reports -1 for year, month and day.
     */
    public static final String LONG_VALIDITY = "-1";//长期有效
    private SwitchCompat longDateSwitch;//长期有效选择开关
    private SwitchCompat concreteDateSwitch;//具体开始和结束日期
    private View concreteDivider;
    private View wheelLayout;//日期选择容器ui

    public void pickDate(Context context, String defaultDateDeadline, String maxDate, String minDateDeadline, boolean showLongValidity, final DateConfirmListener listener) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder.setLayout(R.layout.alijk_b2b_settle_validity_date_choose_dialog);

        // The lowest wheel year comes from the minimum date's year and falls back to 1900 when the
        // string is empty or does not parse; the highest year falls back to 2100 in the same way.
        if (!TextUtils.isEmpty(minDateDeadline)) {
            Calendar calendar = DateTimeUtil.string2Calendar(minDateDeadline);
            if (calendar != null) {
                builder.setMinYear(calendar.get(Calendar.YEAR));
            } else {
                builder.setMinYear(1900);
            }
        } else {
            builder.setMinYear(1900);
        }

        if (!TextUtils.isEmpty(maxDate)) {
            Calendar calendar = DateTimeUtil.string2Calendar(maxDate);
            if (calendar != null) {
                builder.setMaxYear(calendar.get(Calendar.YEAR));
            } else {
                builder.setMaxYear(2100);
            }
        } else {
            builder.setMaxYear(2100);
        }

        // The long-term marker is kept out of setDate because it is not a date.
        if (!TextUtils.isEmpty(defaultDateDeadline) && !LONG_VALIDITY.equals(defaultDateDeadline)) {
            builder.setDate(defaultDateDeadline);
        }
        // This fully qualified type is the package-level DateConfirmListener, not the nested
        // interface below. Its onClick receives the wheel selection, which is replaced by -1
        // values when the long-term switch is on. Without a listener, confirm just closes the
        // dialog; with one, closing is left to the listener.
        builder.setPositiveButton(new com.taobao.alijk.view.DateConfirmListener() {
            public void onClick(DatePickerDialog dialog, int year, int month, int day) {
                if (listener != null) {
                    if (longDateSwitch != null && longDateSwitch.isChecked()) {
                        listener.onConfirm(dialog, -1, -1, -1);
                    } else {
                        listener.onConfirm(dialog, year, month, day);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.setTextSize(14);
        builder.setTextColor(0xff070707);
        builder.setVisibleItemCount(5);
        // Converts 32 dp to pixels; at density 3.0 each row is 96 px.
        int itemHeightPx = (int) (32 * context.getResources().getDisplayMetrics().density);
        builder.setItemHeight(itemHeightPx);
        builder.setShadowColor(0xffffffff, 0x66ffffff, 0xffffffff);

        DatePickerDialog dialog = builder.create();
        // Pins the dialog to the bottom edge at the height of its content.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        if (attributes != null) {
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.y = 0;
            attributes.gravity = Gravity.BOTTOM;
        }
        View contentView = dialog.getContentView();
        // Looked up in both branches, because changeRadio hides it along with the wheel.
        concreteDivider = contentView.findViewById(R.id.concrete_date_divider);

        // The two switches act as a radio pair. Toggling either one calls changeRadio, whose
        // setChecked on the other switch fires that switch's listener once more, and this ends
        // with the two switches opposite. Example: turning the long-term switch off turns the
        // concrete switch on and shows the wheel.
        if (showLongValidity) {
            wheelLayout = contentView.findViewById(R.id.wheel_wrap);

            longDateSwitch = contentView.findViewById(R.id.long_date_switch);
            longDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeRadio(buttonView.isChecked());
                }
            });
            concreteDateSwitch = contentView.findViewById(R.id.concrete_date_switch);
            concreteDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeRadio(!buttonView.isChecked());
                }
            });
            if (LONG_VALIDITY.equals(defaultDateDeadline)) {
                changeRadio(true);
            }
        } else {
            // Without the long-term option, the switch rows and their dividers are hidden, leaving
            // only the wheel, and this branch binds no switches.
            contentView.findViewById(R.id.concrete_date_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.concrete_date_divider).setVisibility(View.GONE);
            contentView.findViewById(R.id.long_date_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.long_date_divider).setVisibility(View.GONE);
        }

        View confirm = contentView.findViewById(R.id.confirm);
        if (confirm != null) {
            confirm.setBackgroundColor(0xff2AA7DC);
        }

        dialog.show();
    }

    /**
     * Needs the fields bound in the showLongValidity branch. Long-term hides the wheel and the
     * divider, and a concrete date shows them.
     */
    private void changeRadio(boolean longDateShow) {
        if (longDateShow) {
            longDateSwitch.setChecked(true);
            concreteDateSwitch.setChecked(false);
            wheelLayout.setVisibility(View.GONE);
            concreteDivider.setVisibility(View.GONE);
        } else {
            longDateSwitch.setChecked(false);
            concreteDateSwitch.setChecked(true);
            wheelLayout.setVisibility(View.VISIBLE);
            concreteDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the confirmed date, or -1 for all three values when long-term was chosen.
     */
    public interface DateConfirmListener {
        void onConfirm(DatePickerDialog dialog, int year, int month, int day);
    }

}
