/*
 * Builds the payment.chargeWallet query. packageType chooses whether a game package id or a wallet
 * coin amount is sent, and a server id is added only when present. The signature covers only
 * packageType from the request's own fields, so token, package id, coin count and server id are
 * sent unsigned.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChargeWalletRequest extends ApiRequest {

	private String token;
	private String serverId;
	private String packageType;
	private String packageId;
	private int walletCoin;

	public ChargeWalletRequest(String token, String serverId, String packageType, String packageId, int walletCoin) {
		super("payment", "chargeWallet");
		this.token = token;
		this.serverId = serverId;
		this.packageType = packageType;
		this.packageId = packageId;
		this.walletCoin = walletCoin;
	}

	/**
	 * A null or empty serverId leaves the parameter out entirely instead of sending "serverId=".
	 */
	private String buildServerIdParam() throws UnsupportedEncodingException {
		if (serverId == null || serverId.contentEquals("")) {
			return "";
		} else {
			return String.format("&serverId=%s", URLEncoder.encode(serverId, "UTF-8"));
		}
	}

	private String buildTypeParam() throws UnsupportedEncodingException {
		// packageType must be non-null. "game_package" sends packageId. Any other type sends
		// walletCoin instead, e.g. type "coin" with 500 gives "&type=coin&walletCoin=500".
		if (packageType.contentEquals("game_package")) {
			return String.format("&type=%s&packageId=%s",
					URLEncoder.encode(packageType, "UTF-8"),
					URLEncoder.encode(packageId, "UTF-8"));
		} else {
			return String.format("&type=%s&walletCoin=%s",
					URLEncoder.encode(packageType, "UTF-8"),
					URLEncoder.encode(String.valueOf(walletCoin), "UTF-8"));
		}
	}

	@Override
	protected String buildAuthCode() {
		return md5(type + "_" + method +
				"_" + MiteRexSDKConfig.SECRET_KEY +
				"_" + MiteRexSDKConfig.APP_ID +
				"_" + packageType);
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {

		// Parameter order is the fixed fields, then the type parameters, then serverId, then the
		// log parameters.
		return String.format("do=%s&authCode=%s&appId=%s&token=%s%s%s%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(buildAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				URLEncoder.encode(token, "UTF-8"),
				buildTypeParam(),
				buildServerIdParam(),
				buildLogParams());
	}

	@Override
	public String toString() {
		// Plain, unencoded listing of every field, whatever the package type. It uses the
		// configured domain directly instead of getDomain.
		return MiteRexSDKConfig.MITEREX_DOMAIN +
				"?do=" + type + "." + method +
				"&authCode=" + buildAuthCode() +
				"&appId=" + MiteRexSDKConfig.APP_ID +
				"&token=" + token +
				"&serverId=" + serverId +
				"&type=" + packageType +
				"&packageId=" + packageId +
				"&walletCoin=" + walletCoin;
	}
}
