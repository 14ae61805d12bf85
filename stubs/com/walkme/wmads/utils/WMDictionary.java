// Stand-in for the maker's ad library: a map built from parallel key and value arrays.
package com.walkme.wmads.utils;

import java.util.HashMap;

public class WMDictionary extends HashMap<Object, Object> {
    public static WMDictionary initWithKeysAndValues(Object[] keys, Object[] values) {
        WMDictionary dictionary = new WMDictionary();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            dictionary.put(keys[i], values[i]);
        }
        return dictionary;
    }
}
