/*
 * Shows every image message of one conversation in a swipeable pager, opening at the message whose
 * id came in the intent. A MessageFetcher delivers image messages in batches. Each batch is
 * prepended to messages, and one PhotoView per message is inserted just after a loading
 * placeholder kept at page 0, so while that placeholder exists page p shows messages[p - 1].
 * Swiping onto page 0 requests the next batch. Once the fetcher reports code 0 the placeholder is
 * dropped and page p shows messages[p]. ImagePagerAdapter starts decoding or downloading a page's
 * original image when the pager builds that page, and loadedStates records per page whether its
 * image is shown, which drives the loading bar on page changes.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.MessageFactory;
import com.rallefen.hmdoctor.chat.call.MessageFetcher;
import com.rallefen.hmdoctor.common.photoview.PhotoView;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.FileUtil;
import com.rallefen.hmdoctor.common.views.ViewPagerFixed;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_image_view)
public class ImageViewActivity extends PermissionBaseActivity {

    @ViewInject(R.id.vpf_imageview)
    private ViewPagerFixed viewPager;
    /**
     * Each fetched message is inserted at index 0, so the latest batch sits in front of earlier
     * ones, in reverse order of its list.
     */
    private ArrayList<TIMMessage> messages = new ArrayList<>(); //保存当前会话的所有图片消息
    /**
     * Entry 0 is the loading placeholder until the fetcher reports the end; the other entries line
     * up one-to-one with messages.
     */
    private ArrayList<View> pageViews = new ArrayList<>();   //保存当前会话的所有图片的view
    @ViewInject(R.id.loading_imageview)
    private View loadingView;
    private String msgId;
    private String identify;
    private MessageFetcher messageLoader;
    /**
     * -1 means the opening message has not been found yet, a value >= 0 is its page (message index
     * + 1) before the adapter exists, and -2 means the pager is already set up.
     */
    private int index = -1;
    /**
     * Page the user is on; loadImage compares against it so that only the visible page toggles the
     * loading bar.
     */
    private int currentIndex = 0;
    private View loadingPage;
    private ImagePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identify = getIntent().getStringExtra("identify");
        msgId = getIntent().getStringExtra("msgId");
        //正在加载界面,主要目的是占位
        loadingPage = LayoutInflater.from(this).inflate(R.layout.layout_imageview_loading, null);
        pageViews.add(loadingPage);
        viewPager.addOnPageChangeListener(pageChangeListener);
        messageLoader = new MessageFetcher(identify, new MessageFetcher.FetchCallback() {
            @Override
            public void onMessagesLoaded(ArrayList<TIMMessage> listMsg, int code) {

                //加载完了
                if (code == 0) {
                    ToastUtils.toast(ImageViewActivity.this, "已经加载全部数据");
                    // Removing the placeholder makes pageViews and messages the same size, which
                    // is how instantiateItem and onPageSelected tell that loading is over.
                    pageViews.remove(0);//清除一个页面
                    pagerAdapter.notifyDataSetChanged();
                } else if (listMsg.size() > 0) {
                    // Example: messages [a] plus a batch [m1, m2] becomes [m2, m1, a].
                    for (TIMMessage msg : listMsg) {
                        messages.add(0, msg);
                    }

                    // The search runs only until the opening message is found; once index is set,
                    // later batches skip it.
                    if (index == -1) {
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getMsgId().equals(msgId)) {
                                index = i + 1; //0为loadingPage
                                break;
                            }
                        }
                    }
                    //初始化
                    if (index >= 0) {
                        // Pages are created for every message loaded so far, not just this batch,
                        // because no adapter existed yet; inserting at 1 keeps the placeholder at
                        // 0.
                        for (int j = 0; j < messages.size(); j++) {
                            LogUtil.i("listMsg index:" + j);
                            pageViews.add(1, createPhotoView());
                        }
                        pagerAdapter = new ImagePagerAdapter();
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(index);
                        // -2 routes every later batch to the branch that only adds that batch's
                        // pages.
                        index = -2;
                        //隐藏加载条
                        loadingView.setVisibility(View.GONE);
                    } else if (index == -2) { //补充数据
                        // Example: pages [load, A, B] and a batch of 3 give [load, n1, n2, n3, A,
                        // B]; num is 3, so the pager lands on n3, right before A.
                        int num = 0;
                        for (int j = 0; j < listMsg.size(); j++) {
                            LogUtil.i("listMsg index:" + j);
                            pageViews.add(1, createPhotoView());
                            num++;
                        }
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(num);
                    } else { //继续获取数据
                        // The opening message is not in what has loaded so far, so the next batch
                        // is requested straight away.
                        messageLoader.fetchImageMessages();
                    }
                } else {
                    // An empty batch without the end code just asks for the next one.
                    messageLoader.fetchImageMessages();
                }
            }

            @Override
            public void onError() {

            }
        });
        messageLoader.fetchImageMessages();

    }

    /**
     * Keys are page positions: false while an image is loading or after a failed download, true
     * once a bitmap was handled; a page with no entry leaves the loading bar as it is.
     */
    Map<Integer, Boolean> loadedStates = new HashMap<>();
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            LogUtil.i("onPageSelected" + position);
            currentIndex = position;
            // Reaching page 0 while the placeholder still exists means the user scrolled to the
            // front edge, which pulls in the next batch.
            if (position == 0 && pageViews.size() != messages.size()) {
                LogUtil.i("onPageSelected 最后一页开始加载" + position);
                messageLoader.fetchImageMessages();
            }
            //是否加载好了
            if (loadedStates.get(position) != null) {
                if (loadedStates.get(position)) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * 创建PhotoView
     */
    private View createPhotoView() {
        PhotoView photoView = new PhotoView(this);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The default picture stays visible until loadImage sets the decoded bitmap.
        photoView.setImageResource(R.mipmap.default_black_pic);
        photoView.enable();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the image closes the viewer.
                finish();
                DateUtils2.playForwardTransition(ImageViewActivity.this);
            }
        });
        return photoView;
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.i("destroyItem");
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.i("instantiateItem");
            try {
                // With the placeholder present, page p maps to messages[p - 1] and page 0 loads
                // nothing.
                if (messages.size() != 0 && position != 0 && pageViews.size() != messages.size()) {
                    TIMMessage message = messages.get(position - 1);
                    TIMImage image = getOriginalImage(message);
                    loadImage(image, ImageViewActivity.this, (ImageView) pageViews.get(position), position, loadedStates);

                } else if (pageViews.size() == messages.size()) {
                    TIMMessage message = messages.get(position);
                    TIMImage image = getOriginalImage(message);
                    loadImage(image, ImageViewActivity.this, (ImageView) pageViews.get(position), position, loadedStates);
                }
            } catch (Exception e) {
                LogUtil.i("Exception:" + e.getMessage());
            }
            // The view is added even when loading failed, so the pager always gets the page object
            // it expects.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which is
            // needed because inserting views at index 1 shifts the position of each existing page.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


    /**
     * 获取原始图
     *
     * @param msg 消息体
     * @return 原始图
     */
    private TIMImage getOriginalImage(TIMMessage msg) {
        // The first element of the message is cast to an image element, so a message whose first
        // element is not an image throws here.
        TIMImageElem imageElem = (TIMImageElem) MessageFactory.getMessage(msg).getMessage().getElement(0);
        Iterator<TIMImage> it = imageElem.getImageList().iterator();
        while (it.hasNext()) {
            TIMImage image = it.next();
            // Returns the first image typed Original, or null when the list has none.
            if (image.getType() == TIMImageType.Original) {
                return image;
            }
        }
        return null;
    }


    /**
     * The index parameter is the page position and shadows the field of the same name.
     */
    private void loadImage(final TIMImage image, final Context context, final ImageView imageView, final int index, final Map<Integer, Boolean> loadedStates) {

        // Marked false before anything else so that selecting this page mid-load shows the loading
        // bar.
        loadedStates.put(index, false);

        // When FileUtil.V is true for the uuid and the file at FileUtil.D's path has reached
        // image.getSize(), it is decoded without a download; otherwise the image is downloaded.
        if (FileUtil.isCacheFileExist(image.getUuid())
                && new File(FileUtil.getCacheFilePath(image.getUuid())).length() >= image.getSize()) {
            // The cached file is decoded synchronously on this thread, so the bar shows only
            // around that decode.
            if (index == currentIndex) {
                loadingView.setVisibility(View.VISIBLE);
            }
            Bitmap bitmap = decodeSampledBitmap(FileUtil.getCacheFilePath(image.getUuid()));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

            loadedStates.put(index, true);

            if (index == currentIndex) {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            if (index == currentIndex) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Downloads into the same cache path that is decoded on success, so the next visit to
            // this image can take the cached branch.
            image.getImage(FileUtil.getCacheFilePath(image.getUuid()), new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    Toast.makeText(context, HmApplication.getContext().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                    // The state stays false after a failure, so selecting this page later shows
                    // the loading bar again.
                    loadedStates.put(index, false);
                    if (index == currentIndex) {
                        loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess() {
                    Bitmap bitmap = decodeSampledBitmap(FileUtil.getCacheFilePath(image.getUuid()));
                    if (bitmap != null) imageView.setImageBitmap(bitmap);
                    loadedStates.put(index, true);
                    if (index == currentIndex) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 解析图片,按屏幕一半的尺寸缩小采样,并按EXIF方向旋转
     */
    private Bitmap decodeSampledBitmap(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, with no pixel memory allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int reqWidth;
        int reqHeight;
        // Example: a 4000x3000 image on a 1080-wide screen gives reqWidth 540 and reqHeight
        // 540*3000/4000 = 405.
        if (width > height) {
            reqWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
            reqHeight = reqWidth * height / width;
        } else {
            reqHeight = getWindowManager().getDefaultDisplay().getHeight() / 2;
            reqWidth = width * reqHeight / height;
        }
        /*
         *options.inSampleSize表示缩略图大小是原始图片大小的多少分之一。若该值为3
         *则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9
         */
        int sampleSize = 1;
        // The sample size doubles while both half-dimensions still exceed the target; for
        // 4000x3000 against 540x405 it goes 1, 2, 4 and stops because 1500/4 = 375 is not above
        // 405, giving a 1000x750 bitmap.
        if (height > reqHeight
                || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / sampleSize > reqHeight
                    && halfWidth / sampleSize > reqWidth) {
                sampleSize *= 2;
            }
        }
        try {
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();
            Bitmap bitmap = BitmapFactory.decodeFile(file, options);
            // A null bitmap means the file could not be decoded; the user gets a toast and the
            // caller gets null, which both callers skip.
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                return null;
            }
            ExifInterface exifInterface = new ExifInterface(file);
            // Only ROTATE_90, ROTATE_180 and ROTATE_270 add a rotation. Any other value keeps the
            // identity matrix.
            int degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270f);
                    break;
            }
            // Returns a rotated copy with filtering on; with the identity matrix the pixels keep
            // their orientation.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            // If the EXIF data cannot be read, the already decoded bitmap is dropped and null is
            // returned.
            return null;
        }
    }

}
