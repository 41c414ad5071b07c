/*
 * Builds a list of id-and-name tags from the top-level "result" array of a successful response,
 * parsing the raw string again to reach that array. Elements missing either key are skipped, and a
 * response that fails or has no result array leaves the list empty.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.promotion.NamedRef;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response data promotion history tag
 *
 */
public class PromotionHistoryTagRes extends MiteRexRes {

    /** The promotionHistoryTagList. */
    private List<NamedRef> promotionHistoryTagList = new ArrayList<NamedRef>();

    /**
     * Class store promotion history tag data.
     *
     * @param resString data response from server
     * @throws JSONException exception for JSONObject
     */
    public PromotionHistoryTagRes(String resString) throws JSONException {
        super(resString);
        if (isSuccess()) {
            JSONObject object = new JSONObject(resString);

            // Checking the type first means a non-array result yields no tags rather than an
            // exception.
            if (object.has("result") && object.get("result") instanceof JSONArray) {
                JSONArray tagArray = object.getJSONArray("result");
                int tagCount = tagArray.length();
                for (int i = 0; i < tagCount; i++) {
                    // Each element must still be a JSON object, or getJSONObject throws.
                    JSONObject jsonObj = tagArray.getJSONObject(i);
                    if (jsonObj.has("id") && jsonObj.has("name")) {
                        NamedRef namedRef = new NamedRef();
                        namedRef.id = jsonObj.getString("id");
                        namedRef.name = jsonObj.getString("name");
                        promotionHistoryTagList.add(namedRef);
                    }
                }
            }
        }
    }

    /**
     * Getter.
     *
     * @return the promotionHistoryTagList
     */
    public List<NamedRef> getPromotionHistoryTagList(){
        // Returns the list field itself rather than a copy.
        return promotionHistoryTagList;
    }
}
