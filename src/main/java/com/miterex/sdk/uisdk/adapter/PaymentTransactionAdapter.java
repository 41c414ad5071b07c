/*
 * Shows payment transactions as rows with an icon, a state label, a date and an amount. A tag-held
 * holder avoids repeated view lookups on recycled rows. Every row is drawn in the outgoing style,
 * whatever the transaction contains.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.model.entity.payment.PaymentTransaction;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.List;

public class PaymentTransactionAdapter extends ArrayAdapter<PaymentTransaction> {

    private LayoutInflater inflater;

    public PaymentTransactionAdapter(Context context, List<PaymentTransaction> transactions) {
        super(context, 0, transactions);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentTransactionViewHolder holder;
        if (convertView == null) {
            // This row layout is shared with TransactionAdapter, so the ids looked up below must
            // exist in that layout.
            convertView = inflater.inflate(R.layout.adapter_payment_transaction, parent, false);
            holder = new PaymentTransactionViewHolder();
            holder.iconView = convertView.findViewById(R.id.transactionIcon);
            holder.stateView = convertView.findViewById(R.id.state);
            holder.dateView = convertView.findViewById(R.id.date);
            holder.moneyView = convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (PaymentTransactionViewHolder) convertView.getTag();
        }

        PaymentTransaction transaction = getItem(position);

        // The icon and label are fixed to the outgoing style for every position; only the date and
        // amount vary per transaction.
        holder.iconView.setBackgroundResource(R.drawable.ic_out);
        holder.stateView.setMyanmarText("Out");
        holder.dateView.setMyanmarText(transaction.date);
        holder.moneyView.setMyanmarText(transaction.amount);

        return convertView;
    }

    /**
     * Holds the row's child views so that getView skips findViewById when the list hands back a
     * recycled row.
     */
    static class PaymentTransactionViewHolder {
        public ImageView iconView;
        public MMTextView stateView;
        public MMTextView dateView;
        public MMTextView moneyView;
    }
}
