/*
 * Shows payment transactions as rows marked in or out by their type. It uses the same row layout
 * as PaymentTransactionAdapter and the same holder pattern for recycled views.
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

public class TransactionAdapter extends ArrayAdapter<PaymentTransaction> {

    private LayoutInflater inflater;

    public TransactionAdapter(Context context, List<PaymentTransaction> transactions) {
        super(context, 0, transactions);
        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_payment_transaction, parent, false);
            holder = new TransactionViewHolder();
            holder.iconView = convertView.findViewById(R.id.transactionIcon);
            holder.stateView = convertView.findViewById(R.id.state);
            holder.dateView = convertView.findViewById(R.id.date);
            holder.moneyView = convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (TransactionViewHolder) convertView.getTag();
        }

        PaymentTransaction transaction = getItem(position);
        // The type must be non-null because equals is called on it. Matching is exact and
        // case-sensitive: increase gives In with ic_in, and decrease gives Out with ic_out.
        if (transaction.type.equals("increase")) {
            holder.stateView.setMyanmarText("In");
            holder.iconView.setBackgroundResource(R.drawable.ic_in);
        } else if (transaction.type.equals("decrease")) {
            holder.stateView.setMyanmarText("Out");
            holder.iconView.setBackgroundResource(R.drawable.ic_out);
        }

        // The date and amount are set for every type, matched or not.
        holder.dateView.setMyanmarText(transaction.date);
        holder.moneyView.setMyanmarText(transaction.amount);

        return convertView;
    }



    static class TransactionViewHolder {
        public ImageView iconView;
        public MMTextView stateView;
        public MMTextView dateView;
        public MMTextView moneyView;
    }
}
