package com.taobao.alijk.view;

/**
 * An action bar whose back button text can be changed.
 */
public interface ICustomBack {

    /**
     * Replaces the text shown on the back button.
     */
    void setBackBtnText(String text);
}
