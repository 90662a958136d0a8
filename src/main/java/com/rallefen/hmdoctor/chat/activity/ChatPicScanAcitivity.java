/*
 * Shows one chat picture full-screen in a zoomable PhotoView hosted by a ViewPager, and closes
 * when the picture is tapped. onCreate reads the file name and a source flag from the launching
 * Intent, builds the xUtils image options, then creates the single page view, which starts loading
 * at once. Flag 0 fetches the file from the server download endpoint through xUtils with its HTTPS
 * settings; flag 1 decodes a local path through Universal Image Loader. Both loaders drive the
 * shared RoundProgressBar: they show it on start, raise its percentage on progress and hide it
 * when loading ends.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.photoview.PhotoView;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.RoundProgressBar;
import com.rallefen.hmdoctor.common.views.ViewPagerFixed;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 图片浏览器
 */
@ContentView(R.layout.activity_chat_pic_scan)
public class ChatPicScanAcitivity extends PermissionBaseActivity {

    @ViewInject(R.id.flipper_icons)
    private ViewPagerFixed viewPager;
    /**
     * Shared by both loading paths: each path shows it when a load starts and hides it when the
     * load finishes or fails.
     */
    @ViewInject(R.id.loading)
    private RoundProgressBar loadingBar;

    /**
     * Pages for the adapter. onCreate adds exactly one view before the adapter is created, because
     * ImagePagerAdapter records the size in its constructor.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    private ImagePagerAdapter pagerAdapter;
    // 当前索引默认为0
    private int currentIndex = 0;
    private int pageOffset = 0;


    /**
     * Built in onCreate before the page view is created, since loadImage passes it to xUtils on
     * the server path.
     */
    ImageOptions imageOptions; // 图片显示配置
    private String fileName;
    /**
     * Any value other than 0 or 1 starts no load at all, and the page stays empty.
     */
    private int flag; // 0表示从服务器下载图片，1表示从本地文件读取图片

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化图片资源

