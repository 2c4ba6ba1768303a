/*
 * Builds itself from a JSON object at construction and is read-only afterwards. The constructor
 * walks groupArray once and turns each element into a GroupArrayBean through the opt getters, so
 * missing keys become defaults instead of errors.
 */
package co.pelvozo.pay.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled group of merchant details, read from
 * {"groupname": "...", "groupArray": [{"name", "value", "isEditable", "sendkey"}, ...]}.
 * getGroupArray is never null.
 */
public class MerchantInfoItem {
    private String groupname;
    private List<GroupArrayBean> groupArray = new ArrayList<>();

    public MerchantInfoItem(JSONObject json) throws JSONException {
        // optString gives "" for a missing key, so groupname is never null.
        groupname = json.optString("groupname");
        JSONArray array = json.optJSONArray("groupArray");
        // A missing or non-array groupArray leaves the list empty; the null check sits in the loop
        // condition, so no separate branch is needed.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Unlike the opt calls, getJSONObject throws JSONException when an element is not an
            // object. The constructor passes that on, and the beans already added are lost with
            // the half-built object.
            JSONObject item = array.getJSONObject(i);
            GroupArrayBean bean = new GroupArrayBean();
            bean.name = item.optString("name");
            bean.value = item.optString("value");
            // optBoolean gives false for a missing key, so a detail is read-only unless the JSON
            // marks it editable; the string fields default to "".
            bean.isEditable = item.optBoolean("isEditable");
            bean.sendkey = item.optString("sendkey");
            groupArray.add(bean);
        }
    }

    public String getGroupname() {
        return groupname;
    }

    public List<GroupArrayBean> getGroupArray() {
        return groupArray;
    }

    /**
     * One detail: its label, its value, whether the merchant may edit it, and the key under which
     * an edited value is sent.
     */
    public static class GroupArrayBean {
        private String name;
        private String value;
        private boolean isEditable;
        private String sendkey;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public boolean isIsEditable() {
            return isEditable;
        }

        public String getSendkey() {
            return sendkey;
        }
    }
}
