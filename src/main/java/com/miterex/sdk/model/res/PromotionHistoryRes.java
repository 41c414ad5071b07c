/*
 * Collects promotion history records from a successful response whose result holds a "data" array,
 * along with the nextPage value for paging. Records keep array order, and any element lacking
 * promotionName or date is skipped; otherwise the list stays empty and nextPage stays 0.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.promotion.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response data promotion history
 *
 */
public class PromotionHistoryRes extends MiteRexRes {

    /** The nextPage. */
    private int nextPage;

    /** The promotionHistoryList. */
    private List<HistoryRecord> promotionHistoryList = new ArrayList<HistoryRecord>();

    /**
     * Class store promotion history data.
     *
     * @param resString data response from server
     * @throws JSONException exception for JSONObject
     */
    public PromotionHistoryRes(String resString) throws JSONException {
        super(resString);
        // Success alone is not enough: if result has no "data" array, nextPage is not read either
        // and stays 0.
        if (isSuccess() && result.has("data") && result.get("data") instanceof JSONArray) {
            if (result.has("nextPage")) {
                nextPage = result.getInt("nextPage");
            }
            JSONArray recordArray = result.getJSONArray("data");
            int recordCount = recordArray.length();
            for (int i = 0; i < recordCount; i++) {
                JSONObject jsonObj = recordArray.getJSONObject(i);
                // Example: three elements where one lacks date yield a list of two records.
                if (jsonObj.has("promotionName") && jsonObj.has("date")) {
                    HistoryRecord historyRecord = new HistoryRecord();
                    historyRecord.date = jsonObj.getString("date");
                    historyRecord.promotionName = jsonObj.getString("promotionName");
                    promotionHistoryList.add(historyRecord);
                }
            }

        }
    }

	/**
	 * Gets the nextPage.
	 * 
	 * @return the nextPage
	 */
    public int getNextPage() {
        // 0 when the key was absent or the response was rejected.
        return nextPage;
    }

    /**
     * Getter.
     *
     * @return the promotionHistoryList
     */
    public List<HistoryRecord> getPromotionHistoryList(){
        return promotionHistoryList;
    }
}
