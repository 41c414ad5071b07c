/*
 * Reads wallet, game and total wallet coin counts from a card payment response, defaulting each to
 * zero.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PaymentMectelCardRes extends MiteRexRes {
    private int walletCoin;
    private int gameCoin = 0;
    private int totalWalletCoin = 0;

    public PaymentMectelCardRes(String messJson) throws JSONException {
        super(messJson);
        // Parsing depends only on a result object being present, not on the success code, so a
        // failed reply carrying these keys still fills them.
        if (result != null) {
            if (result.has("walletCoin"))
                walletCoin = result.getInt("walletCoin");

            if (result.has("gameCoin"))
                gameCoin = result.getInt("gameCoin");

            if (result.has("totalWalletCoin"))
                totalWalletCoin = result.getInt("totalWalletCoin");

        }
    }

    public int getGameCoin() {
        return gameCoin;
    }

    public int getTotalWalletCoin() {
        return totalWalletCoin;
    }

    public int getWalletCoin() {
        return walletCoin;
    }


}
