/*
 * Holds the emoticon keys and, after init, a map from each key to its array position, which
 * EmoticonSpanner turns into an asset file name.
 */
package com.rallefen.hmdoctor.chat.call;

import java.util.HashMap;

public class EmojiTable {

    public static String[] emojiKeys= new String[]{
            "","","","","",
            "","","","","",
            "","","","","",
            "","","","","",
            "","","","","",
            "","","","","",
            "","","","",""
    };

    public static HashMap<String,Integer> emojiIndex=new HashMap<>();

    /**
     * Must run before any lookup; until then emojiIndex is empty and every get returns null.
     */
    public static void init(){
        for (int i = 0; i < emojiKeys.length; i++) {
            emojiIndex.put(emojiKeys[i],i);
        }
    }

}
