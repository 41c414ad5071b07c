/*
 * Reads wallet and game coin balances and a money amount from a successful card top-up response.
 * On failure, or for any absent key, the numbers stay at zero.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class CardRes extends MiteRexRes {
    private int walletCoin;
    private int gameCoin;
    private int totalWalletCoin;
    private double money;

    /**
     * Each key is read only when present; getInt or getDouble throws JSONException if a present
     * value is not numeric.
     */
    public CardRes(String messJson) throws JSONException {
        super(messJson);
        if (isSuccess()) {
            if (result.has("walletCoin"))
                walletCoin = result.getInt("walletCoin");

            if (result.has("gameCoin"))
                gameCoin = result.getInt("gameCoin");

            if (result.has("totalWalletCoin"))
                totalWalletCoin = result.getInt("totalWalletCoin");

            if(result.has("money"))
                money = result.getDouble("money");
        }

    }

    public int getGameCoin() {
        return gameCoin;
    }

    public double getMoney() {
        return money;
    }

    public int getTotalWalletCoin() {
        return totalWalletCoin;
    }

    public int getWalletCoin() {
        return walletCoin;
    }

    /**
     * Setters replace the parsed coin values; money has no setter.
     */
    public void setGameCoin(int gameCoin) {
        this.gameCoin = gameCoin;
    }

    public void setTotalWalletCoin(int totalWalletCoin) {
        this.totalWalletCoin = totalWalletCoin;
    }

    public void setWalletCoin(int walletCoin) {
        this.walletCoin = walletCoin;
    }
}
