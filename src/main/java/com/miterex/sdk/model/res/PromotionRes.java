/*
 * Parses a successful promotion list response into PromotionListItem objects, one per element of
 * the top-level "result" array. One handler, taken from the first "promotionCondition" entry, is
 * copied into every item, and an item's content gets the description text when description is an
 * object. The raw array is kept too; an unsuccessful response leaves the list empty and the
 * handler and array null.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.promotion.CodeList;
import com.miterex.sdk.model.promotion.PromotionListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response data promotion.
 *
 */
public class PromotionRes extends MiteRexRes {

    /** The promotionListItemList. */
    private List<PromotionListItem> promotionListItemList = new ArrayList<PromotionListItem>();

    /** the handler. */
    private String handler;

    /** The listPromotion. */
    private JSONArray listPromotion;

    /**
     * Class store promotion data.
     *
     * @param resString data response from server
     * @throws JSONException exception for JSONObject
     */
    public PromotionRes(String resString) throws JSONException {
        super(resString);
        if (isSuccess()) {
            JSONObject object = new JSONObject(resString);
            if (object.has("promotionCondition") && object.get("promotionCondition") instanceof JSONArray) {
                // Only the first condition is consulted; when promotionCondition is absent or not
                // an array, handler stays null and every item gets null.
                handler = object.getJSONArray("promotionCondition").getJSONObject(0).getString("handler");
            }
            // Unlike the condition, "result" is required; getJSONArray throws JSONException if it
            // is missing or not an array.
            listPromotion = object.getJSONArray("result");
            int size = listPromotion.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = listPromotion.getJSONObject(i);
                PromotionListItem listItem = new PromotionListItem();
                listItem.id = jsonObj.optString("id");
                listItem.name = jsonObj.optString("name");
                listItem.image = jsonObj.optString("image");
                // The integer "last" key is required and becomes the item type, while id, name and
                // image fall back to empty strings via optString.
                listItem.type = jsonObj.getInt("last");
                listItem.handler = handler;
                // content is set only when description is an object, and "text" is then required.
                if (jsonObj.has("description") && jsonObj.get("description") instanceof JSONObject) {
                    JSONObject descriptionObj = jsonObj.getJSONObject("description");
                    CodeList codeList = new CodeList();
                    codeList.description = descriptionObj.getString("text");
                    listItem.content = codeList;
                }
                promotionListItemList.add(listItem);
            }
        }
    }

    /**
     * @return the promotionListItemList
     */
    public List<PromotionListItem> getPromotionListItemList() {
        return promotionListItemList;
    }

    /**
     * Gets the handler.
     *
     * @return the handler
     */
    public String getHandler() {
        return handler;
    }
}
