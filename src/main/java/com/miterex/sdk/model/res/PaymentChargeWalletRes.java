package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PaymentChargeWalletRes extends MiteRexRes {
    private int walletCoin;
    private int packageCoin;
    private double money;

    /**
     * Constructor to parse and store the Json response of a wallet charge.
     *
     * @param messJson json string returned by API.
     */
    public PaymentChargeWalletRes(String messJson) throws JSONException {
        super(messJson);
        {
            // Fields are read whenever result is an object, with no success check, so a failure
            // body can still fill them.
            if (result != null) {

                if (result.has("walletCoin"))
                    walletCoin = result.getInt("walletCoin");

                if (result.has("packageCoin"))
                    packageCoin = result.getInt("packageCoin");

                // money is a double; the coin counts are integers.
                if (result.has("money"))
                    money = result.getDouble("money");


            }
        }

    }

    public double getMoney() {
        return money;
    }

    public int getPackageCoin() {
        return packageCoin;
    }

    public int getWalletCoin() {
        return walletCoin;
    }
}
