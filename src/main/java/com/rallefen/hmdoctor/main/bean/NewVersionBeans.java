package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils builds this from the response through RallefenParser. Every field is kept as raw text, so
 * flags like forceDownload compare as strings.
 */
@HttpResponse(parser = RallefenParser.class)
public class NewVersionBeans extends ReturnBase {
    public String versName;
    public String versNo; //升级文件版
    public String versId; //升级的版本号
    public String svnappId; //移动应用主键
    public String forceDownload; //是否强制下载
    public String isNewst; //是否最新版本
    public String updateDesc; //更新说明
    public String fileSize; //文件大小
}
