/*
 * Hosts the image grid fragment and turns its callbacks into a result that carries the chosen
 * paths under PATH. onCreate reads the mode, the limit, the crop settings, the camera flag and any
 * default selection from the intent, checks permissions, and only then calls init, which adds the
 * fragment and wires up the buttons. resultList is the shared selection: grid callbacks add and
 * remove paths. A single pick or a camera shot either returns at once or, when cropping in single
 * mode, goes to Crop, and the request-6709 result replaces the list with cropPath. For request
 * 999, RESULT_OK results are passed straight through, while result code 1 syncs resultList and is
 * forwarded to the fragment.
 */
package com.rallefen.filemanager.imageselect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rallefen.filemanager.ImageLoaderUtil;
import com.rallefen.filemanager.R;
import com.rallefen.filemanager.crop.Crop;
import com.rallefen.filemanager.fileselect.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 多图选择.
 *
 */
public class MultiImageSelectorActivity extends FragmentActivity implements MultiImageSelectorFragment.Callback {
    /**
     * 设置是否是横屏 Boolean
     */
    public static final String EXTRA_IS_LANDSCAPE = "extra.islandscape";

    /**
     * 选择模式:0--单选，1--多选
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";

    /**
     * 类型：单选
     */
    public static final int MODE_SINGLE = 0;

    /**
     * 类型：多选
     */
    public static final int MODE_MULTI = 1;

    /**
     * 选择的最大数量 Integer
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";

    /**
     * 默认选择:同上类型一样 String Array
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    /**
     * 是否显示拍照按钮 Boolean
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";

    /**
     * 是否裁剪
     */
    public static final String IS_CUT = "is_cut";
    /**
     * 裁剪 Type
     */
    public static final String MODE_CUT = "mode_cut";

    // 传进，传回图片地址
    public static final String PATH = "path";
    //是否横屏
    public static boolean isLandScape = false;

    /**
     * The maximum selection count (default 9). It is handed to the fragment and shown as the
     * denominator of the done text.
     */
    private int mDefaultCount;
    private Button mSubmitButton;
    private int mode = MODE_MULTI;
    /**
     * Holds the shared selection. It may be replaced by the caller's default list in multi mode,
     * and single picks and camera shots reset it to one entry.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    /**
     * Turned on either by IS_CUT or by a two-element MODE_CUT array.
     */
    private boolean isCut;                               //是否裁剪

    /**
     * Controls whether the camera entry is shown, and so whether camera permission is required.
     */
    private boolean isShow;

    public static final String CROP_PATH = "crop.path";    // 传进裁剪图片路径

