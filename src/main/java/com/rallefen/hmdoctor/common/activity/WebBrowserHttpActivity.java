package com.rallefen.hmdoctor.common.activity;

/**
 * 网页浏览（文章、广告消息、用户协议等服务器网页），与WebBrowserActivity相同：extra.title、extra.url
 */
public class WebBrowserHttpActivity extends WebBrowserActivity {
}
