/*
 * Home screen of the video meeting feature: it hosts a MeetingListFragment, opens a screen to
 * start a new meeting, and round-trips filter choices through VideoMeetFilterActivity. Filters
 * live here as three SearchItem fields; they are sent to the filter screen, read back on RESULT_OK
 * for request code 100, passed to the fragment, and reflected in the title bar button's color. The
 * status filter starts with id "1", matching the fragment's own default status of 1.
 */
package com.rallefen.hmdoctor.videomeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.TransitionUtils;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.videomeeting.meetinglist.MeetingListFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video_meet)
public class VideoMeetActivity extends PermissionBaseActivity {

  @ViewInject(R.id.tv_titlebar_title)
  private TextView titleText;

  @ViewInject(R.id.imgbtn_titlebar_right)
  private Button rightButton;

  @ViewInject(R.id.btn_tl)
  private Button startButton;

  /**
   * Kept so filter results can be pushed into the same fragment instance that is showing.
   */
  private MeetingListFragment meetingFragment;

  private FragmentManager fragmentManager;

  /** 状态筛选 */
  private SearchItem docStatus;

  /** 主办方筛选 */
  private SearchItem docBusdept;

  /** 时间筛选 */
  private SearchItem date;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Starts in the "filter active" color because a status filter of "1" is preset below.
    rightButton.setVisibility(View.VISIBLE);
    titleText.setText("视频会议");
    // Only the status filter has an initial value; date and docBusdept stay null until the filter
    // screen returns them.
    docStatus = new SearchItem();
    docStatus.setId("1");
    rightButton.setTextColor(
        ContextCompat.getColor(this, R.color.t50));
    meetingFragment = createMeetingFragment();
    fragmentManager = getSupportFragmentManager();
    // replace rather than add, so the content container holds only this fragment.
    fragmentManager.beginTransaction()
        .replace(R.id.fl_content, meetingFragment)
        .commit();
    ButtonStyleUtils.setThemeButton(this, startButton, "发起会议");
  }

  private MeetingListFragment createMeetingFragment() {
    return MeetingListFragment.newInstance();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.finish();
    TransitionUtils.playForwardTransition(this);
  }

  @Event(R.id.iv_titlebar_back)
  private void back(View view) {
    this.finish();
    TransitionUtils.playForwardTransition(this);
  }

  @Event(R.id.btn_tl)
  private void newMeeting(View view) {
    Intent intent = new Intent(this, VideoMeetDetailActivityNew.class);
    CommonUtils.startActivity(this, intent);
    TransitionUtils.playBackTransition(this);
  }

  @Event(R.id.ll_filter_videomeet)
  private void tvSearchClick(View view) {
    Intent intent = new Intent(this, VideoMeetFilterActivity.class);
    intent.putExtra("docStatus", docStatus);
    intent.putExtra("date", date);
    intent.putExtra("docBusdept", docBusdept);
    // 100 is the request code that onActivityResult checks to recognize the filter screen's reply.
    CommonUtils.startActivityForResult(this, intent, 100);
    TransitionUtils.playBackTransition(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled filter screen leaves the current filters and button color unchanged.
    if (requestCode == 100 && resultCode == RESULT_OK) {
      docStatus = (SearchItem) data.getSerializableExtra("docStatus");
      date = (SearchItem) data.getSerializableExtra("date");
      docBusdept = (SearchItem) data.getSerializableExtra("docBusdept");
      // The fragment reloads itself inside setFilter, so no separate refresh is needed here.
      meetingFragment.setFilter(docBusdept.getId(), date,
          docStatus.getId());
      // 无筛选条件时标题栏按钮恢复默认颜色
      if (docStatus.getId() == null && date.getId() == null
          && docBusdept.getId() == null) {
        // The default color when all three ids are null; any id set switches to the highlighted
        // color below.
        rightButton.setTextColor(
            ContextCompat.getColor(this, R.color.t10));
      } else {
        rightButton.setTextColor(
            ContextCompat.getColor(this, R.color.t50));
      }
    }
  }
}
