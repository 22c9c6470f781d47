/* Stand-in for Firebase Realtime Database: one node of the tree; getValue() gives a Map, a List or a
 * plain value, as Firebase does. */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object mNode;

    DataSnapshot(Object node) {
        mNode = node;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(mNode instanceof JSONObject ? ((JSONObject) mNode).opt(name) : null);
    }

    public Object getValue() {
        return toValue(mNode);
    }

    private static Object toValue(Object node) {
        if (node instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = ((JSONObject) node).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) node).opt(key)));
            }
            return map;
        }
        if (node instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                list.add(toValue(((JSONArray) node).opt(i)));
            }
            return list;
        }
        // Whole numbers come back as the Integer that org.json parsed, while Firebase's getValue
        // gives Long for them.
        return node == JSONObject.NULL ? null : node;
    }
}
