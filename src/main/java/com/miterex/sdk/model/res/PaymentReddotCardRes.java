/*
 * Reads wallet, game and total wallet coin counts from a card payment response whenever a result
 * object exists, even when the return code is not success.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PaymentReddotCardRes extends MiteRexRes {
	private int walletCoin;
	private int gameCoin;
	private int totalWalletCoin = 0;

	public PaymentReddotCardRes(String messJson) throws JSONException {
		super(messJson);
		if (result != null) {
			if (result.has("walletCoin"))
				walletCoin = result.getInt("walletCoin");

			if (result.has("gameCoin"))
				gameCoin = result.getInt("gameCoin");

			// Absent keys leave the counts at zero.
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
