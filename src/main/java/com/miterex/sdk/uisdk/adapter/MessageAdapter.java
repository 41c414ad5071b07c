/*
 * Renders notices as list rows. Recycled rows are reused through a holder stored in the view tag.
 * Each row's title, HTML content and unread marker are filled from the notice at that position.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miterex.sdk.R;
import com.miterex.sdk.model.message.Notice;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<Notice> {

    private LayoutInflater inflater;

    public MessageAdapter(Context context, List<Notice> messages) {
        super(context, 0, messages);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;

        // Child views are looked up only when a row is first inflated. A recycled row already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_message, parent, false);
            holder = new MessageViewHolder();
            holder.titleView = convertView.findViewById(R.id.messageTitle);
            holder.contentView = convertView.findViewById(R.id.messageContent);
            holder.dateView = convertView.findViewById(R.id.messageDate);
            holder.readDotView = convertView.findViewById(R.id.readDot);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        Notice notice = getItem(position);

        holder.titleView.setMyanmarText(notice.title);

        // The content must be non-null because trim is called on it. Surrounding whitespace is
        // removed before the HTML rendering.
        holder.contentView.setMyanmarTextAsHtmlContent(notice.content.trim());

        // A read flag of 1 hides the dot, and any other value, including 0, shows it. Both
        // branches set visibility because a recycled row may still carry the other state.
        if (notice.read == 1) {
            holder.readDotView.setVisibility(View.GONE);
        } else {
            holder.readDotView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class MessageViewHolder {
        public MMTextView titleView;
        public MMTextView contentView;
        public MMTextView dateView;
        public View readDotView;
    }
}
