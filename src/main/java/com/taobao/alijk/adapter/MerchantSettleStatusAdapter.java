/*
 * Fills account rows through AbsBaseAdapter's ViewHolder, binding the image URL, a certification
 * hint, a masked account name and a description. The certification hint is shown only when the
 * account is not certified. The account text is hidden entirely when empty and otherwise passed
 * through maskAccount.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.AccountInfoOutData;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.List;

public class MerchantSettleStatusAdapter extends AbsBaseAdapter<AccountInfoOutData> {

    public MerchantSettleStatusAdapter(Context context, List<AccountInfoOutData> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Obtains the row holder for the recycled view or the given layout; child views are then
        // fetched from it by id.
        AbsBaseAdapter.ViewHolder holder = AbsBaseAdapter.ViewHolder.getInstance(context, convertView, viewGroup, R.layout.alijk_b2b_settle_checkout_merchants_list_item_layout);

        JKUrlImageView imageView = holder.getView(R.id.alijk_b2b_settle_checkout_merchants_imageview);
        TextView certifyTextView = holder.getView(R.id.alijk_b2b_settle_checkout_merchants_certify_textview);
        TextView nicknameTextView = holder.getView(R.id.alijk_b2b_settle_checkout_merchants_nickname_textview);
        TextView describeTextView = holder.getView(R.id.alijk_b2b_settle_checkout_merchants_describe_textview);

        AccountInfoOutData item = getItem(position);
        // For a null item the views keep whatever they held before, which for a recycled row is
        // the previous row's content.
        if (item != null) {

            imageView.setImageUrl(item.imageUrl);

            // The hint is visible only when alipayCertify is false.
            if(item.alipayCertify) {
                certifyTextView.setVisibility(View.GONE);
            }else {
                certifyTextView.setVisibility(View.VISIBLE);
            }

            if(!TextUtils.isEmpty(item.alipayAccount)) {
                nicknameTextView.setText(maskAccount(item.alipayAccount));
                nicknameTextView.setVisibility(View.VISIBLE);
            }else {
                nicknameTextView.setVisibility(View.GONE);
            }

            describeTextView.setText(item.describe);
        }

        return holder.getView();
    }

    /**
     * Keeps the first three and last three characters with "**" between them. For example,
     * "abc456xyz" (length 9) gives "abc**xyz". Null, empty and strings shorter than 6 characters
     * are returned unchanged.
     */
    private String maskAccount(String content) {

        if (!TextUtils.isEmpty(content)) {
            int length = content.length();

            if (length >= 6) {
                String startStr = content.substring(0, 3);
                String endStr = content.substring(length - 3, length);
                return startStr + "**" + endStr;
            }
        }
        return content;
    }
}
