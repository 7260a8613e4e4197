package com.taobao.alijk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;

import static com.taobao.alijk.utils.DensityUtil.dp;

/**
 * The screens' title bar: a back button on the left (its click calls the activity's
 * onBackPressed), the title in the middle and the option menu's text items on the right.
 */
public class CustomActionBar extends FrameLayout implements ICustomBack {

    /**
     * Looks of the bar; the module draws only the default one.
     */
    public enum Style { DEFAULT }

    private static final int HEIGHT_DP = 48;
    private static final int PADDING_DP = 12;
    private static final int TITLE_MARGIN_DP = 88;

    private TextView mBackBtn;
    private TextView mTitle;
    private LinearLayout mMenuContainer;

    public CustomActionBar(Context context) {
        super(context);
        setId(R.id.alijk_base_action_bar);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp(getContext(), HEIGHT_DP)));

        mBackBtn = new TextView(context);
        mBackBtn.setId(R.id.alijk_base_action_bar_back);
        mBackBtn.setText(R.string.alijk_base_back);
        mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mBackBtn.setGravity(Gravity.CENTER_VERTICAL);
        mBackBtn.setPadding(dp(getContext(), PADDING_DP), 0, dp(getContext(), PADDING_DP), 0);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        addView(mBackBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        mTitle = new TextView(context);
        mTitle.setId(R.id.alijk_base_action_bar_title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        titleParams.leftMargin = dp(getContext(), TITLE_MARGIN_DP);
        titleParams.rightMargin = dp(getContext(), TITLE_MARGIN_DP);
        addView(mTitle, titleParams);

        mMenuContainer = new LinearLayout(context);
        mMenuContainer.setId(R.id.alijk_base_action_bar_menu);
        mMenuContainer.setOrientation(LinearLayout.HORIZONTAL);
        mMenuContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mMenuContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        // Dark bar with white back text and title; option items keep their own colours.
        setBackgroundColor(getResources().getColor(R.color.alijk_base_action_bar_bg));
        int textColor = getResources().getColor(R.color.alijk_base_action_bar_text);
        mBackBtn.setTextColor(textColor);
        mTitle.setTextColor(textColor);
    }

    @Override
    public void setBackBtnText(String text) {
        mBackBtn.setText(text);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * Replaces the option items by one text view per menu, in order. Each view carries its
     * MenuItem as tag and calls listener when clicked.
     */
    public void setOptionMenus(MenuItem[] menus, OnClickListener listener) {
        mMenuContainer.removeAllViews();
        if (menus == null) {
            return;
        }
        for (MenuItem menu : menus) {
            TextView item = new TextView(getContext());
            item.setText(menu.getTitle());
            item.setTextColor(menu.getColor());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(dp(getContext(), PADDING_DP), 0, dp(getContext(), PADDING_DP), 0);
            item.setTag(menu);
            item.setOnClickListener(listener);
            mMenuContainer.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows and enables (true) or hides and disables (false) the option item with menu's id, or
     * every option item when menu is null.
     */
    public void setOptionMenuEnabled(MenuItem menu, boolean enabled) {
        for (int i = 0; i < mMenuContainer.getChildCount(); i++) {
            View item = mMenuContainer.getChildAt(i);
            MenuItem itemMenu = (MenuItem) item.getTag();
            if (menu == null || itemMenu.getId() == menu.getId()) {
                item.setEnabled(enabled);
                item.setVisibility(enabled ? VISIBLE : GONE);
            }
        }
    }
}
