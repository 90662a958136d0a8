/*
 * Maps a service name to a code by its first character only: d gives 2, m 1, c 6, b 7, l 8,
 * anything else an empty string.
 */
package com.rallefen.hmdoctor.chat.call;

public class ServiceTypeMapper {

    public static String toServiceTypeCode (String name){
        String typeName=null;
        // An empty name throws ArrayIndexOutOfBoundsException at the index below, and a null name
        // throws NullPointerException here.
        char[] serviceNames = name.toCharArray();
        if (serviceNames[0] == 'd') {
            typeName = "2";
        } else if (serviceNames[0] == 'm') {
            typeName = "1";
        } else if (serviceNames[0] == 'c') {
            typeName = "6";
        } else if (serviceNames[0] == 'b') {
            typeName = "7";
        } else if (serviceNames[0] == 'l') {
            typeName = "8";
        } else {
            typeName = "";
        }
        return typeName;
    }

}
