/*
 * Loads images into ImageViews, mostly through xUtils from a download URL built from a file id,
 * and partly through Picasso from local files. Each constructor fixes one ImageOptions set (scale
 * types, loading and failure drawables, auto-rotate) that every later xUtils bind of that object
 * uses. Each also attaches a params builder that puts RallefenParamsBuilder's SSL socket factory
 * and hostname verifier on the request. The type field picks the placeholder shown for an empty
 * id. The server URLs share one shape and differ only in the isThumb value and in whether the
 * doctor id from HmApplication is included.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageLodUtil {

    /**
     * Indexed by type, from 0 to 13; any other index throws ArrayIndexOutOfBoundsException, either
     * in the typed constructor or when a placeholder is shown. Constructors that take no type
     * leave the field at 0, which selects imgbg_default_face_doctor.
     */
    private int[] placeholderIds = {R.mipmap.imgbg_default_face_doctor,
            R.mipmap.imgbg_default_face_member, R.mipmap.imgbg_default_pic,
            R.mipmap.icon_dataimg, R.mipmap.icon_system_default, R.mipmap.bg_support, R.mipmap.imgbg_default_aptitude,
            R.mipmap.imgbg_default_healthcaredata, R.mipmap.bg_banner, R.mipmap.pic_video_default,
            R.mipmap.icon_elv_pic_bg, R.mipmap.icon_default_service, R.mipmap.icon_head_square, R.mipmap.con_doc};

    private ImageOptions imageOptions;
    private int type;

    /**
     * Shows imgbg_default_pic while loading and on failure, and fits the image inside the view
     * with CENTER_INSIDE. The anonymous builder holds the context for as long as these options
     * live.
     */
    public ImageLodUtil(final Context context) {
        imageOptions = new ImageOptions.Builder()
                .setSize(0, 0) // 设置图片的尺寸
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.imgbg_default_pic)
                .setFailureDrawableId(R.mipmap.imgbg_default_pic)
                .setAutoRotate(true)// 是否根据图片的exif信息自动旋转
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams params, ImageOptions options) {
                        // A new RallefenParamsBuilder is made from the captured context each time
                        // params are built.
                        RallefenParamsBuilder rallefenParamsBuilder = new RallefenParamsBuilder(context);
                        // Every image request gets the SSL socket factory and hostname verifier
                        // from RallefenParamsBuilder. If either call throws, the error is logged and
                        // the request goes on with the params unchanged.
                        try {
                            params.setSslSocketFactory(rallefenParamsBuilder.getSSLSocketFactory());
                            params.setHostnameVerifier(rallefenParamsBuilder.getHostnameVerifier());
                        } catch (Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                        return params;
                    }
                })
                .build();
    }

    /**
     * Uses placeholderIds[type] both while loading and on failure, stretched with FIT_XY, and
     * crops the image to fill the view with CENTER_CROP. The same type later picks the placeholder
     * for empty ids.
     */
    public ImageLodUtil(final Context context, int type) {
        this.type = type;
        imageOptions = new ImageOptions.Builder()
                .setSize(0, 0) // 设置图片的尺寸
                .setRadius(0)// ImageView圆角半径
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)//设置loadingDrawable的ScaleType, 默认为null
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(placeholderIds[type])
                .setFailureDrawableId(placeholderIds[type])
                .setAutoRotate(true)// 是否根据图片的exif信息自动旋转
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams params, ImageOptions options) {
                        RallefenParamsBuilder rallefenParamsBuilder = new RallefenParamsBuilder(context);
                        try {
                            params.setSslSocketFactory(rallefenParamsBuilder.getSSLSocketFactory());
                            params.setHostnameVerifier(rallefenParamsBuilder.getHostnameVerifier());
                        } catch (Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                        return params;
                    }
                })
                .build();
    }
    /**
     * Sets no scale types and no loading or failure drawables, so whatever xUtils uses by default
     * applies; only size, auto-rotate and the SSL params are set.
     */
    public ImageLodUtil(final Context mContext,String a) {
        imageOptions = new ImageOptions.Builder()
                .setSize(0, 0) // 设置图片的尺寸
                .setAutoRotate(true)// 是否根据图片的exif信息自动旋转
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams params, ImageOptions options) {
                        RallefenParamsBuilder rallefenParamsBuilder = new RallefenParamsBuilder(mContext);
                        try {
                            params.setSslSocketFactory(rallefenParamsBuilder.getSSLSocketFactory());
                            params.setHostnameVerifier(rallefenParamsBuilder.getHostnameVerifier());
                        } catch (Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                        return params;
                    }
                })
                .build();

    }
    /**
     * Crops the placeholder with CENTER_CROP and fits the whole image with FIT_CENTER; no loading
     * or failure drawable is given.
     */
    public ImageLodUtil(final Context mContext,String a,String b) {
        imageOptions = new ImageOptions.Builder()
                .setSize(0, 0) // 设置图片的尺寸
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)//设置loadingDrawable的ScaleType, 默认为null
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setAutoRotate(true)// 是否根据图片的exif信息自动旋转
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams params, ImageOptions options) {
                        RallefenParamsBuilder rallefenParamsBuilder = new RallefenParamsBuilder(mContext);
                        try {
                            params.setSslSocketFactory(rallefenParamsBuilder.getSSLSocketFactory());
                            params.setHostnameVerifier(rallefenParamsBuilder.getHostnameVerifier());
                        } catch (Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                        return params;
                    }
                })
                .build();

    }




    /**
     * 加载缩略图，fileId为空时显示默认图
     */
    public void loadImage(ImageView img, String fileId) {
        if (!TextUtils.isEmpty(fileId)) {
            // With fileId "f1" the URL is downloadFileUrl?typeId=4&id=<doctor
            // id>&isThumb=1&fileId=f1.
            String url = ApiUrls.Endpoints.downloadFileUrl
                    + "?typeId=" + 4
                    + "&id=" + HmApplication.getUserInfo().getDocId()
                    + "&isThumb=" + 1
                    + "&fileId=" + fileId;
            x.image().bind(img, url, imageOptions);
        } else {
            // For a null or empty id the placeholder is set directly and no request is made.
            img.setImageResource(placeholderIds[type]);
        }
    }

    /**
     * 按指定的isThumb参数加载图片
     */
    public void loadImageWithThumbFlag(ImageView img, String fileId, String thumbFlag) {
        if (!TextUtils.isEmpty(fileId)) {
            // thumbFlag is appended exactly as given; for example, "0" produces the same URL as
            // loadOriginal.
            String url = ApiUrls.Endpoints.downloadFileUrl
                    + "?typeId=" + 4
                    + "&id=" + HmApplication.getUserInfo().getDocId()
                    + "&isThumb=" + thumbFlag
                    + "&fileId=" + fileId;
            x.image().bind(img, url, imageOptions);
        } else {
            img.setImageResource(placeholderIds[type]);
        }
    }

    /**
     * 加载本地头像文件
     */
    public static void loadFaceFile(Context context, String path, ImageView img) {
        if (!MyTextUtils.isEmpty(path)) {
            // Decodes the local file at a 50dp square, centre-cropped, showing the member face
            // drawable while loading and on error. A path that MyTextUtils reports as empty leaves
            // the view as it was.
            Picasso.with(context).load(new File(path)).placeholder(R.mipmap.imgbg_default_face_member).error(R.mipmap.imgbg_default_face_member).resize(DensityUtil.dip2px(50), DensityUtil.dip2px(50)).centerCrop().into(img);
        }
    }

    /**
     * 加载本地图片文件
     */
    public static void loadPicFile(Context context, String path, ImageView img) {
        if (!MyTextUtils.isEmpty(path)) {
            // Same 50dp centre-cropped square as loadFaceFile, but with the general picture
            // drawable.
            Picasso.with(context).load(new File(path)).placeholder(R.mipmap.imgbg_default_pic).error(R.mipmap.imgbg_default_pic).resize(DensityUtil.dip2px(50), DensityUtil.dip2px(50)).centerCrop().into(img);
        }
    }


    public void loadThumb(ImageView img, String fileId) {
        // Unlike loadImage there is no empty check: it always binds a URL and never sets the
        // placeholder directly.
        String url = ApiUrls.Endpoints.downloadFileUrl
                + "?typeId=" + 4
                + "&id=" + HmApplication.getUserInfo().getDocId()
                + "&isThumb=" + 1
                + "&fileId=" + fileId;
        x.image().bind(img, url, imageOptions);
    }

    /**
     * 加载大图
     */
    public void loadOriginal(ImageView img, String fileId) {
        // Same URL as loadThumb except isThumb=0, and likewise with no empty check.
        String url = ApiUrls.Endpoints.downloadFileUrl
                + "?typeId=" + 4
                + "&id=" + HmApplication.getUserInfo().getDocId()
                + "&isThumb=" + 0
                + "&fileId=" + fileId;

        x.image().bind(img, url, imageOptions);
    }

    /**
     * 加载缩略图（isThumb=11）
     */
    public void loadSpecialThumb(ImageView img, String fileId) {
        String url = ApiUrls.Endpoints.downloadFileUrl
                + "?typeId=" + 4
                + "&id=" + HmApplication.getUserInfo().getDocId()
                + "&isThumb=" + 11
                + "&fileId=" + fileId;
        x.image().bind(img, url, imageOptions);
    }


    /**
     * 本地拿数据or服务器拿数据
     */
    public void loadImageByType(int type, ImageView img, String url) {
        // The type argument shadows the field. A value of 0 treats url as a local path and binds
        // it as a file URI; any other value treats it as a file id and builds the isThumb=1 server
        // URL. The field type still picks the placeholder when url is empty.
        if (!TextUtils.isEmpty(url)) {
            if (type == 0) {
                try {
                    // toURI turns a path such as /sdcard/a.jpg into file:/sdcard/a.jpg. Any
                    // exception here is logged at info level and the view is left untouched.
                    x.image().bind(img, new File(url).toURI().toString(), imageOptions);
                } catch (Exception e) {
                    LogUtil.i(e.getMessage());
                }
            } else {
                url = ApiUrls.Endpoints.downloadFileUrl
                        + "?typeId=" + 4
                        + "&id=" + HmApplication.getUserInfo().getDocId()
                        + "&isThumb=" + 1 + "&fileId=" + url;
                x.image().bind(img, url, imageOptions);
            }
        } else {
            img.setImageResource(placeholderIds[this.type]);
        }
    }

    public void loadOriginalByType(int type, ImageView img, String url) {
        // Mirrors loadImageByType, except that the server branch asks for isThumb=0.
        if (!TextUtils.isEmpty(url)) {
            if (type == 0) {
                try {
                    x.image().bind(img, new File(url).toURI().toString(), imageOptions);
                } catch (Exception e) {
                    LogUtil.i(e.getMessage());
                }
            } else {
                url = ApiUrls.Endpoints.downloadFileUrl
                        + "?typeId=" + 4
                        + "&id=" + HmApplication.getUserInfo().getDocId()
                        + "&isThumb=" + 0 + "&fileId=" + url;
                x.image().bind(img, url, imageOptions);
            }
        } else {
            img.setImageResource(placeholderIds[this.type]);
        }
    }

    /**
     * 不带医生id加载原图
     */
    public void loadImageNoDoc(ImageView img, String fileId) {
        if (!MyTextUtils.isEmpty(fileId)) {
            // Leaves out the id parameter, so fileId "f1" gives
            // downloadFileUrl?typeId=4&isThumb=0&fileId=f1.
            String url = ApiUrls.Endpoints.downloadFileUrl
                    + "?typeId=" + 4
                    + "&isThumb=" + 0
                    + "&fileId=" + fileId;
            x.image().bind(img, url, imageOptions);
        } else {
            img.setImageResource(placeholderIds[type]);
        }
    }

    /**
     * 加载头像（缩略图），fileId为空时显示默认图
     */
    public void loadFaceImg(ImageView img, String fileId) {
        // Delegates to loadImage, so faces load as isThumb=1 and fall back to the constructor's
        // type placeholder.
        loadImage(img, fileId);
    }

    /**
     * 加载资料图片（缩略图），fileId为空时显示默认图
     */
    public void loadDataImg(ImageView img, String fileId) {
        loadImage(img, fileId);
    }

    /**
     * 加载资料大图
     */
    public void loadDataBigImg(ImageView img, String fileId) {
        // Delegates to loadOriginal, so it has no empty check and no placeholder fallback.
        loadOriginal(img, fileId);
    }

    /**
     * 加载本地头像文件
     */
    public static void loadImage(Context context, String path, ImageView img) {
        // This static overload differs from the instance loadImage(ImageView, String) by its
        // parameters. It loads a local file through Picasso rather than a server id.
        loadFaceFile(context, path, img);
    }
}
