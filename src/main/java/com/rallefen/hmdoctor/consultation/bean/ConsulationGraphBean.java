/*
 * Decodes a chart reply: a list of dated float values for the curve, and a list of material types,
 * each listing its indicators. It does not extend ReturnBase and declares its own errMsg and
 * status fields instead.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ConsulationGraphBean {
    public String errMsg;
    public boolean status;

    public ConzbBeanBean conzbBean;

    public static class ConzbBeanBean {
        public ArrayList<ConBeanquxianBean> conBeanquxian;
        public ArrayList<ZlTypeListBean> zlTypeList;

        public static class ConBeanquxianBean {
            public String materialDate;
            /**
             * A float, so values keep only about seven significant digits.
             */
            public float val;
        }

        public static class ZlTypeListBean {
            public int materialTypeId;
            public String materialTypeName;
            public ArrayList<ZbListBean> zbList;

            public static class ZbListBean {
                public int materialTypeId;
                public String statitemId;
                public String statitemName;
            }
        }
    }
}
