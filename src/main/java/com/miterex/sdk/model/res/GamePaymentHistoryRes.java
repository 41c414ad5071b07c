/*
 * Turns one page of payment history into PaymentTransaction objects and records the next page
 * number for paging. The list starts empty and only grows on success when data is an array, so the
 * getter never returns null.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.entity.payment.PaymentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePaymentHistoryRes extends MiteRexRes {
    private int nextPage;
    /**
     * The getter returns this same list object, so callers see and can change it.
     */
    private List<PaymentTransaction> paymentTransactionList = new ArrayList<>();


    public GamePaymentHistoryRes(String messJson) throws JSONException {
        super(messJson);


        if (isSuccess()) {
            if (result.has("nextPage"))
                nextPage = result.getInt("nextPage");

            if (result.has("data") && (result.get("data") instanceof JSONArray)) {
                JSONArray jsonArray = result.getJSONArray("data");
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    // Every array element must be a JSON object; any other element makes
                    // getJSONObject throw and abandons the whole parse.
                    JSONObject obj = jsonArray.getJSONObject(i);
                    PaymentTransaction paymentTransaction = new PaymentTransaction();
                    // optString returns an empty string for a missing key, so absent fields become
                    // empty rather than null.
                    paymentTransaction.result = obj.optString("result");
                    paymentTransaction.sourceValue = obj.optString("sourceValue");
                    paymentTransaction.transactionId = obj.optString("transactionId");
                    paymentTransaction.source = obj.optString("source");
                    paymentTransaction.sourceName = obj.optString("sourceName");
                    paymentTransaction.totalCoin = obj.optString("totalCoin");
                    paymentTransaction.coin = obj.optString("coin");
                    // amount is not read from the item; it repeats coin, so for coin "50" both
                    // fields hold "50".
                    paymentTransaction.amount = paymentTransaction.coin;
                    paymentTransaction.userName = obj.optString("userName");
                    paymentTransaction.type = obj.optString("type");
                    paymentTransaction.date = obj.optString("date");
                    paymentTransaction.paymentType = obj.optString("paymentType");
                    paymentTransactionList.add(paymentTransaction);
                }
            }
        }

    }

    public int getNextPage() {
        return nextPage;
    }

    public List<PaymentTransaction> getPaymentTransactionList() {
        return paymentTransactionList;
    }
}
