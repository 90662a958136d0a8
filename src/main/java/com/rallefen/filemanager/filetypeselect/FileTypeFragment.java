/*
 * Hosts six file-category pages in a ViewPager, with a row of category tabs above them, and passes
 * the single/multiple-choice flag on to each page. onCreateView builds the category helper first,
 * then wires the tabs, and last creates one FileListFragment per category. Each of those gets a
 * cursor that onCategorySelected queries after switching the helper's current category. Tab clicks
 * move the pager and page changes recolor the tabs, both using one index order: music 0, video 1,
 * picture 2, document 3, zip 4, apk 5. The choice flag survives recreation through the saved-state
 * bundle.
 */
package com.rallefen.filemanager.filetypeselect;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallefen.filemanager.R;
import com.rallefen.filemanager.filetypeselect.adapter.MyFragmentPagerAdapter;
import com.rallefen.filemanager.filetypeselect.utils.FileCategoryHelper;
import com.rallefen.filemanager.filetypeselect.utils.FileSortHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FileTypeFragment extends Fragment {

    private static final String TAG = "FileTypeFragment";
    private ViewPager mPager;
    /**
     * Shared query state: onRefreshFileList reads whichever category was last set on this helper,
     * so setCurCategory has to run before each query.
     */
    private FileCategoryHelper mFileCagetoryHelper;
    /**
     * Holds the pages in pager order; a page's position in this list is the index that tab clicks
     * and onPageSelected use for it.
     */
    private ArrayList<Fragment> fragmentsList;
    private TextView category_apk;
    private TextView category_music;
    private TextView category_video;
    private TextView category_picture;
    private TextView category_document;
    private TextView category_zip;
    private Resources resources;

    private Context mContext;
    private int chice;// 单选还是多选，传入到FileListFragment
    private static final String STATE_CHICE = "chice";

    public FileTypeFragment() {
    }

    /**
     * On recreation the platform uses the no-argument constructor, so the flag then comes back
     * only through onCreate reading the saved bundle.
     */
    public FileTypeFragment(int chice) {
        this.chice = chice;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CHICE, chice);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current field value is the fallback, so a missing key leaves the constructor's
            // value unchanged.
            chice = savedInstanceState.getInt(STATE_CHICE, chice);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sfm_activity_filetypeselector, null);
        // Both fields have to be set before InitTextView and initFragment run: the first uses
        // resources for tab colors and the second uses the helper for every category query.
        resources = getResources();
        mFileCagetoryHelper = new FileCategoryHelper(mContext);

        InitTextView(view);
        initFragment(view);
        return view;
    }

    /**
     * Binds the six tabs to pager pages; changing an index here also means changing the
     * fragmentsList order and the onPageSelected cases.
     */
    private void InitTextView(View view) {
        category_music = (TextView) view.findViewById(R.id.category_music);
        category_video = (TextView) view.findViewById(R.id.category_video);
        category_picture = (TextView) view.findViewById(R.id.category_picture);
        category_document = (TextView) view.findViewById(R.id.category_document);
        category_zip = (TextView) view.findViewById(R.id.category_zip);
        category_apk = (TextView) view.findViewById(R.id.category_apk);
        category_picture.setTextColor(resources.getColor(R.color.category_text_select));
        category_music.setOnClickListener(new MyOnClickListener(0));
        category_video.setOnClickListener(new MyOnClickListener(1));
        category_picture.setOnClickListener(new MyOnClickListener(2));
        category_document.setOnClickListener(new MyOnClickListener(3));
        category_zip.setOnClickListener(new MyOnClickListener(4));
        category_apk.setOnClickListener(new MyOnClickListener(5));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initFragment(View view) {
        mPager = (ViewPager) view.findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        // Each onCategorySelected call switches the helper's category and queries it at once. All
        // six cursors are therefore created here, before any page is shown, and Apk is left as the
        // helper's current category.
        Fragment musicfragment = FileListFragment.newInstance(onCategorySelected(FileCategoryHelper.FileCategory.Music), chice);
        Fragment videoFragment = FileListFragment.newInstance(onCategorySelected(FileCategoryHelper.FileCategory.Video), chice);
        Fragment pictureFragment = FileListFragment.newInstance(onCategorySelected(FileCategoryHelper.FileCategory.Picture), chice);
        Fragment documentFragment = FileListFragment.newInstance(onCategorySelected(FileCategoryHelper.FileCategory.Doc), chice);
        Fragment zipFragment = FileListFragment.newInstance(onCategorySelected(FileCategoryHelper.FileCategory.Zip), chice);
        Fragment apkFragment = FileListFragment.newInstance(onCategorySelected(FileCategoryHelper.FileCategory.Apk), chice);
        fragmentsList.add(musicfragment);
        fragmentsList.add(videoFragment);
        fragmentsList.add(pictureFragment);
        fragmentsList.add(documentFragment);
        fragmentsList.add(zipFragment);
        fragmentsList.add(apkFragment);
        // Pages are managed by this fragment's child fragment manager.
        mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        // Opens on the picture page. The change listener is attached only on the next line, so
        // this selection fires no onPageSelected, and the picture tab's highlight comes from
        // InitTextView instead.
        mPager.setCurrentItem(2);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Runs the helper's query for its current category, using the sort method of the given
     * FileSortHelper, so the result depends on the last setCurCategory call.
     */
    public Cursor onRefreshFileList(String path, FileSortHelper sort) {
        FileCategoryHelper.FileCategory curCategory = mFileCagetoryHelper.getCurCategory();
        return mFileCagetoryHelper.query(curCategory, sort.getSortMethod());
    }

    /**
     * Returns a cursor only when the requested category differs from the helper's current one; in
     * that case it switches the helper and queries with a new FileSortHelper. If the category is
     * already current, or any step throws, it returns null and that page is created with a null
     * cursor.
     */
    private Cursor onCategorySelected(FileCategoryHelper.FileCategory category) {
        Cursor cursor = null;
        try {
            if (mFileCagetoryHelper.getCurCategory() != category) {
                mFileCagetoryHelper.setCurCategory(category);
                cursor = onRefreshFileList("/" + mFileCagetoryHelper.getCurCategoryNameResId() +
                        getString(mFileCagetoryHelper.getCurCategoryNameResId()), new FileSortHelper());
            }
        } catch (Exception e) {

        }

        return cursor;
    }

    /**
     * Click handler for one category tab. It moves the pager to the page index given at
     * construction; if that changes the page, onPageSelected then recolors the tabs.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * Only page selection is handled; the two scroll callbacks are left empty.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Each case paints all six tabs, the selected one with category_text_select and the
            // others with category_text, so no earlier highlight remains. An index outside 0–5
            // changes nothing.
            switch (i) {
                case 0:
                    category_video.setTextColor(resources.getColor(R.color.category_text));
                    category_picture.setTextColor(resources.getColor(R.color.category_text));
                    category_document.setTextColor(resources.getColor(R.color.category_text));
                    category_music.setTextColor(resources.getColor(R.color.category_text_select));
                    category_zip.setTextColor(resources.getColor(R.color.category_text));
                    category_apk.setTextColor(resources.getColor(R.color.category_text));
                    break;
                case 1:
                    category_music.setTextColor(resources.getColor(R.color.category_text));
                    category_picture.setTextColor(resources.getColor(R.color.category_text));
                    category_document.setTextColor(resources.getColor(R.color.category_text));
                    category_video.setTextColor(resources.getColor(R.color.category_text_select));
                    category_zip.setTextColor(resources.getColor(R.color.category_text));
                    category_apk.setTextColor(resources.getColor(R.color.category_text));

                    break;
                case 2:
                    category_music.setTextColor(resources.getColor(R.color.category_text));
                    category_video.setTextColor(resources.getColor(R.color.category_text));
                    category_document.setTextColor(resources.getColor(R.color.category_text));
                    category_picture.setTextColor(resources.getColor(R.color.category_text_select));
                    category_zip.setTextColor(resources.getColor(R.color.category_text));
                    category_apk.setTextColor(resources.getColor(R.color.category_text));
                    break;
                case 3:
                    category_music.setTextColor(resources.getColor(R.color.category_text));
                    category_video.setTextColor(resources.getColor(R.color.category_text));
                    category_picture.setTextColor(resources.getColor(R.color.category_text));
                    category_document.setTextColor(resources.getColor(R.color.category_text_select));
                    category_zip.setTextColor(resources.getColor(R.color.category_text));
                    category_apk.setTextColor(resources.getColor(R.color.category_text));

                    break;
                case 4:
                    category_music.setTextColor(resources.getColor(R.color.category_text));
                    category_video.setTextColor(resources.getColor(R.color.category_text));
                    category_picture.setTextColor(resources.getColor(R.color.category_text));
                    category_document.setTextColor(resources.getColor(R.color.category_text));
                    category_zip.setTextColor(resources.getColor(R.color.category_text_select));
                    category_apk.setTextColor(resources.getColor(R.color.category_text));

                    break;
                case 5:
                    category_music.setTextColor(resources.getColor(R.color.category_text));
                    category_video.setTextColor(resources.getColor(R.color.category_text));
                    category_picture.setTextColor(resources.getColor(R.color.category_text));
                    category_document.setTextColor(resources.getColor(R.color.category_text));
                    category_zip.setTextColor(resources.getColor(R.color.category_text));
                    category_apk.setTextColor(resources.getColor(R.color.category_text_select));

                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
