/*
 * Map from a fixed set of picture keys to values describing a sent picture, passed to the picture
 * send events. toList and toString flatten the entries in HashMap iteration order, which is not
 * fixed. A null value makes both methods throw NullPointerException.
 */
package com.obtazo.curry.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureParameters extends HashMap<PictureParameters.Key, Object> {
    private static final long serialVersionUID = -6800313323777400035L;

    /**
     * Alternates key name and value text, so {with_text=true, num_paint_text=2} gives four strings
     * in two pairs.
     */
    public List<String> toList() {
        List<String> list = new ArrayList<String>();
        for (Entry<Key, Object> entry : entrySet()) {
            list.add(entry.getKey().name());
            list.add(entry.getValue().toString());
        }

        return list;
    }

    /**
     * Joins the pairs as "name => value" separated by ", ", for example "with_text => true,
     * num_paint_text => 2".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (Entry<Key, Object> entry : entrySet()) {
            if (first) {
                first = false;                
            } else {
                sb.append(", ");
            }
            
            sb.append(entry.getKey().name()).append(" => ").append(entry.getValue().toString());
        }
        
        return sb.toString();
    }

    public enum Key {
        // 濾鏡, 貼圖, 文字
        num_paint_text, 
        num_paint_sticker, 
        with_paint, 
        
        // 文字
        with_text, 

        // 相機
        use_native_camera,
    }
}
