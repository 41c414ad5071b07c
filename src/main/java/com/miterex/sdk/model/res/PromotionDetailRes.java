/*
 * Turns a successful promotion-detail response into a list of PromotionEntry objects, one per
 * element of the top-level "result" array, in array order. For each element it copies id, name and
 * image. It then builds a Participation from the first condition, whose Promotion detail is filled
 * from the condition's params, with lucky-round data and prizes attached only for "lucky_round"
 * handlers. A description object becomes a CodeList with text and optional images. The raw array
 * is kept alongside the parsed list; an unsuccessful response leaves an empty list and a null
 * array.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.promotion.CodeList;
import com.miterex.sdk.model.promotion.LuckyRound;
import com.miterex.sdk.model.promotion.Participation;
import com.miterex.sdk.model.promotion.Promotion;
import com.miterex.sdk.model.promotion.PrizeItem;
import com.miterex.sdk.model.promotion.PromotionEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response data promotion
 *
 */
public class PromotionDetailRes extends MiteRexRes {

    /** The promotion list. */
    private List<PromotionEntry> promotionList = new ArrayList<PromotionEntry>();

    /** The promotion list json array. */
    private JSONArray promotionListJsonArr;

    /**
     * Class store promotion data.
     *
     * @param resString data response from server
     * @throws JSONException exception for JSONObject
     */
    public PromotionDetailRes(String resString) throws JSONException {
        super(resString);
        if (isSuccess()) {
            // The whole response is parsed again so the top-level "result" key can be read as an
            // array; getJSONArray throws JSONException if that key is missing or holds anything
            // else, which aborts the constructor.
            JSONObject object = new JSONObject(resString);

            promotionListJsonArr = object.getJSONArray("result");
            int size = promotionListJsonArr.length();
            for (int i = 0; i < size; i++) {

                // Each element must be a JSON object or getJSONObject throws; optString leaves id,
                // name and image as empty strings when their keys are absent.
                JSONObject jsonObj = promotionListJsonArr.getJSONObject(i);
                PromotionEntry promotionEntry = new PromotionEntry();
                promotionEntry.id = jsonObj.optString("id");
                promotionEntry.name = jsonObj.optString("name");
                promotionEntry.image = jsonObj.optString("image");
                // Only the first condition is used; an absent, non-array or empty condition leaves
                // the entry without a condition.
                if (jsonObj
                        .has("condition")
                        && (jsonObj.get("condition") instanceof JSONArray)
                        && jsonObj.getJSONArray("condition").length() > 0) {
                    JSONObject conditionObj = jsonObj
                            .getJSONArray("condition").getJSONObject(0);
                    LuckyRound luckyRound = null;
                    // Lucky-round data is built only for handlers starting with "lucky_round"; for
                    // any other entry luckyRound stays null and the lucky-round steps below are
                    // skipped.
                    if (conditionObj.optString("handler").startsWith("lucky_round")) {
                        luckyRound = new LuckyRound();
                        luckyRound.image = conditionObj.optString("image");
                        luckyRound.status = conditionObj.optInt("status");
                    }
                    Promotion promotion = new Promotion();
                    // Params are read only when they form a JSON object; without them the
                    // Promotion stays empty but is still attached to the Participation below.
                    if (conditionObj.has("params") && (conditionObj.get("params") instanceof JSONObject)) {
                        JSONObject params = conditionObj.getJSONObject("params");
                        if (params != null) {
                            // The count is stored only on a lucky-round entry; for any other
                            // handler the key is ignored.
                            if(params.has("luckyRoundCount") && luckyRound != null){
                                luckyRound.luckyRoundCount = params.optInt("luckyRoundCount");
                            }
                            // Each key is copied only when present, so absent keys leave the
                            // Promotion field at its default; several fields take differently
                            // named keys, e.g. APKLink fills downloadUrl and appIdAndroid fills
                            // packageName.
                            if (params.has("link")) {
                                promotion.link = params.getString("link");
                            }
                            if (params.has("invite_title")) {
                                promotion.inviteTitle = params.getString("invite_title");
                            }
                            if (params.has("invite_message")) {
                                promotion.inviteMessage = params.getString("invite_message");
                            }
                            if (params.has("share_title")) {
                                promotion.shareTitle = params.getString("share_title");
                            }
                            if (params.has("APKLink")) {
                                promotion.downloadUrl = params.getString("APKLink");
                            }
                            if (params.has("utmSource")) {
                                promotion.utmSource = params.getString("utmSource");
                            }
                            if (params.has("gameId")) {
                                promotion.gameId = params.getString("gameId");
                            }
                            if (params.has("appIdAndroid")) {
                                promotion.packageName = params.getString("appIdAndroid");
                            }
                            if (params.has("GPId")) {
                                promotion.gpId = params.getString("GPId");
                            }
                            if (params.has("hot")) {
                                promotion.hotFlag = params.getInt("hot");
                            }
                            if (params.has("new")) {
                                promotion.newFlag = params.getInt("new");
                            }

                            // Prizes are parsed whenever listGift is an array, and every gift must
                            // carry id, image, name and description or getString throws.
                            if (params.has("listGift") && (params.get("listGift") instanceof JSONArray)) {
                                List<PrizeItem> prizes = new ArrayList<>();
                                JSONArray listGiftJsonArr = params.getJSONArray("listGift");
                                int giftSize = listGiftJsonArr.length();
                                for (int j = 0; j < giftSize; j++) {
                                    JSONObject giftObj = listGiftJsonArr.getJSONObject(j);
                                    PrizeItem prizeItem = new PrizeItem();
                                    prizeItem.id = giftObj.getString("id");
                                    prizeItem.image = giftObj.getString("image");
                                    prizeItem.name = giftObj.getString("name");
                                    prizeItem.description = giftObj.getString("description");
                                    prizes.add(prizeItem);
                                }
                                // The prize list is kept only for lucky-round entries: with
                                // handler "lucky_round" and two gifts, luckyWheelData gets a
                                // LuckyRound holding both prizes, while for any other handler the
                                // parsed list is dropped and luckyWheelData is left unset.
                                if (luckyRound != null) {
                                    luckyRound.prizes = prizes;
                                    promotion.luckyWheelData = luckyRound;

                                }
                            }

                        }
                    }

                    // A Participation is created for every entry that has a condition, even
                    // without params; id, handler and status are required here, so a condition
                    // lacking handler, which optString above tolerated, throws at this point.
                    Participation participation = new Participation();
                    participation.detail = promotion;
                    participation.id = conditionObj.getString("id");
                    participation.handler = conditionObj.getString("handler");
                    participation.status = conditionObj.getInt("status");
                    promotionEntry.condition = participation;
                }
                // content is set only when description is an object, and its "text" key is then
                // required; the image list is optional.
                if(jsonObj.has("description") &&(jsonObj.get("description") instanceof JSONObject)){
                    // A description object without "text" makes getString throw; a non-array
                    // "image" value is ignored and leaves images unset.
                    JSONObject desObj = jsonObj.getJSONObject("description");
                    CodeList codeList = new CodeList();
                    codeList.description = desObj.getString("text");
                    if(desObj.has("image") && (desObj.get("image") instanceof JSONArray)){
                        List<String> items = new ArrayList<>();
                        JSONArray itemsJsonArr = desObj.getJSONArray("image");
                        for(int j = 0; j < itemsJsonArr.length(); j++){
                            items.add(itemsJsonArr.getString(j));
                        }
                        codeList.images = items;
                    }
                    promotionEntry.content = codeList;
                }

                // Every element is added, so entries without a usable condition or description
                // appear with those fields null.
                promotionList.add(promotionEntry);
            }
        }
    }

    /**
     * Getter.
     *
     * @return the promotionList
     */
    public List<PromotionEntry> getPromotionList() {
        // Returns the list field itself, filled in response order, or empty when the response was
        // not successful.
        return promotionList;
    }

    /**
     * Gets the promotion list json arr.
     *
     * @return the promotion list json arr
     */
    public JSONArray getPromotionListJsonArr() {
        // The unparsed array from the response, null when the response was not successful.
        return promotionListJsonArr;
    }
}
