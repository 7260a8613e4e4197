package com.tmall.wireless.address.core;

import android.content.Context;

import com.tmall.wireless.address.bean.AddressInfo;

/**
 * Stand-in for the Tmall address library's editing view: what an AddressEditPresenter reports to.
 */
public interface AddressEditView {

    Context context();

    void toast(String toast);

    void loading(String title);

    void dismissLoading();

    /**
     * @return the address being edited; its divisionCode is the area currently set
     */
    AddressInfo editingAddress();

    /**
     * The edit is done; the given address holds the result.
     */
    void finishEdit(AddressInfo addressInfo);

    void notifyEvent(int event, Object preParam, Object curParam);

    boolean alive();

    void onBackPressed();
}
