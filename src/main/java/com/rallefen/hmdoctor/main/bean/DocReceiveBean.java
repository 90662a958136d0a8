/*
 * Parsed response holding an int maxReceNum, a single DocSetsBean docSet and a list of DocSetsBean
 * docSets, filled through RallefenParser via xUtils.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class DocReceiveBean extends ReturnBase {

    /**
     * An int here, whereas DocSetsBean.receNum is a String.
     */
    private int maxReceNum;
    /**
     * docSet and docSets use the same type; nothing here links the single entry to the list.
     */
    private DocSetsBean docSet;
    private List<DocSetsBean> docSets;

    public int getMaxReceNum() {
        return maxReceNum;
    }

    public void setMaxReceNum(int maxReceNum) {
        this.maxReceNum = maxReceNum;
    }

    public DocSetsBean getDocSet() {
        return docSet;
    }

    public void setDocSet(DocSetsBean docSet) {
        this.docSet = docSet;
    }

    public List<DocSetsBean> getDocSets() {
        return docSets;
    }

    public void setDocSets(List<DocSetsBean> docSets) {
        this.docSets = docSets;
    }
}
