/*
 * Response body for notice and reminder histories, parsed by RallefenParser into inhoses.
 * InhosesBean adds nothing to InHosDetailBean.InhosBean, so both histories share that record's
 * fields.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 须知/提醒的发送历史（queryNoticeHistory、queryRemindHistory）：每一项为一名住院患者。
 */
@HttpResponse(parser = RallefenParser.class)
public class NoticeHisListBean extends ReturnBase {

    private List<InhosesBean> inhoses;

    public List<InhosesBean> getInhoses() {
        return inhoses;
    }

    /**
     * 与住院详情的患者记录字段相同。
     */
    public static class InhosesBean extends InHosDetailBean.InhosBean {
    }
}
