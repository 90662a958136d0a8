/*
 * Shows full-screen image pages and lets the user tick images up to a limit, then returns the
 * ticked paths to the caller. The images come from the IMAGE_LIST extra. When that extra is
 * absent, a LoaderCallback fetches them and calls getData, and only then does init wire up the
 * pager, indicator and checkmark. selectList is the shared state: the checkmark adds or removes
 * the current page's path, and the list is returned with RESULT_OK on commit or with result code 1
 * on back.
 */
package com.rallefen.filemanager.imagebrowser.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.filemanager.R;
import com.rallefen.filemanager.imageselect.LoaderCallback;
import com.rallefen.filemanager.imageselect.MultiImageSelectorActivity;
import com.rallefen.filemanager.filetypeselect.bean.Folder;
import com.rallefen.filemanager.imageselect.bean.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片优化查看activity
 *
 */
public class ImagePagerActivity extends FragmentActivity implements LoaderCallback.LoadFinishedLisenter {
    /**
     * Assigned in init, so it stays null until images are available; onSaveInstanceState checks
     * for that.
     */
    private HackyViewPager mPager;
    /**
     * getCount reports 0 while this is null, for example before the loader has delivered.
     */
    private List<Image> imageList; //图片链接列表
    /**
     * Holds paths compared with equals against Image.path. onCreate replaces null with an empty
     * ArrayList, so later size and contains calls always have a list.
     */
    public List<String> selectList; // 已选中的图片
    public String listPath;         // 图片文件

    private int pagerPosition;
    private TextView indicator;
    private ImageView checkmark;
    private Button commit;
    private LoaderCallback mLoaderCallback;
    private ImageView iv_back;
    private RelativeLayout footer;
    private RelativeLayout rl_titlebar;
    public static final String EXTRA_IMAGE_INDEX = "image_index"; // 默认显示第几张图片的下标
    public static final String BROWSETYPE = "browse_type";        // 浏览方式(本地图片、网络图片等);
    public static final String SELECT_IMAGE_LIST = "select_image_list"; // 已经选中的数据
    public static final String LIST_PATH = "list_path";
    public static final String IMAGE_LIST = "image_list";

    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * setCheck refuses further ticks once selectList reaches this size. The default is 9.
     */
    private int maxImageCount; // 最多可选择的图片张数

