/*
 * Reads the remaining wallet coin count from a successful response.
 */
package com.miterex.sdk.model.res;

import java.io.Serializable;

import org.json.JSONException;

public class PaymentWalletRemainCoinRes extends MiteRexRes implements Serializable{


	public PaymentWalletRemainCoinRes(String messJson) throws JSONException {
		super(messJson);
		if (isSuccess()) {
			// walletCoin is required on success; without it getInt throws JSONException.
			walletCoin = result.getInt("walletCoin");
		}
	}

	private int walletCoin;
	
	public int getWalletCoin() {
		return walletCoin;
	}
	
	

}
