/*
 * Builds the payment.card query for paying with a card PIN. The private type field hides the
 * inherited one, so super.type ("payment") forms the call name while the plain type field holds
 * the payment kind. The card PIN and payment kind are signed. getQuery then appends packageId only
 * when the kind is "game_package" and serverId only when it is non-empty, followed by the log
 * parameters.
 */
package com.miterex.sdk.model.request;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayWithCardRequest extends ApiRequest {

    private String apiType;
    private String token;
    private String cardPin;
    /**
     * This field hides ApiRequest.type. Inside this class a bare "type" means this field, and the
     * call group must be written as super.type.
     */
    private String type;
    private String packageId;
    private String serverId;

    public PayWithCardRequest(String token, String cardPin, String type, String serverId, String packageId, String apiType) {
        super("payment", "card");
        this.token = token;
        this.cardPin = cardPin;
        this.type = type;
        this.serverId = serverId;
        this.packageId = packageId;
        this.apiType = apiType;
    }

    /**
     * Returns "" for a null or empty server id, otherwise an encoded fragment; for example, "s1"
     * gives "&serverId=s1".
     */
    private String getServerIdParam() throws UnsupportedEncodingException {
        if(serverId == null || serverId.contentEquals("")) return "";
        return String.format("&serverId=%s", URLEncoder.encode(serverId, "UTF-8"));
    }

    /**
     * type must be non-null because contentEquals is called on it. For "game_package", packageId
     * must also be non-null; for any other kind, packageId is not sent.
     */
    private String getTypeParam() throws UnsupportedEncodingException {
        if(type.contentEquals("game_package")) {
            return String.format("&type=%s&packageId=%s", URLEncoder.encode(type, "UTF-8"), URLEncoder.encode(packageId, "UTF-8"));
        } else {
            return String.format("&type=%s", URLEncoder.encode(type, "UTF-8"));
        }
    }

    @Override
    protected String buildAuthCode() {
        // For example, a PIN "p" with kind "game_package" gives "payment_card_" + key + "_" +
        // appId + "_p_game_package". Token, apiType, server and package are not signed.
        String access = super.type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + cardPin + "_" + type;
        return md5(access);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // The last three %s slots take getTypeParam, getServerIdParam and buildLogParams. The
        // first two already begin with "&", so no separator is written for them here.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&apiType=%s&cardPin=%s%s%s%s",
                URLEncoder.encode(super.type + "." + method, "UTF-8"),
                URLEncoder.encode(buildAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode(apiType, "UTF-8"),
                URLEncoder.encode(cardPin, "UTF-8"),
                getTypeParam(),
                getServerIdParam(),
                buildLogParams()
        );
    }

    @Override
    public String toString() {
        return (
                MiteRexSDKConfig.MITEREX_DOMAIN
                        + "?do=" + super.type + "." + method
                        + "&authCode=" + buildAuthCode()
                        + "&appId=" + MiteRexSDKConfig.APP_ID
                        + "&token=" + token
                        + "&token=" + token
                        + "&cardPin=" + apiType
                        + "&type=" + type
                        + "&serverId=" + serverId
                        + "&packageId=" + packageId
        );
    }
}
