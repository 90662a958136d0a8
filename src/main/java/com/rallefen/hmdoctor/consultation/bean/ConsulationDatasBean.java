/*
 * Maps a reply that lists a consultation's materials as a three-level tree: material categories,
 * each holding subcategories, each holding file entries. RallefenParser fills the public lists and
 * conRecId directly, while conStatusId sits behind accessors. The two boolean flags, isExpanded
 * and isSelect, get their starting values from field initializers rather than from the reply.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 会诊资料b_crm_mz_condetail
 */
@HttpResponse(parser = RallefenParser.class)
public class ConsulationDatasBean extends ReturnBase {

    /**
     * conBeanzl : [{"materialTypeId":1,"xlList":[{"zlList":[{"materialDate":"2017-02-06","fileId":"11afe818-5015-4afe-87ed-f522926dbb2b","fileType":2,"isBr":1,"fileLength":162,"materialId":"91c63c41-5e0d-462c-8392-c53e619647f9"},{"materialDate":"2017-02-06","fileId":"30b64e42-bacd-4d42-b2b4-a1a7b1f79cb9","fileType":2,"isBr":1,"fileLength":425,"materialId":"0106f1a5-f5df-40c5-ad3c-d4c578af20a2"}],"materialTypeIdx":75,"materialTypeNamex":"检查检验报告","isExpanded":false},{"zlList":{"materialDate":"2017-02-06","fileId":"497b7d74-5621-42e6-a5d0-6add3feae7d1","fileType":1,"isBr":1,"fileLength":3196,"materialId":"a5f4c8d2-f80f-4aae-aa0b-0a570db5bbdf"},"materialTypeIdx":78,"materialTypeNamex":"电子病历","isExpanded":false},"materialTypeNamex":"检查检验报告","materialTypeName":"病历资料"},{"materialTypeId":3,"xlList":{"zlList":{"materialDate":"2017-02-06","fileId":"497b7d74-5621-42e6-a5d0-6add3feae7d1","fileType":1,"isBr":1,"fileLength":3196,"materialId":"a5f4c8d2-f80f-4aae-aa0b-0a570db5bbdf"},"materialTypeIdx":78,"materialTypeNamex":"电子病历","isExpanded":false},"materialTypeName":"患者信息"}]
     * conRecId : 13719
     */

    public ArrayList<ConBeanzlBean> conBeanzl;
    /**
     * Reads 0 when the reply has no such key, since an int field cannot hold null.
     */
    public int conRecId;
    /**
     * Unlike the public fields, outside this class the status is reached only through the
     * accessors below; it also defaults to 0.
     */
    private int conStatusId;// 会诊状态

    public int getConStatusId() {
        return conStatusId;
    }

    public void setConStatusId(int conStatusId) {
        this.conStatusId = conStatusId;
    }

    /**
     * Top level of the tree: one material category with its id, its name and its subcategory list,
     * which stays null if absent.
     */
    public static class ConBeanzlBean {
        public int materialTypeId;
        public String materialTypeName;
        public ArrayList<XlListBean> xlList;

        /**
         * Middle level: one subcategory with its own id and name, an expanded flag and the list of
         * files under it.
         */
        public static class XlListBean {
            public int materialTypeIdx;
            public String materialTypeNamex;
            /**
             * Starts true until the reply or a caller assigns it.
             */
            public boolean isExpanded = true;
            public ArrayList<ZlListBean> zlList;

            /**
             * Leaf level: one file with its date, ids, type code and length; the sample keys in
             * the comment below show the expected shape.
             */
            public static class ZlListBean {
                /**
                 * materialDate : 2017-02-06
                 * fileId : 11afe818-5015-4afe-87ed-f522926dbb2b
                 * fileType : 2
                 * isBr : 1
                 * fileLength : 162
                 * materialId : 91c63c41-5e0d-462c-8392-c53e619647f9
                 */

                public String materialDate;
                public String fileId;
                public int fileType;
                public int isBr;
                public int fileLength;
                public String materialId;
                /**
                 * Not among the sample keys, so it keeps its false starting value until code sets
                 * it.
                 */
                public boolean isSelect = false;
            }
        }
    }
}
