/*
 * Carries the list of recommendation libraries returned by the server. Each RecoLibraries entry
 * holds a sharer name, an id, a title and an update date as strings. ReGuidLibAdapter reads the
 * title, name and date from each entry when binding a row.
 */
package com.rallefen.hmdoctor.reguidlib.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response parsed by RallefenParser: the common ReturnBase fields plus the list of libraries.
 */
@HttpResponse(parser = RallefenParser.class)
public class ReGuidLibBean extends ReturnBase {
    /**
     * No default is assigned, so this stays null until the parser or a caller sets it.
     */
    private List<RecoLibraries> recoLibraries;

    public List<RecoLibraries> getRecoLibraries() {
        return recoLibraries;
    }

    public void setRecoLibraries(List<RecoLibraries> recoLibraries) {
        this.recoLibraries = recoLibraries;
    }

    /**
     * A plain bean filled through its setters. Every field, including updateDate, is a String; the
     * list adapter formats the date at display time.
     */
    public static class RecoLibraries {
        private String doctorName;
        private String libraryId;
        private String recoTitle;
        private String updateDate;

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getLibraryId() {
            return libraryId;
        }

        public void setLibraryId(String libraryId) {
            this.libraryId = libraryId;
        }

        public String getRecoTitle() {
            return recoTitle;
        }

        public void setRecoTitle(String recoTitle) {
            this.recoTitle = recoTitle;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }
    }
}
