/*
 * Shows the categories of one business scope and lets the user pick some of them, returning the
 * picks to the caller. initData reads the category templates and the already-chosen
 * comma-separated type ids from the intent and builds mCheckedFlags, one Boolean per template in
 * the same order. The adapter is given that same list, and the select-all row flips every flag. In
 * editable mode a DataSetObserver keeps the select-all box in step with the flags, and the submit
 * menu puts the checked ids and names into the launching intent and returns it with RESULT_OK, so
 * scope_id passes back unchanged.
 */
package com.taobao.alijk.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taobao.alijk.adapter.MerchantSettleSelectScopeAdapter;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.alijk.business.out.CategoryInfoTemplate;
import com.taobao.alijk.view.MenuItem;

import java.util.ArrayList;

/**
 * Description : 经营范围选择页面
 */
public class MerchantSettleSelectScopeActivity extends DdtBaseActivity {
    // intent 入参key
    public static final String INTENT_BUNDLE_KEY_TEMPLATE_LIST = "template_list";
    /**
     * The same key carries the preselected ids in and the picked ids out, both as comma-joined
     * strings.
     */
    public static final String INTENT_BUNDLE_KEY_CATEGORY_TYPE_IDS = "category_type_ids";
    public static final String INTENT_BUNDLE_KEY_CATEGORY_NAMES = "category_names";
    public static final String INTENT_BUNDLE_KEY_EDITABLE = "editable";
    /**
     * Not read here; it returns to the caller because the launching intent is reused as the
     * result.
     */
    public static final String INTENT_BUNDLE_KEY_SCOPE_ID = "scope_id";
    private ArrayList<CategoryInfoTemplate> mCategoryInfoTemplateList = new ArrayList<CategoryInfoTemplate>();
    private boolean mEditable;
    /**
     * The empty default means nothing is preselected when the extra is missing or empty.
     */
    private String[] mCategoryInfoTypeIds = new String[0];
    /**
     * Holds one flag per entry of mCategoryInfoTemplateList, index for index; the adapter receives
     * this same list object.
     */
    private ArrayList<Boolean> mCheckedFlags = new ArrayList<Boolean>();
    private CheckBox mSelectAllCheckBox;
    private RelativeLayout mSelectAllLayout;
    private ListView mListView;
    private MerchantSettleSelectScopeAdapter mAdapter;
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateSelectAllCheckBoxStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because the adapter is built from the list and flags
        // that initData fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alijk_b2b_settle_activity_select_scope_layout);
        initData();
        initView();
        // In read-only mode the menus are disabled, so no result is sent back.
        if (mEditable) {
            showActionBar(R.string.alijk_b2b_category_select_scope_title);

            MenuItem submitOptionMenu = new MenuItem(1,
                    getString(R.string.alijk_b2b_category_select_scope_submit),
                    getResources().getColor(R.color.alijk_ui_color_white_ffffff));
            setOptionMenus(new MenuItem[]{submitOptionMenu});
        } else {
            showActionBar(R.string.alijk_b2b_category_scope_title);
            setOptionMenuEnabled(null, false);
        }
    }

    /**
     * Select-all sets every flag to the opposite of the box's current state. For example, flags
     * [true,false,true] with the box unchecked become all true, and the box becomes checked.
     */
    private void initView() {
        mSelectAllCheckBox = findViewById(R.id.alijk_b2b_settle_select_scope_select_all_check_box);
        mSelectAllLayout = findViewById(R.id.alijk_b2b_settle_select_scope_select_all_layout);
        mSelectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditable) {
                    boolean checked = mSelectAllCheckBox.isChecked();
                    mSelectAllCheckBox.setChecked(!checked);
                    for (int i = 0; i < mCheckedFlags.size(); ++i) {
                        mCheckedFlags.set(i, !checked);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mListView = findViewById(R.id.alijk_b2b_settle_select_scope_list);
        mAdapter = new MerchantSettleSelectScopeAdapter(this, mCategoryInfoTemplateList, mCheckedFlags);
        mListView.setAdapter(mAdapter);
        if (mEditable) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mAdapter.setEditable(mEditable);
        updateSelectAllCheckBoxStatus();
    }

    /**
     * For each template, j reaches the id count only when no id matches. For example, ids "a,c"
     * with templates a, b, c give flags [true,false,true]. A template with an empty typeId is
     * never preselected.
     */
    private void initData() {
        mCategoryInfoTemplateList = getIntent().getParcelableArrayListExtra(
                INTENT_BUNDLE_KEY_TEMPLATE_LIST);
        mEditable = getIntent().getBooleanExtra(INTENT_BUNDLE_KEY_EDITABLE, false);
        if (mCategoryInfoTemplateList == null || mCategoryInfoTemplateList.size() == 0) {
            finish();
        } else {
            if (!TextUtils.isEmpty(getIntent().getStringExtra(INTENT_BUNDLE_KEY_CATEGORY_TYPE_IDS))) {
                mCategoryInfoTypeIds = getIntent()
                        .getStringExtra(INTENT_BUNDLE_KEY_CATEGORY_TYPE_IDS).split(",");
            }
            for (int i = 0; i < mCategoryInfoTemplateList.size(); ++i) {
                String typeId = mCategoryInfoTemplateList.get(i).typeId;
                int j;
                for (j = 0; j < mCategoryInfoTypeIds.length; ++j) {
                    if (!TextUtils.isEmpty(typeId) && typeId.equals(mCategoryInfoTypeIds[j])) {
                        break;
                    }
                }

                mCheckedFlags.add(j < mCategoryInfoTypeIds.length);
            }
        }
    }

    /**
     * The box ends up checked only when every flag is true, and also when there are no flags.
     */
    private void updateSelectAllCheckBoxStatus() {
        mSelectAllCheckBox.setChecked(true);
        for (Boolean selected : mCheckedFlags) {
            if (!selected) {
                mSelectAllCheckBox.setChecked(false);
            }
        }
    }

    public void onOptionItemSelected(int menuItemId) {
        onClickSubmit();
    }

    /**
     * Each pick is joined with a trailing comma, and the last character is then cut off. For
     * example, flags [true,false,true] over names X, Y, Z give "X,Z". With nothing checked, both
     * extras are "".
     */
    private void onClickSubmit() {
        Intent intent = getIntent();

        StringBuilder categoryNames = new StringBuilder();
        StringBuilder categoryTypeIds = new StringBuilder();
        for (int i = 0; i < mCheckedFlags.size(); ++i) {
            if (mCheckedFlags.get(i)) {
                categoryTypeIds.append(mCategoryInfoTemplateList.get(i).typeId).append(",");
                categoryNames.append(mCategoryInfoTemplateList.get(i).name).append(",");
            }
        }
        if (categoryNames.length() > 0) {
            intent.putExtra(INTENT_BUNDLE_KEY_CATEGORY_NAMES,
                    categoryNames.substring(0, categoryNames.length() - 1));
            intent.putExtra(INTENT_BUNDLE_KEY_CATEGORY_TYPE_IDS,
                    categoryTypeIds.substring(0, categoryTypeIds.length() - 1));
        } else {
            intent.putExtra(INTENT_BUNDLE_KEY_CATEGORY_NAMES, "");
            intent.putExtra(INTENT_BUNDLE_KEY_CATEGORY_TYPE_IDS, "");
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The observer is unregistered only in editable mode, the only mode in which initView
        // registers it.
        if (mEditable) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        super.onDestroy();
    }
}
