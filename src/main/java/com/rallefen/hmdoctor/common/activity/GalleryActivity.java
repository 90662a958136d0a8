/*
 * Swipe viewer for a set of images, with the source chosen by the intent. When the "flag" extra
 * equals "flag", it shows the files of the passed ConsultDataBean, loads them by id and hides
 * delete. Otherwise it shows the bitmaps in the shared Bimp.tempSelectBitmap list, and delete
 * removes entries from that list itself. onCreate builds one PhotoView per image into listViews,
 * hands that list to MyPageAdapter and jumps to the KEY_INDEX page. The page listener keeps
 * location and the "(current/total)" title in step as the user swipes.
 */
package com.rallefen.hmdoctor.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.piczoom.PhotoView;
import com.rallefen.hmdoctor.common.utils.Bimp;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.utils.PublicWay;
import com.rallefen.hmdoctor.common.views.ViewPagerFixed;
import com.rallefen.hmdoctor.consultation.bean.ConsultDataBean;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;

/**
 * 图片浏览类
 */
@ContentView(R.layout.activity_gallery)
public class GalleryActivity extends BaseActivity {
    /**
     * Intent extra holding the zero-based page to open. location falls back to 1 when it is
     * absent, and the title shows location + 1.
     */
    public static String KEY_INDEX = "key.imagebrowse.index";
    private int location = 1;
    private ArrayList<View> listViews = null;
    private Context mContext;

    private TextView title, del_bt;
    private ImageButton back_bt;
    private Intent intent;
    private String flag;
    ImageLodUtil imageLodUtil;
    private ConsultDataBean datas;
    int position;

    private MyPageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        PublicWay.activityList.add(this);
        mContext = this;
        imageLodUtil = new ImageLodUtil(this);
        title = (TextView) findViewById(R.id.tv_title_gallery);
        back_bt = (ImageButton) findViewById(R.id.gallery_back);
        del_bt = (TextView) findViewById(R.id.gallery_del);
        back_bt.setOnClickListener(new BackListener());
        del_bt.setOnClickListener(new DelListener());
        intent = getIntent();
        location = intent.getIntExtra(KEY_INDEX, 1);
        position = intent.getIntExtra("position", 1);
        flag = intent.getStringExtra("flag");
        datas = (ConsultDataBean) intent.getSerializableExtra("item");
        // Sets the title from the start index before any page is shown. For example, index 0 with
        // three images gives (1/3).
        isShowOkBt();
        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        pager.setOnPageChangeListener(pageChangeListener);
        // Each source entry gets exactly one PhotoView, so listViews ends up with one page per
        // image in the chosen source.
        if ("flag".equals(flag)) {
            del_bt.setVisibility(View.GONE);
            for (int i = 0; i < datas.getFiles().size(); i++) {
                initListViews(null, datas.getFiles().get(i).getFileId());
            }
        } else {
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                initListViews(Bimp.tempSelectBitmap.get(i).getBitmap(), null);

            }
        }
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        // The adapter is set before setCurrentItem so that the jump lands on an existing page.
        pager.setCurrentItem(location);
    }

    /**
     * Only one of the two arguments is used. In flag mode, id is passed to loadDataBigImg;
     * otherwise, bm is set directly on the view.
     */
    private void initListViews(Bitmap bm, String id) {
        if (listViews == null)
            listViews = new ArrayList<>();
        PhotoView img = new PhotoView(this, null);
        img.setBackgroundColor(0x00ffffff);
        if ("flag".equals(flag)) {
            imageLodUtil.loadDataBigImg(img, id);
        } else {
            img.setImageBitmap(bm);
        }
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listViews.add(img);
    }

    /**
     * The title is set only when at least one of the two sources holds entries.
     */
    public void isShowOkBt() {
        if (Bimp.tempSelectBitmap.size() > 0 || datas.getFiles().size() > 0) {
            if ("flag".equals(flag)) {
                title.setText("病历资料(" + (location + 1) + "/"
                        + datas.getFiles().size() + ")");

            } else {
                title.setText("图片浏览(" + (location + 1) + "/"
                        + Bimp.tempSelectBitmap.size() + ")");
            }
        }
    }

    /**
     * Pages over the shared listViews list. size is cached whenever the list is set, so after
     * removing a view the caller must call setListViews before notifyDataSetChanged, or getCount
     * reports the old count.
     */
    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;

        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and re-create every page on notifyDataSetChanged.
            // The delete path relies on this after it removes a view.
            return POSITION_NONE;
        }

        /**
         * Indices are taken modulo size. Since getCount returns size, every position the pager
         * passes is below it and the modulo leaves it unchanged.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(listViews.get(arg1 % size));

        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            // addView throws if the view already has a parent. That exception is swallowed, and
            // the same view is still returned as the page key.
            try {
                ((ViewPagerFixed) arg0).addView(listViews.get(arg1 % size), 0);

            } catch (Exception e) {
            }
            return listViews.get(arg1 % size);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key is the view itself, so an identity check is enough.
            return arg0 == arg1;
        }
    }

    private ViewPagerFixed pager;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // location tracks the selected page, and DelListener uses it as the index to remove.
            location = arg0;
            if ("flag".equals(flag)) {
                title.setText("病历资料(" + (arg0 + 1) + "/"
                        + datas.getFiles().size() + ")");
            } else {
                title.setText("图片浏览(" + (arg0 + 1) + "/"
                        + Bimp.tempSelectBitmap.size() + ")");
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class DelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Deleting the only remaining image clears the shared list and closes the viewer
            // instead of leaving an empty pager.
            if (listViews.size() == 1) {
                Bimp.tempSelectBitmap.clear();

                title.setText("图片浏览(" + location + "/"
                        + Bimp.tempSelectBitmap.size() + ")");
                finish();
            } else {
                // The same index is removed from Bimp.tempSelectBitmap and from listViews, so the
                // two lists stay aligned page for page.
                Bimp.tempSelectBitmap.remove(location);
                LogUtil.i(location + "移除前");
                // All pages are detached first, so the remaining views have no parent when
                // instantiateItem adds them again.
                pager.removeAllViews();
                listViews.remove(location);
                // Refreshes the cached size. For example, removing index 1 of 3 leaves size 2 and
                // the title (2/2), since location still holds 1.
                adapter.setListViews(listViews);
                title.setText("图片浏览(" + (location + 1) + "/"
                        + Bimp.tempSelectBitmap.size() + ")");
                adapter.notifyDataSetChanged();

            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity. Returning true for every key means no key event reaches the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

}
