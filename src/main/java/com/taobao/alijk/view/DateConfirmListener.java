package com.taobao.alijk.view;

/**
 * Called when the confirm view of a {@link DatePickerDialog} is tapped.
 */
public interface DateConfirmListener {

    /**
     * @param dialog the dialog; dismissing it is up to the listener
     * @param year   the picked year
     * @param month  the picked month, 1-based (1 = January)
     * @param day    the picked day of the month
     */
    void onClick(DatePickerDialog dialog, int year, int month, int day);
}
