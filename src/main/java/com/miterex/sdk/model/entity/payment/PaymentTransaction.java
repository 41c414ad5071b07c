package com.miterex.sdk.model.entity.payment;

/**
 * One entry of payment.history's data array; amount is what the history rows show.
 */
public class PaymentTransaction {
    public String result;
    public String sourceValue;
    public String transactionId;
    public String source;
    public String sourceName;
    public String totalCoin;
    public String coin;
    public String userName;
    public String type;
    public String date;
    public String paymentType;
    public String amount;
}
