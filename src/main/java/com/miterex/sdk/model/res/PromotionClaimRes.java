package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * Response promotion claim
 *
 */
public class PromotionClaimRes extends MiteRexRes {

    /**
     * Class store information of response promotion claim
     *
     * @param resString the string of response promotion claim
     * @throws JSONException is JSONObject exception
     */
    public PromotionClaimRes(String resString) throws JSONException {
        super(resString);
        // Fields are read only from a successful response; on failure description stays null and
        // userStatus stays 0.
        if (isSuccess()) {
            if (result.has("description")) {
                description = result.getString("description");
            }
            // A missing key is not an error: userStatus then reads as 0.
            if (result.has("userStatus")) {
                userStatus = result.getInt("userStatus");
            }
            if (result.has("userStatus")) {
                userStatus = result.getInt("userStatus");
            }

        }
    }

    /** Description. */
    private String description;

    /** UserStatus. */
    private int userStatus;

    /**
     * Getter description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Getter user status.
     *
     * @return the user status
     */
    public int getUserStatus() {
        return userStatus;
    }
}
