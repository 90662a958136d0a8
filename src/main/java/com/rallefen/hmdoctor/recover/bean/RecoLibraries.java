/*
 * Pairs a library id with a title, both kept as Strings, so libraryId stays text here while
 * RecoGuidBean.RecoLibrariesBean holds it as an int.
 */
package com.rallefen.hmdoctor.recover.bean;

public class RecoLibraries {

    private String libraryId;
    private String recoTitle;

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


}
