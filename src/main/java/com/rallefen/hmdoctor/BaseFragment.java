/*
 * Base fragment that mirrors BaseActivity's permission handshake and loading dialog, but works
 * through the fragment itself. onAttach caches the host as mContext and mActivity, and
 * checkPermission, the toasts and the dialog all use mContext, so they need the fragment to be
 * attached first. checkPermission stores a PermGranted callback and either calls it at once or
 * asks through the fragment's own requestPermissions, so the answer lands in this class's
 * onRequestPermissionsResult. It adds a CALL_PHONE code and helpers that add, replace, hide, show
 * and remove fragments through the host activity's support FragmentManager, each committing its
 * own transaction.
 */
package com.rallefen.hmdoctor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
    /**
     * Both fields are null until onAttach runs, and both then point to the same host object.
     */
    public Context mContext;
    public Activity mActivity;
    //加载dialog
    private LoadingDialog dialog;

    /**
     * These codes match BaseActivity's by value, plus 1007 for CALL_PHONE.
     */
    public final static String CAMERA = Manifest.permission.CAMERA;
    public final static int CAMERA_PERM = 1001;
    public final static String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public final static int RECORD_AUDIO_PERM = 1002;
    public final static String EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public final static int EXTERNAL_STORAGE_PERM = 1003;
    public final static int START_CHAT_RECORD_PERM = 1004;
    public final static int START_CHAT_VIDEOCALL_PERM = 1005;
    public final static String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public final static int READ_PHONE_STATE_PERM = 1006;
    public final static String CALL_PHONE = Manifest.permission.CALL_PHONE;
    public final static int CALL_PHONE_PERM = 1007;

    /**
     * Request arrays; the grant results come back in this order.
     */
    private static String[] START_CHAT_RECORD = new String[]{
            RECORD_AUDIO,
            EXTERNAL_STORAGE,
    };

    private static String[] START_CHAT_VIDEOCALL = new String[]{
            RECORD_AUDIO,
            CAMERA,
    };
    public static final int START_CAMERA_PERM = 1008;
    private static String[] START_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Single callback slot, replaced by each checkPermission call.
     */
    public PermGranted permGranted;

    /**
     * fragment关联到Activity时调用
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.i("onAttach");
        mContext = context;
        // The cast throws ClassCastException if the attached context is not an Activity.
        mActivity = (Activity) context;
    }

    //权限请求的回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch needs all results granted before calling permGranted. Example: code 1008
        // with [GRANTED, DENIED] shows the camera/storage toast and skips the callback.
        if (requestCode == CAMERA_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(mContext, "没有摄像头权限");
            }
        } else if (requestCode == RECORD_AUDIO_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(mContext, "没有录音权限");
            }
        } else if (requestCode == EXTERNAL_STORAGE_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(mContext, "没有存储权限");
            }
        } else if (requestCode == START_CHAT_RECORD_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(mContext, "请检查录音、存储权限");
            }
        } else if (requestCode == START_CHAT_VIDEOCALL_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(mContext, "请检查录音、摄像头权限");
            }
        } else if (requestCode == READ_PHONE_STATE_PERM) {
            // READ_PHONE_STATE here, and CALL_PHONE below, show nothing on denial; the callback
            // just does not run.
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            }
        } else if (requestCode == CALL_PHONE_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            }
        } else if (requestCode == START_CAMERA_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(mContext, "请检查摄像头、存储权限");
            }
        } else {
            // Unknown codes fall through to Fragment's default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 检查权限
     */

    public void checkPermission(PermGranted p, int permsRequestCode) {
        // Stored first so the later result callback can reach it; a code not listed below stores
        // it and returns without calling it.
        permGranted = p;
        if (permsRequestCode == CAMERA_PERM) {
            if (ContextCompat.checkSelfPermission(mContext, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Fragment.requestPermissions routes the answer to this fragment's
                // onRequestPermissionsResult rather than the activity's. When the permission is
                // already granted, the callback runs synchronously within this call.
                requestPermissions(new String[]{CAMERA}, permsRequestCode);
            } else {
                // 权限已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == RECORD_AUDIO_PERM) {
            if (ContextCompat.checkSelfPermission(mContext, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{RECORD_AUDIO}, permsRequestCode);
            } else {
                // 权限已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == EXTERNAL_STORAGE_PERM) {
            if (ContextCompat.checkSelfPermission(mContext, EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{EXTERNAL_STORAGE}, permsRequestCode);
            } else {
                // 权限已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == START_CHAT_RECORD_PERM) {
            // Either permission missing requests the whole array; for example, storage granted but
            // audio denied still asks for both entries of START_CHAT_RECORD.
            if (ContextCompat.checkSelfPermission(mContext, EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(START_CHAT_RECORD, permsRequestCode);
            } else {
                // 已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == START_CHAT_VIDEOCALL_PERM) {
            if (ContextCompat.checkSelfPermission(mContext, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(START_CHAT_VIDEOCALL, permsRequestCode);
            } else {
                // 已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == READ_PHONE_STATE_PERM) {
            if (ContextCompat.checkSelfPermission(mContext, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{READ_PHONE_STATE}, permsRequestCode);
            } else {
                // 已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == CALL_PHONE_PERM) {
            if (ContextCompat.checkSelfPermission(mContext, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{CALL_PHONE}, permsRequestCode);
            } else {
                // 已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == START_CAMERA_PERM) {
            if (ContextCompat.checkSelfPermission(mContext, CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(START_CAMERA, permsRequestCode);
            } else {
                // 已被授予
                permGranted.granted();
            }
        }
    }

    /**
     * 实现权限请求的回调方法，与checkPermission配合使用
     */
    public interface PermGranted {
        /**
         * Runs only after every permission behind the request code is granted.
         */
        void granted();
    }

    /**
     * 检查权限申请结果
     */

    public boolean verifyPermissions(int[] grantResults) {
        // Empty results, as from an interrupted request, count as denied. [GRANTED, GRANTED] gives
        // true, and [DENIED, GRANTED] returns false at the first entry.
        if (grantResults.length >= 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /*Fragment管理器的相关方法*/
    /**
     * 添加
     *
     * @param content     ：父容器
     * @param addFragment ：要添加的fragment，添加时产生返回键响应
     */
    public void addFragment(int content, Fragment addFragment) {
        // Uses the host activity's manager, not the child fragment manager, so the container id
        // must be in the activity's view hierarchy and getActivity() must be non-null.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The simple class name serves as both tag and back-stack name, so shiowFragment with that
        // name finds the fragment later and back() undoes this add.
        fragmentTransaction.add(content, addFragment, addFragment.getClass().getSimpleName());
        fragmentTransaction.addToBackStack(addFragment.getClass().getSimpleName());//将fragment加入到回退栈中
        // commit() is asynchronous: the fragment is added when the manager runs its pending
        // transactions, and committing after the activity has saved its state throws
        // IllegalStateException.
        fragmentTransaction.commit();
    }

    /**
     * 替换
     *
     * @param content         ：父容器
     * @param replaceFragment ：要替换的fragment
     */
    public void replaceFragment(int content, Fragment replaceFragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Fragments already in the container are removed, and because this is not put on the back
        // stack, back() does not undo it.
        fragmentTransaction.replace(content, replaceFragment);
        fragmentTransaction.commit();
    }

    /**
     * 隐藏
     *
     * @param hideFragemnt ：要隐藏的fragment
     */
    public void hideFragment(Fragment hideFragemnt) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding keeps the fragment added and its view alive; shiowFragment with its tag makes it
        // visible again.
        fragmentTransaction.hide(hideFragemnt);
        fragmentTransaction.commit();
    }

    /**
     * @param tag ：显示fragment的标记
     */
    public void shiowFragment(String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The tag is the one given when the fragment was added: the simple class name from
        // addFragment, or the explicit tag from addFragmentWithTag.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    /**
     * 添加并设置TAG
     *
     * @param content     ：父容器
     * @param addFragment ：要添加的fragment
     */
    public void addFragmentWithTag(int content, Fragment addFragment, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(content, addFragment, tag);
        // The back-stack entry has a null name, but back() still pops it like any other entry.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * 返回按键
     */
    public void back() {
        // Pops the top back-stack entry asynchronously, undoing the most recent add from
        // addFragment or addFragmentWithTag; replace, hide and remove made by these helpers are
        // not on the back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }


    //删除Fragment
    public void removeFrament(Fragment fragment) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // This is not on the back stack, so back() does not restore a removed fragment.
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Suppresses lint's restricted-API warning for the getFragments() call below.
     */
    @SuppressLint("RestrictedApi")
    public void clearFragment() {
        getActivity().getSupportFragmentManager().getFragments().clear();
    }

    /**
     * 加载dialog
     */
    public void loadDialog(String msg) {
        // The dialog is created lazily with mContext, so this must not run before onAttach; after
        // that it is reused, and only the message changes.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, R.style.loadingDialog) {
            };
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * 加载 dialog
     */
    public void loadDialog() {
        // Keeps whatever message an earlier loadDialog(msg) set.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, R.style.loadingDialog) {
            };
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    /**
     * 关闭 dialog
     */
    public void dismDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