    /**
     * This is the key under which the fragment activity saves its fragments' state; onCreate
     * clears it.
     */
    private static final String FRAGMENTS_TAG = "android:support:fragments";

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 防止Activity销毁时恢复数据保存之前的fragment
        if (savedInstanceState != null) {
            // This must happen before super.onCreate, because that call is where saved fragments
            // would otherwise be restored.
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        // This static flag is set by MultiImageSelectorActivity.onCreate. While it still holds its
        // default of false, this screen uses portrait.
        if (MultiImageSelectorActivity.isLandScape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.sfm_image_detail_pager);

        // The literal 0 equals PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
            Toast.makeText(this, "请检查存储权限", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        getIntent().getIntExtra(BROWSETYPE, 10);

        imageList = (List<Image>) getIntent().getSerializableExtra(IMAGE_LIST);
        selectList = getIntent().getStringArrayListExtra(SELECT_IMAGE_LIST);
        listPath = getIntent().getStringExtra(LIST_PATH);
        maxImageCount = getIntent().getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);

        rl_titlebar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        footer = (RelativeLayout) findViewById(R.id.footer);

        // Starts at the caller's index (default 0); a saved position replaces it further down.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The cast holds because selectList is either the ArrayList read from the extra or
                // a new ArrayList. Result code 1 is the value the selector's onActivityResult
                // treats, for request 999, as a selection update rather than a final result.
                intent.putStringArrayListExtra("path", (ArrayList<String>) selectList);
                setResult(1, intent);
                finish();
            }
        });

        commit = (Button) findViewById(R.id.commit);
        if (savedInstanceState != null) {
            // After recreation, the saved page wins over the index from the intent.
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        if (selectList == null) {
            selectList = new ArrayList<>();
        }

        // 没有传入图片列表时，从存储卡中加载图片
        if (imageList == null) {
            Bundle bundle = new Bundle();
            bundle.putString("path", listPath);
            mLoaderCallback = new LoaderCallback(this, this);

            // An empty listPath starts loader id 0 with no arguments. Any other value, including
            // null, starts loader id 1 with the path in the bundle. Either way the results arrive
            // in getData.
            if ("".equals(listPath)) {
                getSupportLoaderManager().initLoader(0, null, mLoaderCallback);
            } else {
                getSupportLoaderManager().initLoader(1, bundle, mLoaderCallback);
            }

        } else {
            init();
        }

    }

    /**
     * Requires imageList to be set. The adapter is attached before the indicator reads getCount,
     * and the page listener is registered before setCurrentItem so that jumping to a later page
     * updates the indicator and checkmark.
     */
    void init() {
        updateDoneText();
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // Committing with nothing ticked returns the page being shown. For example, on
                // page 3 with no ticks the result is the single path of imageList.get(2).
                if (selectList.size() == 0) {
                    selectList.add(imageList.get(mPager.getCurrentItem()).path);
                }
                //其他地方需要获取图片就需要传递到其他的activity
                data.putStringArrayListExtra("path", (ArrayList<String>) selectList);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mPager = (HackyViewPager) findViewById(R.id.pager);

        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        checkmark = (ImageView) findViewById(R.id.checkmark);
        checkmark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles from the list's actual contents rather than from the icon currently
                // shown.
                int posion = mPager.getCurrentItem();
                boolean ischeck = isValidateCheck(posion);
                setCheck(!ischeck);
            }
        });

        // Starts at 1 of the total; onPageSelected rewrites this text when setCurrentItem moves to
        // another page.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
                .getAdapter().getCount());
        indicator.setText(text);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position is 0-based but shown 1-based, so position 4 of 10 images reads as 5
                // of 10.
                CharSequence text = getString(R.string.viewpager_indicator,
                        position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
                boolean isCheck = isValidateCheck(position);
                if (isCheck) {
                    checkmark.setImageResource(R.drawable.sfm_btn_selected);
                } else {
                    checkmark.setImageResource(R.drawable.sfm_btn_unselected);
                }
            }

        });

        // Moving to page 0 fires no onPageSelected, because the pager is already there, so the
        // checkmark for page 0 is set by hand just below.
        mPager.setCurrentItem(pagerPosition);
        if (pagerPosition == 0) {
            if (isValidateCheck(0)) {
                checkmark.setImageResource(R.drawable.sfm_btn_selected);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("path", (ArrayList<String>) selectList);
        setResult(1, intent);
        finish();
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = imageList.get(position).path;
            return ImageDetailFragment.newInstance("file://" + url);
        }
    }

    /**
     * The footer always follows the title bar's current visibility. INVISIBLE keeps both views'
     * layout space, so the pages do not shift.
     */
    public void hidebar() {
        if (rl_titlebar.getVisibility() == View.VISIBLE) {
            rl_titlebar.setVisibility(View.INVISIBLE);
            footer.setVisibility(View.INVISIBLE);
        } else {
            rl_titlebar.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void updateDoneText() {
        // With nothing selected the button shows only the done text; with 2 of at most 9 selected
        // it shows the done text followed by (2/9).
        if (selectList.size() == 0) {
            commit.setText(R.string.action_done);
        } else {
            commit.setText(String.format("%s(%d/%d)", getString(R.string.action_done),
                    selectList.size(), maxImageCount));
        }
    }

    public void setCheck(boolean check) {
        // Does nothing until images exist, because the current page must index into imageList.
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        if (check) {
            // 判断是否已达到可选图片的上限
            if (selectList.size() >= maxImageCount) {
                Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            checkmark.setImageResource(R.drawable.sfm_btn_selected);
            // Acts on the page currently shown, not on a position passed in.
            selectList.add(imageList.get(mPager.getCurrentItem()).path);
        } else {
            checkmark.setImageResource(R.drawable.sfm_btn_unselected);
            // List.remove drops only the first matching path.
            selectList.remove(imageList.get(mPager.getCurrentItem()).path);
        }
        updateDoneText();
    }

    /**
     * A linear scan over selectList that returns true once any entry equals this page's path.
     */
    private boolean isValidateCheck(int position) {
        boolean isCheck = false;
        for (String imageurl : selectList) {
            if (imageList.get(position).path.equals(imageurl)) {
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mPager is still null while the loader is running; in that case the pending pagerPosition
        // is saved so the intended page survives recreation.
        outState.putInt(STATE_POSITION, mPager != null ? mPager.getCurrentItem() : pagerPosition);
    }

    @Override
    public void getData(List<Image> datalist, ArrayList<Folder> folders) {
        imageList = datalist;
        init();
    }
}
