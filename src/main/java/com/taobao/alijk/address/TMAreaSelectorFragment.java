package com.taobao.alijk.address;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.adapter.AbsBaseAdapter;
import com.taobao.alijk.b2b.settle.R;
import com.tmall.wireless.address.bean.District;
import com.tmall.wireless.address.bean.Division;
import com.tmall.wireless.address.core.AddressEditPresenter;

import java.util.ArrayList;
import java.util.List;

import static com.taobao.alijk.utils.DensityUtil.dp;

/**
 * Area selector at the bottom of the screen: a list of provinces, then the chosen province's
 * cities, then the chosen city's districts. Picking a division without subdivisions ends the
 * choice: the presenter stores it, the listener gets the District (area null where the city has no
 * districts) and the dialog closes. A tab row shows the divisions chosen so far; tapping one lists
 * that level again. Each time it opens it starts from the division the presenter's editing address
 * names.
 * <p>
 * The views are built in code: the title is android.R.id.title, the tab row android.R.id.tabs
 * (one TextView per tab), the list android.R.id.list with one TextView per row; the chosen row is
 * activated and drawn in the selected color.
 */
public class TMAreaSelectorFragment extends DialogFragment {

    public interface OnAreaSelectListener {
        void onAreaSelect(District district);
    }

    private AddressEditPresenter presenter;
    private OnAreaSelectListener onAreaSelectListener;
    private int selectedColor = 0xff2aa7dc;
    private int tabColor = 0xff2aa7dc;
    private int textColor = 0xff333333;

    /** Divisions chosen so far, province first. */
    private final List<Division> chosen = new ArrayList<Division>();
    /** Level the list shows: 0 provinces, 1 the chosen province's cities, 2 the chosen city's districts. */
    private int level;
    private final List<Division> shown = new ArrayList<Division>();

    private LinearLayout tabBar;
    private ListView listView;
    private DivisionAdapter adapter;

    public static TMAreaSelectorFragment newInstance(AddressEditPresenter presenter) {
        TMAreaSelectorFragment fragment = new TMAreaSelectorFragment();
        fragment.presenter = presenter;
        return fragment;
    }

    /**
     * @param selectedColor text color of the chosen row
     * @param tabColor      text color of the tab of the level shown
     * @param textColor     text color of the other rows and tabs
     */
    public void setStyle(int selectedColor, int tabColor, int textColor) {
        this.selectedColor = selectedColor;
        this.tabColor = tabColor;
        this.textColor = textColor;
    }

    /**
     * The address data holds the mainland only, so there are no regions abroad to add.
     */
    public void supportAbroad(boolean support) {
    }

    public void setOnAreaSelectListener(OnAreaSelectListener listener) {
        this.onAreaSelectListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        title.setText(R.string.alijk_area_selector_title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(0, dp(context, 14), 0, dp(context, 14));
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tabBar = new LinearLayout(context);
        tabBar.setId(android.R.id.tabs);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setPadding(dp(context, 8), 0, dp(context, 8), 0);
        root.addView(tabBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        listView = new ListView(context);
        listView.setId(android.R.id.list);
        adapter = new DivisionAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(shown.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 320)));

        startFromEditingAddress();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * With a stored division, its path is chosen: a city with districts lists its districts, a
     * division without subdivisions lists its level with itself marked. Otherwise the provinces.
     */
    private void startFromEditingAddress() {
        chosen.clear();
        int startLevel = 0;
        List<Division> path = presenter.getEditingDivisions();
        if (!path.isEmpty()) {
            chosen.addAll(path);
            Division last = path.get(path.size() - 1);
            startLevel = last.getChildren().isEmpty() ? path.size() - 1 : path.size();
        }
        showLevel(startLevel);
    }

    private void showLevel(int newLevel) {
        level = newLevel;
        shown.clear();
        shown.addAll(level == 0 ? presenter.getProvinces() : chosen.get(level - 1).getChildren());
        adapter.notifyDataSetChanged();
        int markedPosition = 0;
        for (int i = 0; i < shown.size(); i++) {
            if (isMarked(shown.get(i))) {
                markedPosition = i;
            }
        }
        listView.setSelection(markedPosition);
        updateTabs();
    }

    private void pick(Division division) {
        while (chosen.size() > level) {
            chosen.remove(chosen.size() - 1);
        }
        chosen.add(division);
        if (!division.getChildren().isEmpty()) {
            showLevel(level + 1);
            return;
        }
        District district = new District(chosen.get(0),
                chosen.size() > 1 ? chosen.get(1) : null,
                chosen.size() > 2 ? chosen.get(2) : null);
        presenter.selectArea(district);
        if (onAreaSelectListener != null) {
            onAreaSelectListener.onAreaSelect(district);
        }
        dismiss();
    }

    /**
     * One tab per chosen division, plus a "choose" tab while the list asks for a new level.
     */
    private void updateTabs() {
        tabBar.removeAllViews();
        for (int i = 0; i < chosen.size(); i++) {
            addTab(chosen.get(i).divisionName, i);
        }
        if (level == chosen.size()) {
            addTab(getString(R.string.alijk_area_selector_choose), level);
        }
    }

    private void addTab(String text, final int tabLevel) {
        TextView tab = new TextView(getActivity());
        tab.setText(text);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(tabLevel == level ? tabColor : textColor);
        tab.setPadding(dp(getActivity(), 8), dp(getActivity(), 10), dp(getActivity(), 8),
                dp(getActivity(), 10));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabLevel != level) {
                    showLevel(tabLevel);
                }
            }
        });
        tabBar.addView(tab, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private boolean isMarked(Division division) {
        return chosen.size() > level && chosen.get(level).divisionCode != null
                && chosen.get(level).divisionCode.equals(division.divisionCode);
    }

    private class DivisionAdapter extends AbsBaseAdapter<Division> {

        DivisionAdapter(Context context) {
            super(context, shown);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                Context context = parent.getContext();
                row = new TextView(context);
                row.setId(android.R.id.text1);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight(dp(context, 44));
                row.setPadding(dp(context, 16), 0, dp(context, 16), 0);
            }
            Division division = shown.get(position);
            boolean marked = isMarked(division);
            row.setText(division.divisionName);
            row.setTextColor(marked ? selectedColor : textColor);
            row.setActivated(marked);
            return row;
        }
    }
}
