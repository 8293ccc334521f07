/*
 * Holds one content entry as an id, a type string and a map of arguments, filled through
 * package-private setters and the public setType. clone and cloneWithNewId give each copy fresh
 * nested maps through cloneMap, while other argument values are shared with the original.
 */
package com.obrinex.sadmanager.base;

import com.obrinex.utils.DictionaryUtils;
import com.obrinex.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem implements IContentItem {

    private String id;

    private String type;

    private Map<String, Object> arguments;

    void setId(String id) {
        this.id = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    void setArguments(JSONObject arguments) {
        try {
            // The JSON is converted to a map and copied into a ConcurrentHashMap; if the
            // conversion throws JSONException, the error is logged and the previous arguments stay
            // in place.
            this.arguments = new ConcurrentHashMap<>(DictionaryUtils.toMap(arguments));
        } catch (JSONException e) {
            Logger.e("eco-ContentItem", "Error parsing arguments:" + e.getMessage());
            e.printStackTrace();
        }
    }

    void setArguments(Map<String, Object> arguments) {
        // Stores the caller's map itself, so later changes made by the caller show through
        // arguments().
        this.arguments = arguments;
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public String type() {
        return this.type;
    }

    @Override
    public Map<String, Object> arguments() {
        return this.arguments;
    }

    @Override
    public IContentItem clone() {
        ContentItem item = new ContentItem();
        item.id = this.id;
        item.type = this.type;
        item.arguments = this.cloneMap(this.arguments);
        return item;
    }

    @Override
    public IContentItem cloneWithNewId(String newId) {
        ContentItem item = new ContentItem();
        item.id = newId;
        item.type = this.type;
        item.arguments = this.cloneMap(this.arguments);
        return item;
    }

    @Override
    public Map<String, Object> cloneMap(Map<String, Object> map) {
        Map<String, Object> newMap = new HashMap<>();
        // Only values that are Maps are copied, recursively; lists and other objects are shared.
        // For example, {"a":{"b":1},"c":[1]} gets a new map under "a" but the same list under "c".
        // The result is a plain HashMap.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof Map) {
                newMap.put(entry.getKey(), this.cloneMap((Map<String, Object>) entry.getValue()));
            } else {
                newMap.put(entry.getKey(), entry.getValue());
            }
        }
        return newMap;
    }

    @Override
    public String toString() {
        return this.id + ":" + this.type;
    }
}
