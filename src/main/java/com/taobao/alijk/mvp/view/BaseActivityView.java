package com.taobao.alijk.mvp.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.alijk.mvp.contract.BaseContract;
import com.taobao.alijk.view.CustomActionBar;
import com.taobao.login4android.Login;

/**
 * A screen driven by a presenter. onCreate makes the presenter, shows the action bar with the
 * title, puts the content from getContentView under it, calls initCustomView and then asks the
 * presenter for the data once.
 */
public abstract class BaseActivityView<P extends BaseContract.IPresenter> extends DdtBaseActivity {

    protected P mPresenter;

    protected abstract String getActionBarTitle();

    /**
     * The look of the action bar. The module draws one look, so the value is not used.
     */
    protected abstract CustomActionBar.Style getActionBarType();

    /**
     * Whether the screen needs a signed-in user; without one it closes without loading.
     */
    protected abstract boolean requireLogin();

    /**
     * Whether the first load needs a connection; without one the error view shows instead.
     */
    protected abstract boolean requireNetWorkAtLoaing();

    /**
     * The screen's presenter, or null when the screen loads its data itself.
     */
    protected abstract P producePresenter();

    protected abstract View getContentView();

    protected abstract void initCustomView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = producePresenter();
        if (requireLogin() && TextUtils.isEmpty(Login.getUserId())) {
            finish();
            return;
        }
        showActionBar(getActionBarTitle());
        setContentView(getContentView());
        initCustomView();
        loadData();
    }

    public P getPresenter() {
        return mPresenter;
    }

    /**
     * Loads again; the error view stays when there is still no connection.
     */
    @Override
    public void onRefreshBtnClicked(View view) {
        loadData();
    }

    /**
     * Asks the presenter for the data, or shows the error view when a connection is needed and
     * there is none.
     */
    private void loadData() {
        if (requireNetWorkAtLoaing() && !isNetworkConnected()) {
            showErrorView();
            return;
        }
        hideAllExceptionView();
        if (mPresenter != null) {
            mPresenter.requestData();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
