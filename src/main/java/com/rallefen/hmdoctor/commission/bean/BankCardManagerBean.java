/*
 * Response model holding a list of BankCardManagerItem entries on top of ReturnBase, parsed
 * through RallefenParser.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class BankCardManagerBean extends ReturnBase {
    /**
     * Typed as ArrayList, not List, so setCards needs an ArrayList; the field is null until set.
     */
    private ArrayList<BankCardManagerItem> cards;

    public ArrayList<BankCardManagerItem> getCards() {
        return cards;
    }

    public void setCards(ArrayList<BankCardManagerItem> cards) {
        this.cards = cards;
    }
}
