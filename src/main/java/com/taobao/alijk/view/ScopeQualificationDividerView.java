/*
 * A divider with a single text label: each constructor path inflates the layout and sets the
 * default label, and setEditable switches between that label and an editing prompt.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;

public class ScopeQualificationDividerView extends FrameLayout {

    private TextView mScopeDes;

    public ScopeQualificationDividerView(Context context) {
        this(context, null);
    }

    public ScopeQualificationDividerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScopeQualificationDividerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        inflate(getContext(), R.layout.alijk_scope_qualification_divider, this);

        mScopeDes = findViewById(R.id.alijk_scope_des);
        mScopeDes.setText("采购类型");
    }

    /**
     * Entering edit mode also forces the view visible; leaving it only restores the default label
     * and does not change visibility.
     */
    public void setEditable(boolean editable) {
        if (editable) {
            setVisibility(View.VISIBLE);
            mScopeDes.setText("请打开下方需要采购的类型并上传相应资质");

        } else {
            mScopeDes.setText("采购类型");

        }
    }

    /**
     * Returns true; there is nothing here to validate.
     */
    public boolean checkAndSet(boolean alert) {
        return true;
    }

}
