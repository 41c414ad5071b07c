package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * Response data condition promotion.
 *
 */
public class PromotionConditionRes extends MiteRexRes {

    /** the description. */
    private String description;
    /** the giftcode. */
    private String giftcode;
    /** the userStatus. */
    private int userStatus;
    /** the promotion status. */
    private int promotionStatus;
    /** the gift type. */
    private String giftType;
    /** the lucky round count. */
    private int luckyRoundCount;
    /** the gift ID. */
    private String giftId;


	/**
	 * Class store promotion data condition.
	 * 
	 * @param resString data response from server
	 * @throws JSONException exception for JSONObject
	 */
    public PromotionConditionRes(String resString) throws JSONException {
        super(resString);
        // Fields are filled only on success; a failed response leaves the strings null and the
        // counters 0.
        if (isSuccess()) {
            // Every key is optional and copied only when present, so a partial result still
            // builds. getInt still throws JSONException if a present value cannot be read as a
            // number.
            if (result.has("description")) {
                description = result.getString("description");
            }
            if (result.has("giftcode")) {
                giftcode = result.getString("giftcode");
            }
            if (result.has("userStatus")) {
                userStatus = result.getInt("userStatus");
            }
            if (result.has("promotionStatus")) {
                promotionStatus = result.getInt("promotionStatus");
            }
            if (result.has("giftType")) {
                giftType = result.getString("giftType");
            }
            if (result.has("luckyRoundCount")) {
                luckyRoundCount = result.getInt("luckyRoundCount");
            }
            if (result.has("giftId")) {
                giftId = result.getString("giftId");
            }

        }
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the giftId
     */
    public String getGiftId() {
        return giftId;
    }

    /**
     * @return the giftType
     */
    public String getGiftType() {
        return giftType;
    }

    /**
     * @return the giftcode
     */
    public String getGiftcode() {
        return giftcode;
    }

    /**
     * @return the luckyRoundCount
     */
    public int getLuckyRoundCount() {
        return luckyRoundCount;
    }

    /**
     * @return the promotionStatus
     */
    public int getPromotionStatus() {
        return promotionStatus;
    }

    /**
     * @return the userStatus
     */
    public int getUserStatus() {
        return userStatus;
    }

}
