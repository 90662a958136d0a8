/*
 * Shows a bottom-anchored action sheet for a video meeting, with four image buttons that call back
 * into the owning VideoMeetDetailActivityNew. The constructor stores the permission flag and the
 * status before init runs, because the click listeners read those fields. Edit, cancel and finish
 * follow one rule: when canChange is true, the matching activity method runs and the dialog
 * closes. Otherwise a toast explains the refusal and the dialog stays open. Save ignores both
 * fields and always calls saveRate and closes.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetDetailActivityNew;
import com.rallefen.xutils.otherutils.ToastUtils;

public class VideoMeetDialog extends Dialog {
    private ImageView tvEdit;
    private ImageView tvCancel;
    private ImageView tvFinish;
    private ImageView tvSave;

    /**
     * Gate for the edit, cancel and finish buttons; when it is false, vconStatus only chooses the
     * refusal message.
     */
    private boolean canChange = false;
    /**
     * Read only when canChange is false. A value of 1 selects the not-your-meeting message and 2
     * the meeting-ended message. Any other value, including the default 0, selects the
     * meeting-cancelled message.
     */
    private int vconStatus = 0;

    public VideoMeetDialog(VideoMeetDetailActivityNew context, boolean canChange, int vconStatus) {
        super(context);
        this.canChange = canChange;
        this.vconStatus = vconStatus;
        init(context);

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(VideoMeetDetailActivityNew activity) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_videomeet_pop);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        tvEdit = (ImageView) findViewById(R.id.img_edit);
        tvCancel = (ImageView) findViewById(R.id.img_cancel);
        tvFinish = (ImageView) findViewById(R.id.img_finish);
        tvSave = (ImageView) findViewById(R.id.img_save);

        tvEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss comes after editMeet, so the activity acts while the dialog is still
                // showing; in the refusal branches nothing dismisses the dialog.
                if (canChange) {
                    activity.editMeet();
                  dismiss();
                } else {
                    if (vconStatus == 1) {
                        ToastUtils.toast
                                (activity, "不是本人发起的会议，不可编辑");
                    } else if (vconStatus == 2) {
                        ToastUtils.toast
                                (activity, "会议已结束，不可编辑");
                    } else {
                        ToastUtils
                                .toast
                                        (activity, "会议已取消，不可编辑");
                    }
                }

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canChange) {
                    // Same pattern as edit: the activity call runs before dismiss, and when
                    // canChange is false the three toasts differ from edit's only in naming
                    // cancellation as the refused action.
                    activity.cancelMeet();
                    dismiss();
                } else {
                    if (vconStatus == 1) {
                        ToastUtils
                                .toast
                                        (activity, "不是本人发起的会议，不可取消");
                    } else if (vconStatus == 2) {
                        ToastUtils
                                .toast
                                        (activity, "会议已结束，不可取消");
                    } else {
                        ToastUtils
                                .toast
                                        (activity, "会议已取消，不可取消");
                    }
                }


            }
        });
        tvFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canChange) {
                    activity.finishMeet();
                  dismiss();
                } else {
                    if (vconStatus == 1) {
                        ToastUtils.toast
                                (activity, "不是本人发起的会议，不可结束");
                    } else if (vconStatus == 2) {
                        ToastUtils.toast
                                (activity, "会议已结束，不可结束");
                    } else {
                        ToastUtils
                                .toast
                                        (activity, "会议已取消，不可结束");
                    }
                }

            }
        });
        // Unlike the other three buttons, saving has no canChange or status check.
        tvSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.saveRate();
                dismiss();

            }
        });
    }

}
