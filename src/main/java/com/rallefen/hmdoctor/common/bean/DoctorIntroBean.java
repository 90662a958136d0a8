/*
 * Response bean for a doctor's introduction: besides the ReturnBase fields it carries one nested
 * object with the profile details, from text fields such as name and birth date to the numeric
 * fileId and sexId.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * RallefenParser converts the response, as for the other ReturnBase response beans.
 */
@HttpResponse(parser = RallefenParser.class)
public class DoctorIntroBean extends ReturnBase {
    
    public ConBeanjjBean doctorInfoS;

    /**
     * Static nested class, so it can be created on its own without an enclosing DoctorIntroBean
     * instance.
     */
    public static class ConBeanjjBean {
        
        public String docProfile;
        
        public String busdeptName;
        
        public String doctorName;
        
        /**
         * fileId and sexId are ints while age is a String, so the three need different handling
         * when shown or compared.
         */
        public int fileId;
        
        public int sexId;
        
        public String orgName;
        
        public String goodAt;
        
        public String titleName;
        
        public String birthDate;
        
        public String sexName;
        
        public String age;
        
    }
}
