/*
 * Lists referral-code promotions as rows that show each entry's name, caching row views in a
 * tag-held holder. The time view is found and kept but given no text here, so it shows what the
 * layout defines.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miterex.sdk.R;
import com.miterex.sdk.model.promotion.PromotionEntry;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.List;

public class RefCodeAdapter extends ArrayAdapter<PromotionEntry> {

    private LayoutInflater inflater;

    public RefCodeAdapter(Context context, List<PromotionEntry> refCodes) {
        super(context, 0, refCodes);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RefCodeViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_refcode, parent, false);

            holder = new RefCodeViewHolder();
            holder.refCodeDescView = convertView
                    .findViewById(R.id.refCodeDes);
            holder.timeView = convertView
                    .findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (RefCodeViewHolder) convertView.getTag();
        }

        PromotionEntry data = getItem(position);

        // The entry's name is the only per-row data read, so no other field of the entry needs to
        // be present.
        holder.refCodeDescView.setMyanmarText(data.name);

        return convertView;
    }

    static class RefCodeViewHolder {
        public MMTextView refCodeDescView;
        public MMTextView timeView;
    }
}
