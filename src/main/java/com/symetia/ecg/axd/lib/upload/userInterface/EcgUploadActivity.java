/*
 * Shows the ECG recordings passed in by intent, lets the user play one back or upload it to a
 * server, and tracks an upload quota and a body-condition selection. onCreate reads the extras,
 * initViews builds the list, dialogs and loading dialog, then refreshHeader fills the quota header
 * and condition text; refreshHeader must come second because it writes into views that initViews
 * looks up. An upload runs from the row button to the confirm dialog, a network and
 * location-permission check, uploadWithLocation and uploadEcg4, whose callback marks the row
 * uploaded, lowers the quota and broadcasts the result. selectedIndex is shared state naming the
 * row last tapped, read by both playback and upload. Confirming the finish dialog broadcasts every
 * successful response collected so far.
 */
package com.symetia.ecg.axd.lib.upload.userInterface;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.otherTools.UploadEcgResult;
import com.symetia.ecg.axd.lib.upload.tools.UploadEcgTools;
import com.symetia.ecg.axd.lib.utils.LoactionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgUploadActivity extends AppCompatActivity {


    /**
     * Recordings from the intent; each position is one row, and selectedIndex and uploadIndex
     * index into it.
     */
    private ArrayList<ECGData> ecgDataList;
    private RecyclerView recyclerView;
    private UploadAdapter adapter;

    private EcgUserInfo userInfo;

    /**
     * Row last tapped; set by the row buttons before openPlayback or uploadEcg4 read it.
     */
    private int selectedIndex;


    /**
     * Kept as a string: "-1" until refreshHeader copies it from userInfo, sent to the selection
     * screen, and parsed back to an int in onActivityResult.
     */
    private String pacemakerInd = "-1";
    /**
     * Empty until the selection screen returns a value, which is then sent back to that screen the
     * next time it opens.
     */
    private String physicalConditionString = "";


    private Dialog loadingDialog;


    private View bodyConditionGroup;
    private TextView bodyConditionContentView;

    private SelfDialogs finishDialog;
    private SelfDialogs uploadFailedDialog;

    private SelfDialogs uploadConfirmDialog;

    /**
     * Starts empty so bodyCondition is never null in refreshHeader when userInfo carries no sign.
     */
    private String physSign = "";
    private String bodyCondition;
    private String reportId;

    private TextView uploadTimesView;

    private TextView finishCollectView;

    /**
     * Only meaningful when maxUploadNum is not "Infinity"; parsed from it in refreshHeader and
     * lowered by one per successful upload.
     */
    private int remainingUploads;

    /**
     * Either "Infinity" or a decimal integer string; any other text makes Integer.parseInt throw
     * in refreshHeader.
     */
    private String maxUploadNum = "";
    /**
     * Successful responses in upload order, created in refreshHeader and broadcast as one list
     * when the user confirms finishing.
     */
    private ArrayList<UploadEcgResponse> uploadResponses;

    /**
     * Keyed by recording name, true once uploaded; onBindViewHolder reads it so a rebound or
     * recycled row keeps its uploaded look. Two recordings with the same name would both show as
     * uploaded.
     */
    private LinkedHashMap<String, Boolean> uploadedMap = new LinkedHashMap<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, since every findViewById depends on it.
        setContentView(R.layout.ecg_upload_activity);

        Intent intent = getIntent();
        userInfo = intent.getParcelableExtra("ecg_user_info");
        ecgDataList = intent.getParcelableArrayListExtra("ecg_finish_data_list");
        maxUploadNum = intent.getStringExtra("max_upload_num");
        // The list extra must be present, because size() here dereferences it.
        Log.i("", "upload size:" + ecgDataList.size());
        // initViews has to run first: refreshHeader writes to uploadTimesView and
        // bodyConditionContentView, which initViews assigns.
        initViews();
        refreshHeader();

    }

    private void refreshHeader() {
        // "Infinity" is the marker for an unlimited quota, so the counter is hidden and
        // remainingUploads stays 0.
        if (maxUploadNum.equals("Infinity")) {
            uploadTimesView.setVisibility(View.GONE);
        } else {
            uploadTimesView.setVisibility(View.VISIBLE);
            String remain = "" + maxUploadNum + "次</font>";
            uploadTimesView.setText(Html.fromHtml(remain));
            // For example "3" gives remainingUploads 3, shown in the header, and one successful
            // upload brings it to 2.
            remainingUploads = Integer.parseInt(maxUploadNum) ;
        }


        // The response list is created here rather than at the field, so this has to run before
        // any upload can succeed.
        uploadResponses = new ArrayList<>();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhysSign())) {
            physSign = userInfo.getPhysSign();
        }
        bodyCondition = physSign;

        String bodyConditionCut = bodyCondition;
        // Long text is cut for display: a 12-character condition shows its first 6 characters plus
        // "...", while a 9-character one is shown whole.
        if (bodyCondition.length() >= 10) {
            bodyConditionCut = bodyCondition.substring(0, 6) + "...";
        }
        bodyConditionContentView.setText(bodyConditionCut);

        // String concatenation turns the int into text, so 1 becomes "1".
        pacemakerInd = userInfo.getPacemakerInd() + "";
    }




    private void initViews() {
        uploadTimesView = findViewById(R.id.knx_tv_extra_upload_times);
        recyclerView = findViewById(R.id.ecgRecycleView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new UploadAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (ecgDataList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.emptyList).setVisibility(View.GONE);
        }

        bodyConditionGroup = findViewById(R.id.body_condition_group);
        bodyConditionGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selection to the picker; request code 151 is the one
                // onActivityResult matches.
                Intent intent = new Intent(EcgUploadActivity.this, SelectBodyConditionActivity.class);
                intent.putExtra("heart_physicalConditionString", physicalConditionString);
                intent.putExtra("heart_physicalConditionEditText", physSign);
                intent.putExtra("pacemaker_ind", pacemakerInd);

                startActivityForResult(intent, 151);

            }
        });
        finishCollectView = findViewById(R.id.finish_collect);
        finishCollectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // finishDialog is built further down this method, before any click can reach this
              // listener.
              finishDialog.show();
            }
        });
        bodyConditionContentView = findViewById(R.id.body_condition_content);


        // Built once and reused by every row's upload button; which row it sends comes from
        // selectedIndex.
        uploadConfirmDialog = new SelfDialogs(this, true, "");
        uploadConfirmDialog.setMessage("确定上传给医生评估?");

        uploadConfirmDialog.configureExtras(false, null, false, null, false, getString(R.string.ecg_upload_notice_content));

        uploadConfirmDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {

                // The network check comes before cancel, so when offline the dialog stays open and
                // the user can retry.
                if (!isNetworkAvailable(EcgUploadActivity.this)) {
                    Toast.makeText(EcgUploadActivity.this, "当前网络发生异常!", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadConfirmDialog.cancel();

                // Runtime permissions exist from API 23; below that location is granted at
                // install, so the upload goes straight ahead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(EcgUploadActivity.this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        uploadWithLocation();
                    } else {
                        String[] array = new String[]{};
                        // Request code 1005 routes the answer to onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(EcgUploadActivity.this, array, 1005);
                    }
                } else {
                    uploadWithLocation();
                }

            }
        });

        uploadConfirmDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
               uploadConfirmDialog.cancel();
            }
        });

        uploadFailedDialog = new SelfDialogs(this, false, "");
        uploadFailedDialog.setMessage(getString(R.string.ecg_upload_file_failed_title));

        uploadFailedDialog.configureExtras(false, null, false, null, true,  getString(R.string.ecg_upload_file_failed_content));
        uploadFailedDialog.setYesButton(getString(R.string.wr_i_know), new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
               uploadFailedDialog.cancel();
            }
        });

        finishDialog = new SelfDialogs(this, true, "");
        finishDialog.setMessage("");
        finishDialog.configureExtras(false, null, false, null, true, getString(R.string.wr_ecg_finish_upload_notice_content));
        finishDialog.setNoticeAlignment(1);
        finishDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                finishDialog.cancel();
                // The broadcast carries every response gathered in uploadResponses, which is an
                // empty list when nothing was uploaded.
                finish();

                Intent intent = new Intent("com.ecg.collect_upload.result");
                intent.putParcelableArrayListExtra("ecg_upload_finish_notice", uploadResponses);
                sendBroadcast(intent);
            }
        });

        finishDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                finishDialog.cancel();
            }
        });
        // Layout and style are looked up by name in the running app's package, so they must exist
        // there or getIdentifier yields 0.
        View pbLayout = LayoutInflater.from(this).inflate(getResources().getIdentifier("wr_loading_layout", "layout",
                getPackageName()), null);

        // Swallows the back key so the dialog cannot be dismissed with it; other keys keep their
        // default handling.
        loadingDialog = new Dialog(this, getResources().getIdentifier("wr_common_dialog", "style", getPackageName())) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // 拦截返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 自己处理按键 功能

                    Log.i("", "-----key event back");
                    return true;
                }
                return super.onKeyDown(keyCode, event); //其他按键默认交给父类处理
            }
        };
        //设置点击屏幕不让它消失
        loadingDialog.setCanceledOnTouchOutside(false);


        loadingDialog.setContentView(pbLayout);
        Window dialogWindow = loadingDialog.getWindow();
        View decorView = dialogWindow.getDecorView();
        // Zero padding and centered gravity let the loading layout sit in the middle of the window
        // without extra inset.
        decorView.setPadding(0,0,0,0);

        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);


    }




    @Override
    protected void onResume() {
        super.onResume();

        // Rebinding on return from playback or the selection screen refreshes each row's uploaded
        // state from uploadedMap.
        if (ecgDataList != null && ecgDataList.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            Log.i("", "refresh recycle view:" + recyclerView.getChildAt(0) + ", size:");
        } else {
            Log.i("", "no refresh data");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request and result code must be 151; a cancelled picker returns a different result
        // code and leaves the current selection unchanged.
        if (requestCode == 151 && resultCode == 151) {

            bodyCondition = data.getStringExtra("select_body_condition");
            pacemakerInd = data.getStringExtra("pacemaker_ind");
            physicalConditionString = data.getStringExtra("heart_physicalConditionString");

            String bodyConditionCut = bodyCondition;
            // Here a condition of 10 or more characters keeps its first 5 characters plus "...".
            if (bodyCondition.length() >= 10) {
                bodyConditionCut = bodyCondition.substring(0, 5) + "...";
            }
            bodyConditionContentView.setText(bodyConditionCut);
            physSign = data.getStringExtra("heart_physicalConditionEditText");

            // Writing back into userInfo makes the next uploadEcg4 send the new selection.
            userInfo.setPhysSign(bodyCondition);

            Log.i("", "heart_physicalConditionString" + physicalConditionString + "---body condition:" + bodyCondition + ", pacemakerInd:" + pacemakerInd);
            // The returned indicator must parse as an int, such as "-1", or parseInt throws.
            userInfo.setPacemakerInd(Integer.parseInt(pacemakerInd));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 1005 is handled; the 123 and 125 requests from the row buttons get no reaction
        // here.
        if (requestCode == 1005) {
            // Two results are read, one for fine and one for coarse location, both required before
            // uploading.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(this, "打开权限成功", Toast.LENGTH_SHORT).show();
                        uploadWithLocation();
                } else {
                    // When the rationale is not to be shown, as after a permanent denial, the user
                    // is sent towards settings; otherwise the upload goes ahead with whatever
                    // location can be read.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {

                        showStoragePermissionDenied();
                    } else {
                        uploadWithLocation();
                    }
                }
            }
        }
    }

    private void uploadWithLocation() {
        // The location is read at once and handed straight to uploadEcg4.
        Location loc = LoactionUtils.getInstance(EcgUploadActivity.this).getLngAndLat();


        uploadEcg4(loc);
    }
    /**
     * Offers app settings or closing the screen; setCancelable(false) forces one of the two
     * choices.
     */
    private void showStoragePermissionDenied() {
        new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许示例应用使用定位权限来获取地理位置")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户选择去设置界面开启权限
                        openAppSettings();
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(); // 关闭当前 Activity
                    }
                })
                .setCancelable(false) // 禁止点击对话框外部取消
                .show();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 123 matches nothing in onActivityResult, so returning from settings changes
        // no state.
        startActivityForResult(intent, 123);
    }



    /**
     * With true the selected recording goes along as the source; with false playback opens without
     * any recording extra.
     */
    protected void openPlayback(boolean isUploadActivity) {
        Intent intent = new Intent(this, EcgPlaybackActivity.class);
        if (isUploadActivity) {
            intent.putExtra("isuploadactivity", true);
            intent.putExtra("ecg_source_obj", ecgDataList.get(selectedIndex));
        }
        startActivity(intent);
    }

    protected void uploadEcg4(Location location) {

        // Capturing the index in a final local keeps the callback on the row that started the
        // upload, even if selectedIndex changes while waiting.
        final int uploadIndex = selectedIndex;
        UploadEcgTools uploadTools = new UploadEcgTools();
        // The result is handed to the UI thread before any view or field is touched.
        uploadTools.uploadEcg(location, ecgDataList.get(selectedIndex), userInfo, new UploadEcgResult() {
            @Override
            public void uploadResult(boolean result, final String response, final UploadEcgResponse response2) {
                Log.i("", "server response:result:"+ result+", "+ response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Defaults used when the response cannot be parsed and no code or message
                        // is read from it.
                        String errorCode = "11216";
                        String errorMsg = "";

                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // Code 0 means success; optInt also gives 0 when "code" is missing, so
                            // such a response takes this path too.
                            if (responseObject.optInt("code") == 0) {
                                JSONObject dataObject = responseObject.optJSONObject("data");
                                reportId = dataObject == null ? "" : dataObject.optString("");

                                uploadedMap.put(ecgDataList.get(uploadIndex).getName(), true);
                                // A visible row is updated in place; an off-screen one is rebound
                                // later by notifyItemChanged, which reads the uploadedMap entry
                                // just written.
                                View uploadedRow = (recyclerView.getLayoutManager()).findViewByPosition(uploadIndex);
                                if (uploadedRow != null) {
                                    TextView noticeView = (TextView) uploadedRow.findViewById(R.id.upload_notice);
                                    noticeView.setText("");
                                    uploadedRow.findViewById(R.id.playback_ecg).setVisibility(View.GONE);
                                    uploadedRow.findViewById(R.id.upload_ecg).setVisibility(View.GONE);
                                } else {
                                    adapter.notifyItemChanged(uploadIndex);
                                }


                                uploadResponses.add(response2);
                                Toast.makeText(EcgUploadActivity.this, "", Toast.LENGTH_SHORT).show();
                                // Counted only under a limited quota; for example 2 left becomes 1
                                // and the header is redrawn.
                                if (!maxUploadNum.equals("Infinity")) {
                                    remainingUploads--;
                                    String remain = "" + remainingUploads + "次</font>";
                                    uploadTimesView.setText(Html.fromHtml(remain));
                                }

                                // The current pacemaker and condition values are attached before
                                // broadcasting, so the receiver gets what was in effect for this
                                // upload.
                                response2.setPacemakerind(pacemakerInd);
                                response2.setPhysSign(bodyCondition);

                                Intent intent = new Intent("com.ecg.collect_upload.result");
                                intent.putExtra("ecg_upload_one_finish_notice", response2);
                                sendBroadcast(intent);

                            } else {
                                // getString throws when "code" or "msg" is absent, which sends
                                // control to the catch block with the default code.
                                errorCode = responseObject.getString("code");
                                errorMsg = responseObject.getString("msg");

                                showUploadFailure(errorMsg);
                                sendUploadErrorBroadcast(errorCode, errorMsg);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                                // A response that is not valid JSON shows the generic failure text
                                // instead of a server message.
                                showUploadFailure(getString(R.string.ecg_upload_file_failed_content));

                            sendUploadErrorBroadcast(errorCode, errorMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a fresh dialog on each failure and replaces the field, so later cancels act on the
     * newest one.
     */
    private void showUploadFailure(String message) {
        uploadFailedDialog = new SelfDialogs(EcgUploadActivity.this, false, "");
        uploadFailedDialog.setMessage(getString(R.string.ecg_upload_file_failed_title));

        uploadFailedDialog.configureExtras(false, null, false, null, true, message);
        uploadFailedDialog.setYesButton(getString(R.string.wr_i_know), new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                uploadFailedDialog.cancel();
            }
        });
        uploadFailedDialog.show();
    }


    /**
     * Uses the same action and extra key as a successful upload, so a receiver tells them apart
     * only by the response content.
     */
    private void sendUploadErrorBroadcast(String errorCode, String errorMsg) {
        Intent intent = new Intent("com.ecg.collect_upload.result");
        UploadEcgResponse response = new UploadEcgResponse();
        response.setRet_code("11216");
        response.setErr_msg("");
        intent.putExtra("ecg_upload_one_finish_notice", response);
        sendBroadcast(intent);
    }


    /**
     * Reads ecgDataList and uploadedMap straight from the activity, so changes there show up on
     * the next bind.
     */
    class UploadAdapter extends RecyclerView.Adapter {


        class UploadViewHolder extends RecyclerView.ViewHolder {

            TextView indexView;
            TextView collectTimeView;
            TextView noticeView;

            Button playbackButton;
            Button uploadButton;

            public UploadViewHolder(View itemView) {
                super(itemView);



                indexView = itemView.findViewById(R.id.head_index);
                collectTimeView = itemView.findViewById(R.id.ecg_collect_time);
                noticeView = itemView.findViewById(R.id.upload_notice);
                playbackButton = itemView.findViewById(R.id.playback_ecg);
                uploadButton = itemView.findViewById(R.id.upload_ecg);


            }


        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot false lets RecyclerView add the row itself while still using the
            // parent's layout params.
            UploadViewHolder holder = new UploadViewHolder(LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.wr_ecg_item, parent, false));

            return holder;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            UploadViewHolder viewHolder = (UploadViewHolder)holder;

            // Shown as a one-based number, so position 0 reads "1".
            viewHolder.indexView.setText((position + 1 ) + "");
            String collectTime = ecgDataList.get(position).getName();
            // Drops the last four characters of the name and reads the rest as epoch milliseconds,
            // e.g. "1700000000000.dat" becomes "1700000000000"; a non-numeric remainder makes
            // formatDate throw.
            collectTime = collectTime.substring(0,collectTime.length() - 4);
            viewHolder.collectTimeView.setText(formatDate(collectTime, null));

            // The null check comes before unboxing; a name missing from the map counts as not
            // uploaded.
            if ((uploadedMap.get(ecgDataList.get(position).getName()) != null)
                    && uploadedMap.get(ecgDataList.get(position).getName())) {

                viewHolder.noticeView.setText("");
                viewHolder.playbackButton.setVisibility(View.GONE);
                viewHolder.uploadButton.setVisibility(View.GONE);
            } else {

                viewHolder.noticeView.setText("");
                viewHolder.playbackButton.setVisibility(View.VISIBLE);
                viewHolder.uploadButton.setVisibility(View.VISIBLE);
            }
            // Listeners are set on every bind so the captured position matches the row now shown.
            viewHolder.playbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Playback needs external-storage write access; without it the index is still
                    // stored, but nothing here resumes playback once access is granted, so the
                    // user taps again.
                    if (ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        selectedIndex = position;
                        openPlayback(true);
                    } else {
                        String[] array = new String[]{};
                        ActivityCompat.requestPermissions(EcgUploadActivity.this, array, 123);
                        selectedIndex = position;
                    }

                }
            });
            viewHolder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the checks so the shared confirm dialog uploads this row.
                    selectedIndex = position;

                    if (ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {

                        // With a limited quota and nothing left, a local notice dialog is shown in
                        // place of the shared confirm dialog.
                        if (!maxUploadNum.equals("Infinity") && (remainingUploads <= 0)) {
                            final SelfDialogs uploadConfirmDialog = new SelfDialogs(EcgUploadActivity.this, false, "");
                            uploadConfirmDialog.configureExtras(false, null, false, null, false, null);
                            uploadConfirmDialog.setMessage("已达最大上传数量");

                            uploadConfirmDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    uploadConfirmDialog.dismiss();
                                }
                            });
                            uploadConfirmDialog.show();
                        } else {
                            uploadConfirmDialog.show();
                        }

                    } else {
                        String[] array = new String[]{};
                        // Request code 125 is not handled in onRequestPermissionsResult, so the
                        // user must tap upload again after granting.
                        ActivityCompat.requestPermissions(EcgUploadActivity.this, array, 125);
                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            Log.i("", "item count :"+ ecgDataList.size());
            return ecgDataList.size();
        }
    }

    /**
     * Null, empty or the text "null" give an empty string; otherwise the string is read as epoch
     * milliseconds and formatted in the default pattern unless formatParam is non-empty.
     * Long.valueOf throws on non-numeric input.
     */
    public static String formatDate(String timestampString, String formatParam) {
        if (timestampString == null || timestampString.isEmpty() || timestampString.equals("null")) {
            return "";
        }
        String format = "yyyy-MM-dd HH:mm:ss";
        if (formatParam != null && !formatParam.isEmpty()) {
            format = formatParam;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        return formatter.format(new Date(Long.valueOf(timestampString)));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the finish dialog; returning true for every key keeps all of them from
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishDialog.show();
        }

        return true;
    }

    /**
     * False for a null context or when no active network exists; otherwise the active network's
     * availability decides.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }
}
