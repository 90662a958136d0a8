/*
 * Response wrapper for ward round queries, parsed by RallefenParser through the HttpResponse
 * annotation. It can carry a list of WardRoundBean records, a single one, or both, depending on
 * which keys the response fills.
 */
package com.rallefen.hmdoctor.remoteroom.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 所有病房（查房id）
 */
@HttpResponse(parser = RallefenParser.class)
public class WardRoundsBean extends ReturnBase {

    /**
     * Stays null, not empty, when the response has no list.
     */
    private ArrayList<WardRoundBean> wardRounds;

    /**
     * Single-record slot for responses about one ward round; independent of the list above.
     */
    private WardRoundBean wardRound;

    public ArrayList<WardRoundBean> getWardRounds() {
        return wardRounds;
    }

    public void setWardRounds(ArrayList<WardRoundBean> wardRounds) {
        this.wardRounds = wardRounds;
    }

    public WardRoundBean getWardRound() {
        return wardRound;
    }

    public void setWardRound(WardRoundBean wardRound) {
        this.wardRound = wardRound;
    }
}
