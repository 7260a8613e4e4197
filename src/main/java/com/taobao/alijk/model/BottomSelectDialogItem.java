package com.taobao.alijk.model;

/**
 * One row of a {@link com.taobao.alijk.view.BottomSelectDialog}.
 */
public interface BottomSelectDialogItem {

    /**
     * @return the text the row shows
     */
    String getItemContent();
}
