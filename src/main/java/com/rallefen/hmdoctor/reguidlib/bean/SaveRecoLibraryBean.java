package com.rallefen.hmdoctor.reguidlib.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response of saveRecoLibraryUrl, parsed by RallefenParser: the common ReturnBase fields plus the
 * id of the saved library entry.
 */
@HttpResponse(parser = RallefenParser.class)
public class SaveRecoLibraryBean extends ReturnBase {
    private String libraryId;

    public String getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(String libraryId) {
        this.libraryId = libraryId;
    }
}