        imageOptions = new ImageOptions.Builder()
                .setSize(0, 0) //图片显示缩放，
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.imgbg_default_pic)
                .setFailureDrawableId(R.mipmap.imgbg_default_pic)
                .setAutoRotate(true)
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams requestParams, ImageOptions imageOptions) {
                        // Each image request gets its SSL socket factory and hostname verifier
                        // from RallefenParamsBuilder.
                        RallefenParamsBuilder continueHttpsParamsBuilder =
                                new RallefenParamsBuilder(ChatPicScanAcitivity.this);

                        // If either getter throws, the error is only logged and the request goes
                        // ahead with whatever settings were applied before the failure.
                        try {
                            requestParams.setSslSocketFactory(continueHttpsParamsBuilder.getSSLSocketFactory());
                            requestParams.setHostnameVerifier(continueHttpsParamsBuilder.getHostnameVerifier());
                        } catch (Throwable throwable) {
                            LogUtil.e(throwable.getMessage());
                        }
                        return requestParams;
                    }
                })
                .build();

        // 加载要浏览的图片资源
        fileName = getIntent().getStringExtra("pictureFileName");
        // Must be read before createPhotoView below, which branches on it; a missing extra
        // defaults to 0, the server path.
        flag = getIntent().getIntExtra("picture.flag", 0);

        // Creating the view also starts its image load, so loading begins before the adapter is
        // attached.
        pageViews.add(createPhotoView(fileName));


        // 设置ViewPager的滑动监听
        viewPager.setOnPageChangeListener(pageChangeListener);

        // 创建Adapter
        pagerAdapter = new ImagePagerAdapter(pageViews);

        // 设置Adapter
        viewPager.setAdapter(pagerAdapter);
        // 设置ViewPager的默认项

        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Builds one zoomable page, starts loading fileName into it according to flag, and returns the
     * view before the load completes.
     */
    private View createPhotoView(String fileName) {

        PhotoView photoView = new PhotoView(this);
        photoView.enable(); // 启用缩放

        // 添加照片项目的单击事件回调
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        if (flag == 0) {
            loadImage(ChatPicScanAcitivity.this, fileName, photoView);
        } else if (flag == 1) {
            ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024)) // 定义缓存大小
                    .memoryCacheSize(2 * 1024 * 1024)
                    .writeDebugLogs().build();

            // Configures the process-wide ImageLoader singleton with a 2 MB LRU memory cache
            // before the displayImage call below uses it.
            ImageLoader.getInstance().init(imageLoaderConfiguration);// 全局初始化图片加载者，建议在 Application 中设置此配置

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.imgbg_default_pic) // 在ImageView加载过程中显示图片
                    .cacheInMemory(true)  // 缓存到内存
                    .cacheOnDisk(true) // 缓存到sd卡
                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                    .build(); // 构建完成

            ImageLoader.getInstance().displayImage("file://" + fileName, photoView, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // 开始加载时显示进度条
                    loadingBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // 加载图片失败后的回调
                    String message = null;
                    // Maps the failure type to a Chinese toast text; any other type leaves message
                    // null.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "下载错误";
                            break;
                        case DECODING_ERROR:
                            message = "图片无法显示";
                            break;
                        case NETWORK_DENIED:
                            message = "网络有问题，无法下载";
                            break;
                        case OUT_OF_MEMORY:
                            message = "图片太大无法显示";
                            break;
                        case UNKNOWN:
                            message = "未知的错误";
                            break;
                        default:
                            break;
                    }

                    Toast.makeText(ChatPicScanAcitivity.this, message, Toast.LENGTH_SHORT).show();
                    // The bar is hidden on failure as well as on completion, so a failed load does
                    // not leave it on screen.
                    loadingBar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // 图片加载完成，隐藏进度条
                    loadingBar.setVisibility(View.GONE);

                }

            }, new ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current,
                              int total) {
                    // 监听图片下载的进度
                    if (total >= current) {
                        // Percent of bytes read, truncated, e.g. 512 of 2048 gives 25. The bar
                        // only moves forward, so a smaller value from a later callback is ignored.
                        int percent = (int) (((double) current / total) * 100);
                        if (percent > loadingBar.getProgress()) {
                            loadingBar.setProgress(percent);
                        }
                    }

                }
            });
        }

        // Tapping the picture closes the viewer; this is the click listener left on the view when
        // it is returned.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("finishi");
                finish();
            }
        });
        // 返回view
        return photoView;
    }


    /**
     * 加载图片
     *
     * @param fileName 文件名,从服务器获取
     * @param view     需要显示图片的控件
     */
    public void loadImage(Context context, String fileName, ImageView view) {
        // Builds the URL as downFileUrl?typeId=4&id=<doctor id>&fileName=<name>, taking the doctor
        // id from the logged-in user held by HmApplication; the name is appended as given.
        String fileNameUrl = ApiUrls.Endpoints.downFileUrl + "?typeId=4&id=" + HmApplication.getUserInfo().getDocId() + "&fileName=" + fileName;

        // xUtils binds the result to view using imageOptions, so the placeholder drawables and the
        // HTTPS params builder from onCreate apply here.
        x.image().bind(view, fileNameUrl, imageOptions, new Callback.ProgressCallback<Drawable>() {
            // Runs after the request ends, so the bar is hidden here on success; onSuccess does
            // nothing because the drawable is already bound to the view.
            @Override
            public void onFinished() {
                // 下载完成
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Drawable arg0) {
            }

            @Override
            public void onStarted() {
                // 开始下载
                loadingBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Same forward-only percentage as the local path, e.g. 300 of 1200 bytes gives 25.
                if (total >= current) {
                    int percent = (int) (((double) current / total) * 100);
                    if (percent > loadingBar.getProgress()) {
                        loadingBar.setProgress(percent);
                    }
                }
            }

            @Override
            public void onWaiting() {

            }
        });
    }


    /**
     * Serves pageViews as fixed pages. The count is captured once in the constructor, so views
     * added to the list later are not paged in.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private int size;

        public ImagePagerAdapter(ArrayList<View> pageViews) {
            this.pageViews = pageViews;
            this.size = pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key returned by instantiateItem is the view itself, so an identity
            // comparison matches them.
            return arg0 == arg1;
        }

        /**
         * Positions are reduced modulo size before the lookup, so any index maps onto the list,
         * e.g. 5 with one page gives 0.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPagerFixed) arg0).removeView(pageViews.get(arg1 % size));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        /**
         * Inserts the page at child index 0 of the pager. An exception from addView is swallowed,
         * and the same view is still returned as the page key.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            try {
                ((ViewPagerFixed) arg0).addView(pageViews.get(arg1 % size), 0);
            } catch (Exception e) {

            }

            return pageViews.get(arg1 % size);
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据变化时让所有页面重新创建
            return POSITION_NONE;
        }

    }


    /**
     * All three callbacks are empty, so registering this listener in onCreate has no effect on
     * paging.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

}
