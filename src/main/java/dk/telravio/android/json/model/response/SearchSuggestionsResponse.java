/*
 * Parses a search-suggestion reply whose payload sits under the "d" key into two lists: plain
 * suggestion names and product suggestions. The constructor fills both lists once, and the getters
 * expose them afterwards. Each entry of the product array is turned into a SearchSuggestion, which
 * reads its own fields from that entry. A null object or a missing "d" throws JSONException, while
 * a missing suggestion array just leaves its list empty.
 */
package dk.telravio.android.json.model.response;

import dk.telravio.android.fwk.LMJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestionsResponse {

    /**
     * Holds the "Navn" value of each entry in "MobilSearchSuggestForslag", in array order; an
     * entry may hold null if LMJsonUtils returns null for a missing name.
     */
    private final ArrayList<String> suggestions;
    private final ArrayList<SearchSuggestion> productSuggestions;

    public SearchSuggestionsResponse(JSONObject jObject) throws JSONException {
        if(jObject != null) {
            // All later lookups are made on this nested object, not on the top-level reply.
            JSONObject d = LMJsonUtils.getJSONObject(jObject, "d");
            if(d != null) {

                // The list is created before the array is looked up, so an absent array gives an
                // empty list rather than a null field.
                suggestions = new ArrayList<String>();
                JSONArray jsonSuggestions = LMJsonUtils.getJSONArray(d,"MobilSearchSuggestForslag");

                if (jsonSuggestions != null) {
                    for (int i = 0; i < jsonSuggestions.length(); i++) {
                        // The cast assumes every array element is a JSON object; any other element
                        // type fails here with ClassCastException.
                        JSONObject object = (JSONObject) jsonSuggestions.get(i);
                        String suggestion = LMJsonUtils.getJSONString(object, "Navn");
                        suggestions.add(suggestion);
                    }
                }

                // Same pattern as the name list: allocated first, so an absent
                // "MobilSearchSuggestVarer" yields an empty list.
                productSuggestions = new ArrayList<SearchSuggestion>();
                JSONArray jsonProductSuggestions = LMJsonUtils.getJSONArray(d,"MobilSearchSuggestVarer");

                if (jsonProductSuggestions != null) {
                    for (int i = 0; i < jsonProductSuggestions.length(); i++) {
                        JSONObject object = (JSONObject) jsonProductSuggestions.get(i);
                        // SearchSuggestion is an inner class, so this call binds each product to
                        // the enclosing response being built.
                        SearchSuggestion productSuggestion =  new SearchSuggestion(object);
                        productSuggestions.add(productSuggestion);
                    }
                }
            }
            else {
                // Both lists are final and are only assigned in the branch above, so every exit
                // that doesn't fill them must throw.
                throw new JSONException("d not found");
            }
        }
        else {
            throw new JSONException("JSONObject is null");
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up in this response.
     */
    public List<String> getSuggestions() {
        return suggestions;
    }


    public List<SearchSuggestion> getProductSuggestions() {
        return productSuggestions;
    }


    /**
     * Declared non-static, so an instance can only be created through an enclosing
     * SearchSuggestionsResponse, as the constructor above does.
     */
    public class SearchSuggestion {



        private final String pictureUrl;
        private final int centralWarehouseInventoryCount;
        private final double purchasePrice;
        private final String lmNumber;
        private final double listPrice;
        private final int localWarehouseInventoryCount;
        private final String name;
        private final String typeNumber;
        private final String productNumber;

        public SearchSuggestion(JSONObject jSuggestion) throws JSONException {
            if (jSuggestion != null) {

                // Only the picture URL, central count and LM number pass a fallback ("" or 0); the
                // other fields rely on the LMJsonUtils overloads without one.
                pictureUrl = LMJsonUtils.getJSONString(jSuggestion, "BilledeUrl", "");
                centralWarehouseInventoryCount = LMJsonUtils.getJSONInteger(jSuggestion, "CLLagerTal", 0);
                purchasePrice = LMJsonUtils.getJSONDouble(jSuggestion, "IndkobsPris");
                lmNumber = LMJsonUtils.getJSONString(jSuggestion, "LMNr", "");
                listPrice = LMJsonUtils.getJSONDouble(jSuggestion, "ListePris");
                // Unlike the central count above, no fallback is passed for the local count.
                localWarehouseInventoryCount = LMJsonUtils.getJSONInteger(jSuggestion, "LokaltLagerTal");
                name = LMJsonUtils.getJSONString(jSuggestion, "Navn");
                typeNumber = LMJsonUtils.getJSONString(jSuggestion, "TypeNr");
                productNumber = LMJsonUtils.getJSONString(jSuggestion, "VareNr");
            }
            else {
                throw new JSONException("JSONObject is null");
            }
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public int getCentralWarehouseInventoryCount() {
            return centralWarehouseInventoryCount;
        }

        public double getPurchasePrice() {
            return purchasePrice;
        }

        public String getLmNumber() {
            return lmNumber;
        }

        public double getListPrice() {
            return listPrice;
        }

        public int getLocalWarehouseInventoryCount() {
            return localWarehouseInventoryCount;
        }

        public String getName() {
            return name;
        }

        public String getTypeNumber() {
            return typeNumber;
        }

        public String getProductNumber() {
            return productNumber;
        }

    }
}
