/*
 * Packs the direction, userName, userVip, hospital and department strings into a string map that
 * ConnectEvent wraps in a VIDEOCALL custom message.
 */
package com.rallefen.hmdoctor.chat.call;

import java.util.HashMap;
import java.util.Map;

public class CallParamsFactory {

    public static Map<String,String> buildCallParams(String direction,
                                                     String userName,
                                                     String userVip,
                                                     String userHospitalName,
                                                     String userDepartmentName){

        // A new HashMap is built on every call, so a caller may change the result without touching
        // the map of another call.
        Map<String, String> params = new HashMap<>();
        params.put("", direction);
        params.put("", userName);
        params.put("", userVip);
        params.put("", userHospitalName);
        params.put("", userDepartmentName);
        return params;
    }

}
