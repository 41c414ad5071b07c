/*
 * Reads the coin balances, charged amount and package price returned after charging a phone bill.
 * Fields are set only on success and only for keys that are present, so anything else leaves zero.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class ChargePhoneBillRes extends MiteRexRes {

    private int walletCoin;
    private int gameCoin;
    private int amount;
    private int packagePrice;

    /**
     * A present but non-numeric value makes getInt throw JSONException out of the constructor.
     */
    public ChargePhoneBillRes(String messJson) throws JSONException {
        super(messJson);
        if (isSuccess()) {
            if (result.has("walletCoin"))
                walletCoin = result.getInt("walletCoin");

            if (result.has("gameCoin"))
                gameCoin = result.getInt("gameCoin");

            if (result.has("amount"))
                amount = result.getInt("amount");

            if (result.has("packagePrice"))
                packagePrice = result.getInt("packagePrice");

        }

    }

    public int getAmount() {
        return amount;
    }

    public int getGameCoin() {
        return gameCoin;
    }

    public int getPackagePrice() {
        return packagePrice;
    }

    public int getWalletCoin() {
        return walletCoin;
    }
}
