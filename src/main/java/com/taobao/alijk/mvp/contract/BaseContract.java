package com.taobao.alijk.mvp.contract;

/**
 * What the MVP layers of a screen offer each other.
 */
public interface BaseContract {

    /**
     * The presenter as its screen sees it.
     */
    interface IPresenter {

        /**
         * Asks the model for the screen's data; the presenter hears back when it arrives.
         */
        void requestData();
    }
}
