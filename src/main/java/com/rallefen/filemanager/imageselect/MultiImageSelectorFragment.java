/*
 * Shows a grid of device images to pick from, with an optional camera cell first, and reports
 * picks to the host activity through Callback. LoaderCallback supplies the data: onActivityCreated
 * starts the all-images loader, the folder chooser restarts it for a single folder, and getData
 * swaps in the new lists. Selected paths are kept in resultList. The checkmarks, the preview
 * button label and the preview screen all read it, and a result coming back from the preview
 * replaces it. currentFolderPath decides whether the camera cell is shown and whether the folder
 * list is refreshed.
 */
package com.rallefen.filemanager.imageselect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.filemanager.R;
import com.rallefen.filemanager.filetypeselect.bean.Folder;
import com.rallefen.filemanager.fileselect.StorageUtils;
import com.rallefen.filemanager.imagebrowser.ui.ImagePagerActivity;
import com.rallefen.filemanager.imageselect.bean.Image;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片网格：全部图片或某个文件夹的图片，可拍照、单选、多选（勾选框），点击图片预览。
 * 参数：EXTRA_SELECT_COUNT、EXTRA_SELECT_MODE、EXTRA_SHOW_CAMERA、"default_result"（已选路径）。
 */
public class MultiImageSelectorFragment extends Fragment implements LoaderCallback.LoadFinishedLisenter {

    /**
     * 选择结果回调，宿主Activity实现
     */
    public interface Callback {
        /**
         * Single mode: called with the path of the tapped image.
         */
        void onSingleImageSelected(String path);

        /**
         * Multi mode: called after a path has been added to resultList.
         */
        void onImageSelected(String path);

        /**
         * Multi mode: called after a path has been removed from resultList.
         */
        void onImageUnselected(String path);

        /**
         * Called with the target file once the camera app returns RESULT_OK.
         */
        void onCameraShot(File imageFile);
    }

    /**
     * Request code for the camera intent. The intent is started from this fragment, so its result
     * arrives in this onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;
    /**
     * 预览（ImagePagerActivity）的请求码，由宿主Activity接收，返回码1时再转给本页
     */
    private static final int REQUEST_PREVIEW = 999;
    /**
     * Carries mTmpFile's path across recreation, so a camera result that reaches a recreated
     * fragment still finds its file.
     */
    private static final String KEY_TEMP_FILE = "key_temp_file";

    private Callback mCallback;
    /**
     * Maximum size of resultList when selecting by checkmark; defaults to 9.
     */
    private int mDesireImageCount;
    private int mode;
    private boolean mIsShowCamera;
    /**
     * Selected paths in selection order. Filled from the defaults and by toggles, and replaced by
     * preview results.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    /**
     * The current loader result. Grid positions map onto it, shifted by one when the camera cell
     * is shown.
     */
    private List<Image> images = new ArrayList<Image>();
    /**
     * Folder groups from the last all-images load; the folder chooser lists these.
     */
    private ArrayList<Folder> folders = new ArrayList<Folder>();
    /**
     * 当前显示的文件夹，""表示全部图片
     */
    private String currentFolderPath = "";
    /**
     * Target file of the most recent camera capture; null until a capture is started.
     */
    private File mTmpFile;

    private GridView mGridView;
    private Button mCategoryBtn;
    private Button mPreviewBtn;
    private ImageGridAdapter mAdapter;
    private LoaderCallback mLoaderCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Callback, otherwise this cast throws ClassCastException on
        // attach.
        mCallback = (Callback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, every value below takes its default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mDesireImageCount = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
        mode = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        mIsShowCamera = args.getBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        ArrayList<String> defaults = args.getStringArrayList("default_result");
        // Preselected paths are used only in multi mode.
        if (mode == MultiImageSelectorActivity.MODE_MULTI && defaults != null) {
            resultList.addAll(defaults);
        }
        if (savedInstanceState != null && savedInstanceState.getString(KEY_TEMP_FILE) != null) {
            mTmpFile = new File(savedInstanceState.getString(KEY_TEMP_FILE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sfm_fragment_multi_image, container, false);
        mGridView = (GridView) view.findViewById(R.id.sfm_grid);
        mCategoryBtn = (Button) view.findViewById(R.id.sfm_category_btn);
        mPreviewBtn = (Button) view.findViewById(R.id.sfm_preview);

        mAdapter = new ImageGridAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (isCameraPosition(position)) {
                    showCameraAction();
                    return;
                }
                // Reached only for positions that are not the camera cell, so getItem returns an
                // image here, not null.
                Image image = mAdapter.getItem(position);
                if (mode == MultiImageSelectorActivity.MODE_SINGLE) {
                    mCallback.onSingleImageSelected(image.path);
                } else {
                    // indexOf gives the index within images, which has no camera offset;
                    // Image.equals compares paths only.
                    openPreview(currentFolderPath, null, images.indexOf(image));
                }
            }
        });

        mCategoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderChooser();
            }
        });

        // Single mode keeps no selection, so the preview button is hidden.
        if (mode == MultiImageSelectorActivity.MODE_SINGLE) {
            mPreviewBtn.setVisibility(View.GONE);
        }
        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultList.size() == 0) {
                    return;
                }
                // 只预览已选中的图片
                ArrayList<Image> selected = new ArrayList<Image>();
                for (String path : resultList) {
                    // Rebuilt from the paths with time 0; since Image.equals ignores time, these
                    // still match the loaded images.
                    selected.add(new Image(path, new File(path).getName(), 0));
                }
                openPreview(null, selected, 0);
            }
        });
        // Sets the button label for any preselected paths before the first load arrives.
        updatePreviewButton();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoaderCallback = new LoaderCallback(getActivity(), this);
        // initLoader reuses an existing loader after a configuration change instead of starting a
        // new query.
        LoaderManager.getInstance(this).initLoader(LoaderCallback.LOADER_ALL, null, mLoaderCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTmpFile != null) {
            outState.putString(KEY_TEMP_FILE, mTmpFile.getAbsolutePath());
        }
    }

    @Override
    public void getData(List<Image> datalist, ArrayList<Folder> folderList) {
        images = datalist;
        // Only an all-images load replaces folders. A folder load returns just that one folder;
        // choosing Camera would otherwise shrink the chooser to a single entry.
        if ("".equals(currentFolderPath)) {
            folders = folderList;
        }
        mAdapter.notifyDataSetChanged();
    }

    private boolean showCameraHere() {
        // The camera cell appears only in the all-images view.
        return mIsShowCamera && "".equals(currentFolderPath);
    }

    private boolean isCameraPosition(int position) {
        // Only position 0 can be the camera cell, and only while it is shown.
        return showCameraHere() && position == 0;
    }

    /**
     * 打开大图预览：listPath 为文件夹（""为全部图片）时由预览页自己加载，否则直接传入图片列表
     */
    private void openPreview(String listPath, ArrayList<Image> imageList, int index) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        if (imageList != null) {
            intent.putExtra(ImagePagerActivity.IMAGE_LIST, imageList);
        } else {
            intent.putExtra(ImagePagerActivity.LIST_PATH, listPath);
        }
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index);
        // A copy is passed, so the intent does not share the live resultList.
        intent.putStringArrayListExtra(ImagePagerActivity.SELECT_IMAGE_LIST, new ArrayList<String>(resultList));
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, mDesireImageCount);
        getActivity().startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private void showFolderChooser() {
        // Index 0 is the all-images entry, so dialog item i maps to folders.get(i - 1).
        final String[] names = new String[folders.size() + 1];
        names[0] = getString(R.string.sfm_folder_all);
        for (int i = 0; i < folders.size(); i++) {
            Folder folder = folders.get(i);
            // Example label: a folder named Camera with 12 images appears as Camera(12).
            names[i + 1] = folder.name + "(" + folder.filesInfo.size() + ")";
        }
        new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The empty path marks the all-images view. It brings back the camera cell and
                    // lets getData refresh folders again.
                    currentFolderPath = "";
                    mCategoryBtn.setText(R.string.sfm_folder_all);
                    LoaderManager.getInstance(MultiImageSelectorFragment.this)
                            .restartLoader(LoaderCallback.LOADER_ALL, null, mLoaderCallback);
                } else {
                    Folder folder = folders.get(which - 1);
                    currentFolderPath = folder.path;
                    mCategoryBtn.setText(folder.name);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", folder.path);
                    // restartLoader throws away the previous query so that the new path argument
                    // takes effect.
                    LoaderManager.getInstance(MultiImageSelectorFragment.this)
                            .restartLoader(LoaderCallback.LOADER_CATEGORY, bundle, mLoaderCallback);
                }
                mGridView.smoothScrollToPosition(0);
            }
        }).show();
    }

    /**
     * 拍照：照片存到 DCIM/Camera 下，拍完交给宿主 onCameraShot
     */
    private void showCameraAction() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles ACTION_IMAGE_CAPTURE, a toast is shown and nothing is started.
        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getActivity(), "没有系统相机", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(StorageUtils.getInnerSDCardPath() + "/DCIM/Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        mTmpFile = new File(dir, name);
        // The authority must match a FileProvider declared as package name plus ".fileprovider".
        // getUriForFile throws IllegalArgumentException for a file outside that provider's
        // configured paths.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", mTmpFile));
        // Lets the camera app write to the content URI.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (mTmpFile != null && mCallback != null) {
                    mCallback.onCameraShot(mTmpFile);
                }
            } else if (mTmpFile != null && mTmpFile.exists() && mTmpFile.length() == 0) {
                mTmpFile.delete();
            }
        } else if (requestCode == REQUEST_PREVIEW && resultCode == 1 && data != null) {
            // 预览页里改过的选中项
            ArrayList<String> list = data.getStringArrayListExtra("path");
            // The preview's list replaces the whole selection, and a missing list clears it.
            resultList.clear();
            if (list != null) {
                resultList.addAll(list);
            }
            mAdapter.notifyDataSetChanged();
            updatePreviewButton();
        }
    }

    private void toggleSelect(Image image) {
        if (resultList.contains(image.path)) {
            resultList.remove(image.path);
            mCallback.onImageUnselected(image.path);
        } else {
            // With a limit of 9 and 9 paths already selected, a tenth tap only shows the toast.
            if (resultList.size() >= mDesireImageCount) {
                Toast.makeText(getActivity(), R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            resultList.add(image.path);
            mCallback.onImageSelected(image.path);
        }
        mAdapter.notifyDataSetChanged();
        updatePreviewButton();
    }

    private void updatePreviewButton() {
        // Guards calls made before onCreateView has assigned the button.
        if (mPreviewBtn == null) {
            return;
        }
        mPreviewBtn.setEnabled(resultList.size() > 0);
        if (resultList.size() > 0) {
            mPreviewBtn.setText(getString(R.string.sfm_preview) + "(" + resultList.size() + ")");
        } else {
            mPreviewBtn.setText(R.string.sfm_preview);
        }
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera; for example, 20 images give 21 cells.
            return images.size() + (showCameraHere() ? 1 : 0);
        }

        @Override
        public Image getItem(int position) {
            if (showCameraHere()) {
                // Position 0 is the camera cell and returns null; position 5 maps to
                // images.get(4).
                return position == 0 ? null : images.get(position - 1);
            }
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sfm_list_item_image, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.sfm_image);
            ImageView checkmark = (ImageView) convertView.findViewById(R.id.sfm_checkmark);
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (isCameraPosition(position)) {
                // A recycled cell may still have an image load queued. Cancelling it stops that
                // image from landing on the camera cell.
                if (imageLoader.isInited()) {
                    imageLoader.cancelDisplayTask(imageView);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(android.R.drawable.ic_menu_camera);
                checkmark.setVisibility(View.GONE);
                checkmark.setOnClickListener(null);
                return convertView;
            }
            final Image image = getItem(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader.isInited()) {
                imageLoader.displayImage("file://" + image.path, imageView);
            }
            if (mode == MultiImageSelectorActivity.MODE_MULTI) {
                checkmark.setVisibility(View.VISIBLE);
                checkmark.setImageResource(resultList.contains(image.path)
                        ? R.drawable.sfm_btn_selected : R.drawable.sfm_btn_unselected);
                // Cells are recycled, so each bind sets a new listener that captures the image for
                // this position.
                checkmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelect(image);
                    }
                });
            } else {
                checkmark.setVisibility(View.GONE);
                // Cleared so a recycled cell keeps no listener from an earlier bind.
                checkmark.setOnClickListener(null);
            }
            return convertView;
        }
    }
}
