/*
 * Bottom sheet menu of four image actions on a video meeting detail screen: edit, cancel, finish
 * and save as template. Ownership and meeting status are fixed at construction and read by the
 * click handlers. For the first three actions, an owner is forwarded to the matching method on the
 * activity and the sheet closes. Anyone else gets a toast whose text is chosen by vconStatus, and
 * the sheet stays open. Saving is forwarded regardless of ownership.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetDetailActivityNew;
import com.rallefen.xutils.otherutils.ToastUtils;

public class VideoMeetPopDialog extends Dialog {

    /**
     * Both values are taken once from the constructor and never refreshed. A dialog built before
     * the meeting changes keeps applying the old rules.
     */
    private boolean isOwner;
    private int vconStatus;

    private ImageView editImage;
    private ImageView cancelImage;
    private ImageView saveImage;
    private ImageView finishImage;

    /**
     * The activity is typed as VideoMeetDetailActivityNew because the handlers call its methods
     * directly.
     */
    public VideoMeetPopDialog(final VideoMeetDetailActivityNew activity, boolean isOwner, int vconStatus) {
        super(activity);

        this.isOwner = isOwner;
        this.vconStatus = vconStatus;

        initView(activity);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void initView(final VideoMeetDetailActivityNew activity) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_videomeet_pop);

        LayoutParams p = getWindow().getAttributes();
        p.width = LayoutParams.MATCH_PARENT;
        p.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        // Full-width sheet anchored at the bottom with AnimBottom transitions; its height follows
        // the layout.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);

        editImage = (ImageView) findViewById(R.id.img_edit);
        cancelImage = (ImageView) findViewById(R.id.img_cancel);
        finishImage = (ImageView) findViewById(R.id.img_finish);
        saveImage = (ImageView) findViewById(R.id.img_save);

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isOwner decides whether editing proceeds; vconStatus only picks the refusal
                // text. A status of 1 gives the not-your-meeting message, 2 gives the
                // meeting-ended message, and any other value gives the meeting-cancelled message.
                if(isOwner) {
                    activity.reopenForEdit();
                    VideoMeetPopDialog.this.dismiss();
                } else {
                    if(vconStatus == 1) {
                        ToastUtils.toast(activity, "不是本人发起的会议，不可编辑");
                    } else if(vconStatus == 2) {
                        ToastUtils.toast(activity, "会议已结束，不可编辑");
                    } else {
                        ToastUtils.toast(activity, "会议已取消，不可编辑");
                    }
                }
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as edit: the owner reaches confirmCancelMeeting, while others get a
                // status-specific refusal and the dialog is not dismissed.
                if(isOwner) {
                    activity.confirmCancelMeeting();
                    VideoMeetPopDialog.this.dismiss();
                } else {
                    if(vconStatus == 1) {
                        ToastUtils.toast(activity, "不是本人发起的会议，不可取消");
                    } else if(vconStatus == 2) {
                        ToastUtils.toast(activity, "会议已结束，不可取消");
                    } else {
                        ToastUtils.toast(activity, "会议已取消，不可取消");
                    }
                }
            }
        });

        finishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same ownership check again, routing the owner to confirmFinishMeeting.
                if(isOwner) {
                    activity.confirmFinishMeeting();
                    VideoMeetPopDialog.this.dismiss();
                } else {
                    if(vconStatus == 1) {
                        ToastUtils.toast(activity, "不是本人发起的会议，不可结束");
                    } else if(vconStatus == 2) {
                        ToastUtils.toast(activity, "会议已结束，不可结束");
                    } else {
                        ToastUtils.toast(activity, "会议已取消，不可结束");
                    }
                }
            }
        });

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no ownership or status check here, so any user can open the save
                // template dialog.
                activity.showSaveTemplateDialog();
                VideoMeetPopDialog.this.dismiss();
            }
        });
    }
}
