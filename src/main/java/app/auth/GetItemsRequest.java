package app.auth;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth2.AppUtils;
import app.net.ApiRequest;

/**
 * GetItemsRequest can retrieve MobileCountryCode, MFANoticeMsg, or PasswordRule items from server.
 */
public class GetItemsRequest extends ApiRequest {

    /**
     * Item type can be MobileCountryCode, PasswordRule, or MFANoticeMsg.
     */
    public enum ItemType {
        /**
         * The constant names are sent verbatim as ItemName, so renaming one changes the request.
         */
        MobileCountryCode, PasswordRule, MFANoticeMsg
    }

    /**
     * GetItemsListener will get the result back.
     */
    public interface GetItemsListener {
        void onResult(ArrayList<Item> items);
    }

    /**
     * Item contains fields like value, text, and orderBy. Field value is the id of this item. Field text contains text value of this item.
     * Field orderBy contains the priority of this item in the list where this items comes from.
     */
    public static class Item {
        public String value;
        public String text;
        public int orderBy;

        public Item(String value, String text, int orderBy) {
            this.value = value;
            this.text = text;
            this.orderBy = orderBy;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private ItemType itemType;
    private GetItemsListener listener;


    /**
     * Instantiate the request object.
     * @param context context
     * @param itemType type of the items to get from server
     */
    public GetItemsRequest(Context context, ItemType itemType) {
        super(context, ApiRequest.getBaseUrl(context), "CampApp/GetItems");
        this.itemType = itemType;
    }

    @Override
    public void onResponse(Pair<Integer, String> response) {
        // items is null when there is no 200 response, but a list is always delivered once a 200
        // arrives.
        if (listener != null) {
            ArrayList<Item> items = null;

            if (response != null && response.first == 200) {
                try {
                    // The list is created before parsing, so a bad body or a bad element yields
                    // the items parsed so far, possibly empty.
                    items = new ArrayList<>();
                    // The body is parsed as a bare JSON array, not through ApiResponse.
                    JSONArray js = new JSONArray(response.second);
                    if (js.length() > 0) {
                        for (int i = 0; i < js.length(); i++) {
                            JSONObject json = js.getJSONObject(i);
                            items.add(new Item(
                                    json.getString("ItemValue"),
                                    json.getString("ItemText"),
                                    json.getInt("OrderBy")
                            ));
                        }
                    }
                } catch (Exception ex) { }
            }

            listener.onResult(items);
        }
    }

    public void submitRequest() {
        ArrayList<Pair<String, String>> parameters = new ArrayList<>();
        parameters.add(new Pair<>("ItemName", itemType.name()));
        parameters.add(new Pair<>("LanguageId", AppUtils.getLocaleCode()));
        super.postRequest(parameters, null, null);
    }

    public void setListener(GetItemsListener listener) {
        this.listener = listener;
    }
}
