/*
 * Converts between a map and a flat string in which entries are joined by '^' and each key is
 * separated from its value by an apostrophe. The two methods invert each other for keys and values
 * that contain neither character.
 */
package com.zensatix.utilslibrary.db.dbutil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class MapStringUtil {

    public static Map transStringToMap(String mapString){
        Map map = new HashMap();
        java.util.StringTokenizer items;
        // Each '^' piece is split on the apostrophe: the first token is the key and the second, if
        // present, is the value. For example "a'1^b" gives {a=1, b=null}.
        for(StringTokenizer entrys = new java.util.StringTokenizer(mapString,"^"); entrys.hasMoreTokens();
                map.put(items.nextToken(), items.hasMoreTokens() ? items.nextToken() : null))
            items = new java.util.StringTokenizer(entrys.nextToken(),"'");
        return map;
    }

    public static String transMapToString(Map map){
        java.util.Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        // '^' is appended after an entry only while more entries remain, so {a=1, b=null} becomes
        // "a'1^b'" in iteration order, and parsing that string gives b back as null.
        for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); sb.append(iterator.hasNext() ? "^" : ""))
        {
            entry = (java.util.Map.Entry)iterator.next();
            sb.append(entry.getKey().toString()).append("'").append(entry.getValue()==null ? "" : entry.getValue().toString());
        }

        return sb.toString();
    }
}
