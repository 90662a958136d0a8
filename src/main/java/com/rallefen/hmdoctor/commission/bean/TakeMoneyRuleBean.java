/*
 * Withdrawal-rule response: the annotated parser fills the envelope and the single rule text.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Withdrawal rules; ruleContent is HTML markup.
 */
@HttpResponse(parser = RallefenParser.class)
public class TakeMoneyRuleBean extends ReturnBase {
    /**
     * Null until set. Because the text is markup, it needs rendering as HTML, not as plain text.
     */
    private String ruleContent;

    public String getRuleContent() {
        return ruleContent;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }
}
