/*
 * Displays promotion history records as rows with an incoming icon, the record date and the
 * promotion name. Row views are reused through a holder kept in each view's tag. Every row uses
 * the same icon, whatever the record holds.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.model.promotion.HistoryRecord;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.List;

public class PromotionHistoryListAdapter extends ArrayAdapter<HistoryRecord> {

    private LayoutInflater inflater;

    public PromotionHistoryListAdapter(Context context, List<HistoryRecord> records) {
        super(context, 0, records);

        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromotionHistoryViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the layout params from the XML
            // apply while the list adds the row itself.
            convertView = inflater.inflate(R.layout.adapter_promotion_history, parent, false);
            holder = new PromotionHistoryViewHolder();
            holder.iconView = convertView.findViewById(R.id.transactionIcon);
            holder.dateView = convertView.findViewById(R.id.date);
            holder.promotionNameView = convertView.findViewById(R.id.promotionName);
            // The tag is what lets the else branch recover these child views when the list passes
            // back a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (PromotionHistoryViewHolder) convertView.getTag();
        }

        HistoryRecord record = getItem(position);


        // The icon is fixed, so only the date and the name differ between rows.
        holder.iconView.setBackgroundResource(R.drawable.ic_in);
        holder.dateView.setMyanmarText(record.date);
        // The view named for the promotion name shows the record's promotionName field.
        holder.promotionNameView.setMyanmarText(record.promotionName);

        return convertView;
    }

    static class PromotionHistoryViewHolder {
        public MMTextView promotionNameView;
        public ImageView iconView;
        public MMTextView dateView;
    }
}
