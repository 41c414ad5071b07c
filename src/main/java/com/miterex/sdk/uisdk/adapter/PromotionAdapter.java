/*
 * Lists promotions as banner rows. Each banner image is loaded asynchronously through one loader
 * created per adapter. Entries without content show only the banner. Entries with content also
 * show a name and a description, with blank text when either is null or empty. Visibility is reset
 * in both branches so recycled rows do not keep the previous entry's state.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.image.AsyncImageLoader;
import com.miterex.sdk.model.promotion.PromotionEntry;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.MiscUtils;

import java.util.List;

public class PromotionAdapter extends ArrayAdapter<PromotionEntry> {

    private LayoutInflater inflater;

    private AsyncImageLoader imageLoader;

    public PromotionAdapter(Context context, List<PromotionEntry> promotions) {
        super(context, 0, promotions);

        inflater = LayoutInflater.from(context);

        // This one loader serves every row of this adapter.
        imageLoader = new AsyncImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromotionViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_promotion, parent, false);
            holder = new PromotionViewHolder();
            holder.bannerView = convertView.findViewById(R.id.bannerPromotion);
            holder.nameView = convertView.findViewById(R.id.promotionName);
            holder.descriptionView = convertView.findViewById(R.id.promotionDes);

            holder.infoLayout = convertView.findViewById(R.id.promotionInfo);
            convertView.setTag(holder);

        } else {
            holder = (PromotionViewHolder) convertView.getTag();
        }

        PromotionEntry promotionEntry = getItem(position);

        // A null content hides the name, the description and the info block. A name alone is not
        // enough to show them.
        if(promotionEntry.content==null){
            holder.nameView.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            // The text is cleared rather than skipped so that a recycled row never shows the
            // previous entry's name.
            if (!MiscUtils.isNullOrEmpty(promotionEntry.name)) {
                holder.nameView.setText(promotionEntry.name);
            } else {
                holder.nameView.setText("");
            }
            if (!MiscUtils.isNullOrEmpty(promotionEntry.content.description)) {
                holder.descriptionView.setText(promotionEntry.content.description);
            } else {
                holder.descriptionView.setText("");
            }
        }
        // The corner radius is set on the shared loader before each display call, so it applies to
        // every banner.
        imageLoader.setRoundCorner(5);

        // This runs for every entry, with or without content, so the banner is the one part of a
        // row that is always shown.
        imageLoader.display(promotionEntry.image,holder.bannerView);

        return convertView;
    }

    static class PromotionViewHolder {
        public ImageView bannerView;
        public MMTextView nameView;
        public MMTextView descriptionView;
        public LinearLayout infoLayout;
    }
}
