/*
 * Screen that lets the user search hospitals and pick one, returning the chosen OrgBean to the
 * caller as the "item" extra with RESULT_OK. onCreate wires the list and the search box, then runs
 * a first search. Every text change in the box sends a new POST, and a sequence counter shared by
 * searchOrgs and its callbacks makes sure only the newest response repaints the list, so a slow
 * older reply cannot overwrite newer results. Back, the title bar close button and a row tap all
 * finish the screen with the same transition.
 */
package com.rallefen.hmdoctor.videomeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.TransitionUtils;
import com.rallefen.hmdoctor.main.bean.OrgBean;
import com.rallefen.hmdoctor.main.bean.OrgReturnBean;
import com.rallefen.hmdoctor.videomeeting.adapter.SelectOrgAdapter;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_org)
public class SelectOrgActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.list_org)
    private ListView orgListView;

    @ViewInject(R.id.et_search)
    private EditText searchInput;

    @ViewInject(R.id.iv_clear)
    private ImageView clearButton;

    /**
     * Holds the list the rows are read from, so a tapped position indexes the latest shown
     * results.
     */
    private SelectOrgAdapter orgAdapter;
    /**
     * Incremented on each search; a response whose captured number no longer matches it is
     * dropped.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("选择医院");
        orgAdapter = new SelectOrgAdapter(this);
        orgListView.setAdapter(orgAdapter);
        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads from the adapter's current list, so the position matches what the user saw
                // when tapping.
                OrgBean orgBean = orgAdapter.getList().get(position);
                Intent intent = new Intent();
                // The caller reads the picked hospital back from the "item" extra in its result
                // handler.
                intent.putExtra("item", orgBean);
                setResult(RESULT_OK, intent);
                finish();
                TransitionUtils.playForwardTransition(SelectOrgActivity.this);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The clear icon stays INVISIBLE, not GONE, when the box is empty, so the layout
                // keeps its space.
                if (arg0.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // Searches on every keystroke, including when the box is emptied, which reloads
                // the unfiltered list.
                searchOrgs();
            }
        });
        // Initial search with an empty name so the list is filled before the user types.
        searchOrgs();
    }

    @Event(R.id.iv_clear)
    private void btnCelar(View view) {
        // Setting empty text fires afterTextChanged, which hides this button and reruns the
        // search.
        searchInput.setText("");
    }

    private void searchOrgs() {
        // 查询机构
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryHospitalListUrl,
                new RallefenParamsBuilder(this));
        // Sends the doctor id of the logged-in user.
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        // Asks the server for at most 30 matches.
        params.addStr("searchNum", "30");
        // Trimmed, so a name typed as "  abc " is sent as "abc", and pure spaces search as empty.
        params.addStr("orgName", searchInput.getText().toString().trim());
        // Example: typing "ab" quickly sends searches 1 and 2; if reply 1 arrives after reply 2,
        // seq 1 differs from requestSeq 2 and that stale reply is ignored.
        final int seq = ++requestSeq;
        RequestUtils.sendPost(this, params, new MRequestListener<OrgReturnBean>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void onSuccessed(OrgReturnBean result) {
                // Stale responses are ignored, including their error toast.
                if (seq != requestSeq) return;
                if (result.status) {
                    orgAdapter.setList(result.getOrgs());
                    orgAdapter.notifyDataSetChanged();
                } else {
                    // On a failed status the list keeps its previous rows and only the error
                    // message is shown.
                    ToastUtils.toast(SelectOrgActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
            }
        });
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickClose(View view) {
        this.finish();
        TransitionUtils.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        TransitionUtils.playForwardTransition(this);
    }
}
