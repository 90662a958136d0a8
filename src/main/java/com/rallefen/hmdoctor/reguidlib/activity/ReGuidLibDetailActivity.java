/*
 * Shows one library record loaded by libraryId: its title and comment appear in a list header, and
 * its files appear as list rows. The flag extra chooses the mode. Under 2 or 4, the bottom bar
 * offers one button that hands the loaded record back to the caller. Under 1, the owning doctor
 * gets delete, edit and a deptShareFlag toggle, while other doctors see the author name and update
 * date. A successful edit in NewReGuidActivity reloads the record, and a successful delete sets
 * RESULT_OK and closes. recoLibrary is null until loadDetail succeeds, and the share, delete and
 * return handlers all read it.
 */
package com.rallefen.hmdoctor.reguidlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.reguidlib.adapter.ReGuidLibDetailAdapter;
import com.rallefen.hmdoctor.reguidlib.bean.RecoLibraryBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reguidlibdetail)
public class ReGuidLibDetailActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.lv_reguidlibdetail)
    private ListView listView;
    @ViewInject(R.id.ll_author_reguidlibdetail)
    private LinearLayout authorLayout;
    @ViewInject(R.id.v_btn_reguidlibdetail)
    private View bottomBar;
    @ViewInject(R.id.tv_doctorname_reguidlibdetail)
    private TextView doctorNameView;
    @ViewInject(R.id.tv_updatedate_reguidlibdetail)
    private TextView updateDateView;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightActionButton;

    /**
     * Holds the header's title and comment views. In onCreate, x.view().inject binds them to
     * headerView.
     */
    private HeaderHolder headerHolder;
    private View headerView;

    private ReGuidLibDetailAdapter adapter;
    private String libraryId;
    /**
     * Set only by a successful loadDetail and changed in place by updateShareFlag, so the share
     * label and the next toggle match what the server last confirmed.
     */
    private RecoLibraryBean.RecoLibrary recoLibrary;
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("");
        rightButton.setText("");
        libraryId = getIntent().getStringExtra("libraryId");
        // Defaults to 1. Flags 2 and 4 take the same branches everywhere, and the owner checks in
        // loadDetail run only for 1.
        flag = getIntent().getIntExtra("flag", 1);
        // 不同模式下显示不同的按钮
        if (flag == 2) {
            bottomBar.setVisibility(View.VISIBLE);
            ButtonStyleUtils.setThemeHollowButton(this, leftButton, "");
            leftButton.setVisibility(View.GONE);
            ButtonStyleUtils.setThemeButton(this, rightActionButton, "");
        } else if (flag == 4) {
            bottomBar.setVisibility(View.VISIBLE);
            ButtonStyleUtils.setThemeHollowButton(this, leftButton, "");
            leftButton.setVisibility(View.GONE);
            ButtonStyleUtils.setThemeButton(this, rightActionButton, "");
        } else {
            // In every other mode, the bottom bar keeps its layout visibility; loadDetail shows it
            // only when the logged-in doctor owns the record.
            ButtonStyleUtils.setThemeHollowButton(this, leftButton, "");
            ButtonStyleUtils.setThemeButton(this, rightActionButton, "");
        }
        headerView = getLayoutInflater().inflate(R.layout.view_reguidlibdetail_headerveiw, null);
        headerHolder = new HeaderHolder();
        x.view().inject(headerHolder, headerView);
        adapter = new ReGuidLibDetailAdapter(this);
        // The header is added before setAdapter, which ListView on older Android versions
        // requires. It sits at position 0, ahead of the adapter's file rows.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // Uses the libraryId extra from the caller. The same id is reused when the record is
        // reloaded after an edit.
        loadDetail(libraryId);
    }

    @Event(R.id.btn_right)
    private void btnRight(View view) {
        if (flag == 2 || flag == 4) {
            // 把当前条目作为结果返回
            Intent intent = new Intent();
            // The loaded record itself is the result, so a tap before loadDetail succeeds returns
            // a null extra.
            intent.putExtra("result.item", recoLibrary);
            setResult(RESULT_OK, intent);
            finish();
            DateUtils2.playForwardTransition(this);
        } else {
            // 打开编辑页面
            Intent intent = new Intent(ReGuidLibDetailActivity.this, NewReGuidActivity.class);
            intent.putExtra("libraryId", libraryId);
            // Request code 100 is matched in onActivityResult, which reloads the record after a
            // successful edit.
            CommonUtils.startActivityForResult(this, intent, 100);
            DateUtils2.playBackTransition(this);
        }
    }

    @Event(R.id.btn_left)
    private void btnLeft(View view) {
        // 点击（取消）共享到科室库
        if (recoLibrary.getDeptShareFlag() == 1) {
            // Sends the opposite of the stored value: a stored 1 sends "0", and any other value,
            // including 0, sends "1". The local value changes only after the server confirms.
            updateShareFlag(recoLibrary.getLibraryId(), "0");
        } else {
            updateShareFlag(recoLibrary.getLibraryId(), "1");
        }
    }

    @Event(R.id.btn_titlebar_right)
    private void delete(View view) {
        // The dialog calls deleteLibrary only when OK is pressed. Either button dismisses it.
        HintDialog2 hintDialog = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                deleteLibrary(recoLibrary.getLibraryId());
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        hintDialog.setCancelText("");
        hintDialog.setOkText("");
        hintDialog.setMessage("删除后不可恢复，是否确定删除？");
        hintDialog.show();
    }

    public class HeaderHolder {
        @ViewInject(R.id.tv_title_reguidlibdetailheaderview)
        private TextView titleView;
        @ViewInject(R.id.tv_comment_reguidlibdetailheaderview)
        private TextView commentView;
    }


    /**
     * 加载详情
     *
     * @param libraryId 库id
     */
    private void loadDetail(String libraryId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRecoLibraryUrl, new RallefenParamsBuilder(this));
        params.addStr("", HmApplication.getUserInfo().getDocId());
        params.addStr("libraryId", libraryId);

        RequestUtils.sendPost(this, params, new MRequestListener<RecoLibraryBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RecoLibraryBean result) {
                dismissLoading();
                // When status is false, only errMsg is shown, and recoLibrary and the views keep
                // their previous contents.
                if (result.status) {
                    recoLibrary = result.getRecoLibrary();

                    headerHolder.titleView.setText(recoLibrary.getRecoTitle());
                    headerHolder.commentView.setText(recoLibrary.getRecoComment());
                    // A null file list leaves the adapter holding its earlier rows. A reload after
                    // an edit therefore keeps the old files if the server sends none.
                    if (result.getRecoLibrary().getFileList() != null) {
                        adapter.setFileList(result.getRecoLibrary().getFileList());
                        adapter.notifyDataSetChanged();
                    }

                    if (flag == 1) {
                        // 判断作者
                        if (recoLibrary.getDoctorId().equals(HmApplication.getUserInfo().getDocId())) {
                            // 当前登录医生与拥有者为同一人
                            rightButton.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.VISIBLE);
                            // 判断，是否已共享到科室库
                            if (recoLibrary.getDeptShareFlag() == 1) {
                                leftButton.setText("");
                            } else {
                                leftButton.setText("共享到科室库");
                            }
                        } else {
                            // 当前登录医生与拥有者并非同一人
                            // 显示作者一栏，及最近修改时间
                            authorLayout.setVisibility(View.VISIBLE);
                            // These views are filled only for records owned by another doctor.
                            // updateDate is formatted by DateUtils2.toDateString.
                            doctorNameView.setText("" + recoLibrary.getDoctorName());
                            updateDateView.setText("" + DateUtils2.toDateString(recoLibrary.getUpdateDate()));
                        }
                    }
                } else {
                    ToastUtils.toast(ReGuidLibDetailActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                // Closes the loading dialog after both success and failure; on success,
                // onSuccessed has already closed it once.
                dismissLoading();
            }
        });
    }

    /**
     * 删除
     *
     * @param libraryId 库id
     */
    private void deleteLibrary(String libraryId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteRecoLibraryUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("libraryId", libraryId);

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                // On success, the caller receives RESULT_OK with no data, and the screen closes.
                if (result.status) {
                    ToastUtils.toast(ReGuidLibDetailActivity.this, "");
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(ReGuidLibDetailActivity.this);
                } else {
                    ToastUtils.toast(ReGuidLibDetailActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                // The loading dialog is closed only here, because onSuccessed in this request does
                // not close it.
                dismissLoading();
            }
        });
    }

    /**
     * 是否共享到科室
     *
     * @param libraryId     库id
     * @param deptShareFlag 是否共享到科室库标志（共享：1，不共享:0）
     */
    private void updateShareFlag(String libraryId, final String deptShareFlag) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.updateDeptShareFlagUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recoLibrary.libraryId", libraryId);
        params.addStr("recoLibrary.deptShareFlag", deptShareFlag);

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                if (result.status) {
                    // Writes the sent value back into recoLibrary, so the next btnLeft tap sends
                    // the opposite. For example, a stored 1 sends "0"; after success the stored
                    // value is 0, and the next tap sends "1".
                    recoLibrary.setDeptShareFlag(Integer.parseInt(deptShareFlag));
                    // The label shown after success follows the value just sent: "1" sets the
                    // shared label and "0" restores the 共享到科室库 label.
                    if (deptShareFlag.equals("1")) {
                        ToastUtils.toast(ReGuidLibDetailActivity.this, "");
                        leftButton.setText("");
                    } else {
                        ToastUtils.toast(ReGuidLibDetailActivity.this, "");
                        leftButton.setText("共享到科室库");
                    }

                } else {
                    ToastUtils.toast(ReGuidLibDetailActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit screen opened by btnRight (request 100) causes a
        // reload, which refills the header, files and owner views.
        if (resultCode == RESULT_OK && requestCode == 100) {
            loadDetail(libraryId);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with finish plus the forward transition, the same
        // steps as the title-bar back button.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.ib_back)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
