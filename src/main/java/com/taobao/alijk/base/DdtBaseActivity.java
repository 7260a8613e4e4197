package com.taobao.alijk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.view.CustomActionBar;
import com.taobao.alijk.view.MenuItem;
import com.taobao.login4android.LoginUtil;

import static com.taobao.alijk.utils.DensityUtil.dp;

/**
 * Base of the module's screens. The window holds a vertical frame: the CustomActionBar on top
 * (hidden until showActionBar), and below it the screen's own content (what setContentView is
 * given), over which the loading and the error overlays are laid.
 */
public class DdtBaseActivity extends FragmentActivity {

    /**
     * The signed-in user's session.
     */
    public LoginUtil mLoginUtil = new LoginUtil();

    private CustomActionBar mActionBar;
    private FrameLayout mContentFrame;
    private View mContentView;
    private View mLoadingView;
    private View mErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        mActionBar = new CustomActionBar(this);
        mActionBar.setVisibility(View.GONE);
        root.addView(mActionBar);

        mContentFrame = new FrameLayout(this);
        mContentFrame.setId(R.id.alijk_base_content);
        root.addView(mContentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mErrorView = createErrorView();
        mErrorView.setVisibility(View.GONE);
        mContentFrame.addView(mErrorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mLoadingView = createLoadingView();
        mLoadingView.setVisibility(View.GONE);
        mContentFrame.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        super.setContentView(root);
    }

    /**
     * Puts the layout under the action bar, below the overlays, replacing earlier content.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, mContentFrame, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mContentView != null) {
            mContentFrame.removeView(mContentView);
        }
        mContentView = view;
        mContentFrame.addView(view, 0, params);
    }

    /**
     * Shows the action bar with the title of that string resource.
     */
    public void showActionBar(int titleRes) {
        showActionBar(getString(titleRes));
    }

    /**
     * Shows the action bar with that title.
     */
    public void showActionBar(String title) {
        mActionBar.setTitle(title);
        mActionBar.setVisibility(View.VISIBLE);
    }

    public CustomActionBar getCustomActionBar() {
        return mActionBar;
    }

    /**
     * Puts the menus as text items at the right of the action bar; a click calls
     * onOptionItemSelected with the item's id.
     */
    public void setOptionMenus(MenuItem[] menus) {
        mActionBar.setOptionMenus(menus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionItemSelected(((MenuItem) v.getTag()).getId());
            }
        });
    }

    /**
     * Called when an option item of the action bar is clicked. Does nothing here.
     */
    public void onOptionItemSelected(int id) {
    }

    /**
     * Shows (true) or hides (false) the option item menu, or all of them when menu is null.
     */
    public void setOptionMenuEnabled(MenuItem menu, boolean enabled) {
        mActionBar.setOptionMenuEnabled(menu, enabled);
    }

    /**
     * Lays the loading overlay over the content; it takes the touches until dismissed.
     */
    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Lays the error overlay over the content; its refresh button calls onRefreshBtnClicked.
     */
    public void showErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error overlay.
     */
    public void hideAllExceptionView() {
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Called by the error overlay's refresh button. Screens that show the error view define what
     * asking again means; here it does nothing.
     */
    public void onRefreshBtnClicked(View view) {
    }

    /**
     * Opens the soft keyboard on view.
     */
    public void showIMM(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Closes the soft keyboard.
     */
    public void hideIMM() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken(), 0);
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    private View createLoadingView() {
        FrameLayout loading = new FrameLayout(this);
        loading.setId(R.id.alijk_base_loading_view);
        loading.setBackgroundColor(getResources().getColor(R.color.alijk_base_loading_bg));
        // Takes the touches so the content under it cannot be used while loading.
        loading.setClickable(true);

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.addView(new ProgressBar(this));
        TextView text = new TextView(this);
        text.setText(R.string.alijk_base_loading);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        box.addView(text);
        loading.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return loading;
    }

    private View createErrorView() {
        LinearLayout error = new LinearLayout(this);
        error.setId(R.id.alijk_base_error_view);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER);
        error.setBackgroundColor(getResources().getColor(R.color.alijk_base_page_bg));
        error.setClickable(true);

        TextView text = new TextView(this);
        text.setText(R.string.alijk_base_error_text);
        text.setTextColor(getResources().getColor(R.color.alijk_base_text_light));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        error.addView(text);

        Button refresh = new Button(this);
        refresh.setId(R.id.alijk_base_error_refresh);
        refresh.setText(R.string.alijk_base_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshBtnClicked(v);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(this, 16);
        error.addView(refresh, params);
        return error;
    }
}
