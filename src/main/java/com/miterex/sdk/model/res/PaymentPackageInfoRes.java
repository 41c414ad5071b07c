/*
 * Reads a payment package's id, name, price, required wallet coins and description from a
 * successful response.
 */
package com.miterex.sdk.model.res;

import java.io.Serializable;

import org.json.JSONException;

public class PaymentPackageInfoRes extends MiteRexRes implements Serializable {

	public PaymentPackageInfoRes(String messJson) throws JSONException {
		super(messJson);
		if (isSuccess()) {

			if (result.has("id"))
				packageId = result.getString("id");

			if (result.has("name"))
				packageName = result.getString("name");

			if (result.has("price"))
				packagePrice = result.getInt("price");

			if (result.has("requireWalletCoin"))
				walletCoin = result.getInt("requireWalletCoin");

			if (result.has("description"))
				descriptTion = result.getString("description");

		}
	}

	/**
	 * Although declared after the constructor, these initializers run right after super returns
	 * and before the constructor body. Parsed values are therefore not overwritten, and absent
	 * keys keep the empty or zero defaults.
	 */
	String packageId = "";
	String packageName = "";
	int packagePrice = 0;
	int walletCoin = 0;
	String descriptTion = "";

	public String getDescriptTion() {
		return descriptTion;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPackagePrice() {
		return packagePrice;
	}

	public int getWalletCoin() {
		return walletCoin;
	}



}
