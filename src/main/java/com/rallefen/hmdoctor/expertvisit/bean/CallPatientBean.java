package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 呼叫患者 / 过号 / 修改就诊状态的回调
 */
@HttpResponse(parser = RallefenParser.class)
public class CallPatientBean extends ReturnBase {
    /**
     * 0 = the call (or pass) was taken; any other value asks the caller to reload the queue.
     */
    private int refresh;
    /**
     * 1 = the patient is not in the waiting room yet, so a waiting window is opened instead of the video.
     */
    private int openWinFlag;

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public int getOpenWinFlag() {
        return openWinFlag;
    }

    public void setOpenWinFlag(int openWinFlag) {
        this.openWinFlag = openWinFlag;
    }
}
