/*
 * Shows a checkable list of categories. Each row takes its name from the template list and its
 * check state from the flags list at the same index. Tapping a row flips that flag and redraws,
 * but only after setEditable(true). The constructor keeps the caller's own flags list, so every
 * toggle lands in the list object the caller passed in.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.CategoryInfoTemplate;

import java.util.List;

public class MerchantSettleSelectScopeAdapter extends BaseAdapter {
    private Context mContext;
    private List<CategoryInfoTemplate> mCategoryInfoTemplateList;
    /**
     * One flag per category, in the same order as mCategoryInfoTemplateList. It must be at least
     * as long as that list, or get(position) in getView throws.
     */
    private List<Boolean> mCheckedFlags;
    /**
     * Starts false, so taps do nothing until setEditable(true) is called.
     */
    private boolean mEditable;

    public MerchantSettleSelectScopeAdapter(Context context,List<CategoryInfoTemplate> itemTemplateList,List<Boolean> checkedFlags){
        mContext=context;
        mCategoryInfoTemplateList = itemTemplateList;
        mCheckedFlags=checkedFlags;
    }

    @Override
    public int getCount() {
        return mCategoryInfoTemplateList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCategoryInfoTemplateList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder=null;
        // A row is inflated only when no recycled view is given. Its three child views are cached
        // in a tag so that reused rows skip findViewById.
        if(convertView == null){
            LayoutInflater inflater=LayoutInflater.from(mContext);
            convertView=inflater.inflate(R.layout.alijk_b2b_settle_activity_select_scope_list_item, null);
            holder=new ViewHolder();
            holder.check=convertView.findViewById(R.id.alijk_b2b_settle_check_item_check_box);
            holder.name=convertView.findViewById(R.id.alijk_b2b_settle_check_item_name);
            holder.layout=convertView.findViewById(R.id.alijk_b2b_settle_check_item_layout);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        // Recycled rows still show the state of their previous position, so the check box is set
        // from the flags on every bind.
        holder.check.setChecked(mCheckedFlags.get(position));
        holder.name.setText(mCategoryInfoTemplateList.get(position).name);

        // The anonymous listener can only capture a final local, hence this copy of holder.
        final ViewHolder finalHolder = holder;
        // A fresh listener is set on every bind, so it always writes to this row's current
        // position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mEditable) {
                    boolean isChecked = finalHolder.check.isChecked();
                    finalHolder.check.setChecked(!isChecked);
                    // The flag is written as well as the box, so the next bind, which reads the
                    // flags, keeps the new state.
                    mCheckedFlags.set(position, !isChecked);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    class ViewHolder{
        CheckBox check;
        TextView name;
        RelativeLayout layout;
    }

    public void setEditable(boolean editable){
        mEditable=editable;
    }
}
