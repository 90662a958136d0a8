/*
 * Serializable bundle of viewer state that PictureFragment.newInstance puts into fragment
 * arguments and reads back after recreation. The fragment uses the item list for the counter,
 * titles, image source and deletes. It sends serviceTypeId with the delete request, uses
 * canDownLoad to show the download row, and uses isReturnAllDeleteData to choose between deleting
 * on the server and handing the item back to the activity. Because the bundle is stored with
 * putSerializable, every object reachable from its fields, including the list and its items, must
 * also be serializable when the bundle is written.
 */
package com.rallefen.hmdoctor.picturevideoviewer.bean;

import java.io.Serializable;
import java.util.List;

public class PicOrVideoBean implements Serializable {

    /**
     * Indexed by the fragment's position; deletions remove entries from this list in place, so its
     * size shrinks as the user deletes.
     */
    private List<PicOrVideoItemBean> picOrVideoList;

    private String currentFileId;

    private String serviceTypeId;

    private boolean isNetWork;//是否的网络读取

    private String conRecId;

    private boolean canDownLoad;//是否能下载

    private boolean isNetLocal;//网络本地地址

    private int selectIndex;

    private boolean isReturnAllDeleteData;//是否需要把这些图片全部传递会列表；

    private String mscUniqueId;

    public String getMscUniqueId() {
        return mscUniqueId;
    }

    public void setMscUniqueId(String mscUniqueId) {
        this.mscUniqueId = mscUniqueId;
    }

    public boolean isReturnAllDeleteData() {
        return isReturnAllDeleteData;
    }

    public void setReturnAllDeleteData(boolean WhetherReturnAllDeleteData) {
        isReturnAllDeleteData = WhetherReturnAllDeleteData;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public boolean isNetLocal() {
        return isNetLocal;
    }

    public void setNetLocal(boolean netLocal) {
        isNetLocal = netLocal;
    }

    public boolean isCanDownLoad() {
        return canDownLoad;
    }

    public void setCanDownLoad(boolean canDownLoad) {
        this.canDownLoad = canDownLoad;
    }

    public boolean isNetWork() {
        return isNetWork;
    }

    public void setNetWork(boolean netWork) {
        isNetWork = netWork;
    }

    public String getConRecId() {
        return conRecId;
    }

    public void setConRecId(String conRecId) {
        this.conRecId = conRecId;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getCurrentFileId() {
        return currentFileId;
    }

    public void setCurrentFileId(String currentFileId) {
        this.currentFileId = currentFileId;
    }

    public List<PicOrVideoItemBean> getPicOrVideoList() {
        return picOrVideoList;
    }

    public void setPicOrVideoList(List<PicOrVideoItemBean> picOrVideoList) {
        this.picOrVideoList = picOrVideoList;
    }
}