    /**
     * Evaluated once when the class loads. Generated crop files go under this folder, then the
     * last package segment, then temp.
     */
    private static final String DEFULT_CROP_FOLDER = StorageUtils.getInnerSDCardPath() + "/";    // 裁剪地址
    /**
     * The destination of the latest crop. onActivityResult reads it for request 6709, so
     * startPhotoZoom must set it before the crop screen returns.
     */
    private String cropPath; //裁剪路径
    /**
     * A path fixed by the caller; when present it is used instead of a generated file name.
     */
    private String cropPathExtra; //裁剪路径
    /**
     * The crop aspect ratio, 1:1 unless MODE_CUT supplies a pair.
     */
    private int aspect_x = 1, aspect_y = 1; //裁剪比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 选择横屏或者竖屏
        isLandScape = getIntent().getBooleanExtra(EXTRA_IS_LANDSCAPE, false);
        // isLandScape is static, and ImagePagerActivity reads it to pick its own orientation.
        if (isLandScape) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.sfm_activity_default);
        Intent intent = getIntent();

        // 根据mode的值设定默认图片选择项
        mDefaultCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        //是否裁剪
        isCut = getIntent().getBooleanExtra(IS_CUT, false);

        cropPathExtra = intent.getStringExtra(CROP_PATH);
        //裁剪比例
        int[] cutType = getIntent().getIntArrayExtra(MODE_CUT);
        // Only an exact pair is used, for example {16, 9}, and such a pair switches cropping on
        // even when IS_CUT is false. Arrays of any other length are ignored.
        if (cutType != null && cutType.length == 2) {
            isCut = true;
            aspect_x = cutType[0];
            aspect_y = cutType[1];
        }

        /*是否显示拍照*/
        isShow = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        // Default selections apply only in multi mode; single mode always starts empty.
        if (mode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            resultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        }

        // 如果有拍照功能，就要检查摄像头和存储权限
        if (isShow) {
            // When the camera is shown, both storage and camera permission must be granted; either
            // one missing closes the screen.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MultiImageSelectorActivity.this, "请检查摄像头、存储权限", Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                init();
            }
        } else {
            // 没有拍照功能，只要检查存储权限就可以
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MultiImageSelectorActivity.this, "请检查存储权限", Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                init();
            }
        }

    }

    /**
     * Runs only after the permission checks pass. It passes the limit, mode, camera flag and
     * default list to the fragment in a bundle.
     */
    public void init() {
        new ImageLoaderUtil(this);
        // 多选默认选中
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_COUNT, mDefaultCount);
        bundle.putInt(EXTRA_SELECT_MODE, mode);
        bundle.putBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, isShow);
        bundle.putStringArrayList("default_result", resultList);

        // 使用fragment显示图片列表
        Fragment fragment = Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle);
        // The tag MainFragment is how onActivityResult finds this fragment later.
        // commitAllowingStateLoss avoids an IllegalStateException if the state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().add(R.id.image_grid, fragment, "MainFragment").commitAllowingStateLoss();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // 完成按钮
        mSubmitButton = (Button) findViewById(R.id.commit);
        // 如果是单图片模式，完成按钮进行隐藏
        if (mode == MODE_SINGLE)
            mSubmitButton.setVisibility(View.GONE);
        // The submit button is enabled exactly while resultList is non-empty. The select, unselect
        // and result handlers keep this rule.
        if (resultList != null && resultList.size() > 0) {
            // 有结果值的话，那么就启用提交按钮，更新其文字
            updateDoneText();
            mSubmitButton.setEnabled(true);
        } else {
            // 没有结果值的话，那么就禁用提交按钮
            mSubmitButton.setText(R.string.action_done);
            mSubmitButton.setEnabled(false);
        }

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click with an empty selection does nothing, as an extra guard beside the
                // disabled state.
                if (resultList != null && resultList.size() > 0) {
                    // Notify parent activity.
                    Intent data = new Intent();
                    data.putStringArrayListExtra(PATH, resultList);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void updateDoneText() {
        // For example, 3 paths with a limit of 9 read as the done text followed by (3/9).
        mSubmitButton.setText(String.format("%s(%d/%d)", getString(R.string.action_done), resultList.size(), mDefaultCount));
    }

    // 单一路径（单选择模式、拍照）
    @Override
    public void onSingleImageSelected(String path) {
        // Cropping applies only in single mode. Otherwise the path is appended to the current
        // selection and returned at once.
        if (isCut && mode == MODE_SINGLE) {
            // 保留一份当前图片路径
            onSinglePath(path);
            startPhotoZoom(new File(path));
        } else {
            Intent data = new Intent();
            resultList.add(path);
            data.putStringArrayListExtra(PATH, resultList);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    // 添加选中模式下、刷新选中数量
    @Override
    public void onImageSelected(String path) {
        // Duplicate callbacks for the same path are ignored, so the count stays accurate.
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
        if (resultList.size() > 0) {
            updateDoneText();
            if (!mSubmitButton.isEnabled()) {
                mSubmitButton.setEnabled(true);
            }
        }
    }

    // 取消选中模式下、刷新选中数量
    @Override
    public void onImageUnselected(String path) {
        // Removing a path that is not in the list leaves it unchanged, though the text is still
        // refreshed.
        if (resultList.contains(path)) {
            resultList.remove(path);
        }
        updateDoneText();
        if (resultList.size() == 0) {
            mSubmitButton.setText(R.string.action_done);
            mSubmitButton.setEnabled(false);
        }
    }

    // 调用相机暂时保存文件路径，来自于"MultiImageSelectorFragment"
    @Override
    public void onCameraShot(File imageFile) {
        // A null file is ignored and the screen stays open.
        if (imageFile != null) {
            // notify system the image has change
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            // A camera shot replaces any earlier selection, so the result holds only the new photo
            // in every mode.
            onSinglePath(imageFile.getAbsolutePath());
            if (isCut && mode == MODE_SINGLE) {
                startPhotoZoom(imageFile);
            } else {
                Intent data = new Intent();
                data.putStringArrayListExtra(PATH, resultList);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    // 裁剪后返回调用函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 6709 is handled as the crop result; a cancelled crop falls through without
        // changes.
        if (resultCode == RESULT_OK && requestCode == 6709) {
            //返回第一个
            if (resultList != null && resultList.size() > 0) {
                // The single original path is swapped for the cropped file's path.
                resultList.clear();
                resultList.add(cropPath);

                Intent intent = new Intent();
                intent.putExtra(PATH, resultList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(MultiImageSelectorActivity.this, "拍照失败，请重新拍摄！", Toast.LENGTH_SHORT).show();
            }
        }
        // For request 999, RESULT_OK passes the returned list straight through as the final
        // result, while result code 1 only updates the selection and keeps this screen open.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> currentResultList = data.getStringArrayListExtra(PATH);
                Intent intent = new Intent();
                intent.putStringArrayListExtra(PATH, currentResultList);
                setResult(RESULT_OK, intent);
                finish();
            } else if (resultCode == 1) {
                ArrayList<String> currentResultList = data.getStringArrayListExtra(PATH);
                // The returned paths are copied into the existing list object rather than
                // replacing it.
                resultList.clear();
                for (String s : currentResultList) {
                    resultList.add(s);
                }

                // These two checks restore the submit-button rule: disabled when empty, enabled
                // with the count text otherwise.
                if (resultList.size() == 0) {
                    mSubmitButton.setText(R.string.action_done);
                    mSubmitButton.setEnabled(false);
                }

                if (resultList.size() > 0) {
                    updateDoneText();
                    if (!mSubmitButton.isEnabled()) {
                        mSubmitButton.setEnabled(true);
                    }
                }

                // Forwards the same request code, result code and data to the grid fragment added
                // under this tag in init.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("MainFragment");
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 创建文件夹
     *
     * @param filePath
     */
    public void createDic(String filePath) {
        // 创建文件夹
        String str[] = filePath.split("/");
        String str1 = str[0];
        for (int i = 0; i < str.length - 2; i++) {
            try {
                str1 = str1 + "/" + str[i + 1];
                java.io.File dicFile = new java.io.File(str1);
                if (!dicFile.exists()) {
                    dicFile.mkdir();
                    System.out.println("创建目录为：" + str1);
                }
            } catch (Exception e) {
                System.err.println("ELS - Chart : 文件夹创建发生异常");
            }
        }
    }

    /**
     * 单张图片处理
     *
     * @param path
     */
    private void onSinglePath(String path) {
        // Leaves resultList holding exactly this one path.
        if (resultList != null && resultList.size() != 0)
            resultList.clear();
        resultList.add(path);
    }

    // 图片裁剪
    private void startPhotoZoom(File file) {
        @SuppressWarnings("unused")
        String fileName = file.getName().substring(Math.max(0, file.getName().lastIndexOf(".")));
        //生成文件路径

        if (cropPathExtra != null) {
            cropPath = cropPathExtra;
        } else {
            // 包名
            String pkName = getPackageName();
            // Takes the text after the last dot of the package name, so com.rallefen.filemanager
            // gives filemanager.
            String appName = pkName.substring(pkName.lastIndexOf(".") + 1);

            String folder = DEFULT_CROP_FOLDER + appName + "/temp/";

            // The UUID loses its dashes, giving 32 hex characters plus .jpg, so each generated
            // crop gets a new file name.
            UUID uuid = UUID.randomUUID();
            cropPath = folder + uuid.toString().replaceAll("-", "");
            cropPath += ".jpg";
        }

        // 设置裁剪资源来源
        Uri sourceUri = Uri.fromFile(file);
        // The parent folders must exist before the crop screen writes to this file.
        File cropFile = new File(cropPath);
        // 创建文件夹
        if (!cropFile.getParentFile().exists()) {
            //生成存放文件夹
            createDic(cropPath);
        }
        // 设置裁剪后图片保存目录
        Uri destinationUri = Uri.fromFile(cropFile);

        // 开始裁剪图片
        Crop.of(sourceUri, destinationUri).withAspect(aspect_x, aspect_y).start(this);
    }

    /**
     * 求m和n的最大公约数
     */
    public int gongyue(int m, int n) {
        // Euclid's algorithm. For (12, 18): the remainder 12 gives (18, 12), then the remainder 6
        // gives (12, 6), and 12 % 6 is 0, so it returns 6. An n of 0 throws ArithmeticException.
        int r = 0;
        while (m % n != 0) {
            r = m % n;
            m = n;
            n = r;
        }
        return n;
    }

    @Override
    public void finish() {
        // Every exit from this screen goes through this override and so plays the slide-out
        // animation.
        super.finish();
        overridePendingTransition(R.anim.sfm_in_form_left, R.anim.sfm_out_of_right);
    }

    /**
     * An empty array counts as not granted, and any single denied entry makes the result false.
     */
    public boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
