package com.rallefen.hmdoctor.videomeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.MakeCallActivity;
import com.rallefen.hmdoctor.chat.activity.WaitCallActivity;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.MessageFactory;
import com.rallefen.hmdoctor.chat.call.ImLoginManager;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.chat.util.VideoCallUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.dialog.DateSelectDialog;
import com.rallefen.hmdoctor.common.dialog.WeekScrollChooseDialog;
import com.rallefen.hmdoctor.common.fragment.BaseListFragment;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetActivity;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetDetailActivityNew;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetTempletActivity;
import com.rallefen.hmdoctor.videomeeting.bean.MeetingBean;
import com.jalrovik.sdk.sample.XyCallActivity;
import com.valvirex.sample.BusinessActivity;
import com.valvirex.sdk.otf.NemoSDK;
import com.rallefen.stubserver.StubServer;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12 and 44: video call, the other video back ends, video meetings. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    private static final String PATIENT = "hmmem_30001";

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Backend.start();
        main = Backend.signIn();
        // the video service stand-in lives for the whole run: no call left over from another test
        NemoSDK.getInstance().endCall("LOCAL_HANGUP");
    }

    /** The IM stand-in lives for the whole run too: no conversation or login left for the next test. */
    @After
    public void tearDown() {
        TIMManager im = TIMManager.getInstance();
        if (!im.getLoginUser().isEmpty()) {
            for (TIMConversation c : im.getConversationList()) {
                im.deleteConversation(c.getType(), c.getPeer());
            }
            im.logout(null);
        }
    }

    private static void waitToast(String text) {
        Backend.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits out the app's and xUtils' double-tap guards before a call that is not a tap. */
    private static void settle() {
        Backend.tap(new View(RuntimeEnvironment.getApplication()));
    }

    private static List<String> themes(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof MeetingBean) {
                out.add(((MeetingBean) item).getVconTheme());
            }
        }
        return out;
    }

    private static Activity openMeeting(String vconId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMeetDetailActivityNew.class);
        intent.putExtra("VideoMeetDetailActivity.vconId", vconId);
        intent.putExtra("VideoMeetDetailActivity.isMe", 2);
        return Robolectric.buildActivity(VideoMeetDetailActivityNew.class, intent).setup().get();
    }

    private static TIMMessage custom(String json) {
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(json.getBytes(StandardCharsets.UTF_8));
        msg.addElement(elem);
        return msg;
    }

    /**
     * A patient's video call ("vs" 0) handed in by the IM service, and the wait screen opened with the intent
     * MessageDispatcher.handleCustomMessage builds from it (that dispatcher, the one the IM login wires, reads the
     * call state under a hidden key, so the message alone opens nothing here).
     */
    private ActivityController<WaitCallActivity> incomingCall() {
        Backend.waitFor("the IM login", () -> ImLoginManager.getInstance().loginState == 2);
        TIMMessage received = TIMManager.getInstance().deliverC2CMessage(PATIENT, custom(
                "{\"t\":5,\"d\":{\"vs\":\"0\",\"vn\":\"李华\",\"vi\":\"1002\",\"vr\":\"8800030001\",\"vp\":\"778899\"}}"));
        CustomMessage call = (CustomMessage) MessageFactory.getMessage(received);
        assertEquals(CustomMessage.Type.VIDEOCALL, call.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitCallActivity.class);
        intent.putExtra("extra.identify.waitcall", call.getSender());
        intent.putExtra("extra.content.waitcall", call.getMsgJson());
        return Robolectric.buildActivity(WaitCallActivity.class, intent).setup();
    }

    /** The newest message in the conversation with the patient, or null. */
    private static TIMMessage lastWithPatient() {
        TIMManager im = TIMManager.getInstance();
        return im.getLastMessage(im.getConversation(TIMConversationType.C2C, PATIENT));
    }

    /** The home screen's service row for video meetings (the fifth of the seeded doctor's services). */
    private VideoMeetActivity openFromHome() {
        RecyclerView services = main.findViewById(R.id.list_service);
        Backend.waitFor("services", () -> services.getAdapter() != null && services.getAdapter().getItemCount() > 4);
        Backend.tap(Backend.row(services, 4));
        return (VideoMeetActivity) Backend.follow("video meetings");
    }

    /** Job 44: the list shows the doctor's meetings not begun; the status filter shows the ended one. */
    @Test
    public void meetingListAndFilter() {
        VideoMeetActivity screen = openFromHome();
        Backend.tap(screen.findViewById(R.id.ll_filter_videomeet));
        Intent toFilter = shadowOf(screen).getNextStartedActivityForResult().intent;
        ListView list = screen.findViewById(R.id.lv_list);
        BaseListFragment<?> fragment = (BaseListFragment<?>) screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        Backend.waitFor("meetings", () -> themes(list).size() == 1 && !fragment.requesting);
        assertEquals("心衰病例讨论", themes(list).get(0));

        Intent data = new Intent();
        SearchItem status = new SearchItem();
        status.setId("2");
        data.putExtra("docStatus", status);
        data.putExtra("date", new SearchItem());
        data.putExtra("docBusdept", new SearchItem());
        shadowOf(screen).receiveResult(toFilter, Activity.RESULT_OK, data);
        Backend.waitFor("ended meetings", () -> themes(list).contains("卒中联合查房"));
        assertEquals(1, themes(list).size());
    }

    /** Job 44: a new meeting from a template needs a theme, is stored with its participants and can be cancelled. */
    @Test
    public void createFromTemplateAndCancel() {
        VideoMeetActivity screen = Robolectric.buildActivity(VideoMeetActivity.class).setup().get();
        Backend.tap(screen.findViewById(R.id.btn_tl));
        VideoMeetDetailActivityNew detail = (VideoMeetDetailActivityNew) Backend.follow("new meeting");

        Backend.tap(detail.findViewById(R.id.btn_titlebar_right));
        Intent toTemplates = shadowOf(detail).getNextStartedActivityForResult().intent;
        VideoMeetTempletActivity templates = Robolectric.buildActivity(VideoMeetTempletActivity.class, toTemplates).setup().get();
        ListView tl = templates.findViewById(R.id.list_templet);
        Backend.waitFor("templates", () -> tl.getAdapter() != null && tl.getAdapter().getCount() > 0);
        settle();
        tl.performItemClick(null, 0, 0);
        Backend.waitFor("template chosen", templates::isFinishing);
        shadowOf(detail).receiveResult(toTemplates, Activity.RESULT_OK, shadowOf(templates).getResultIntent());

        Button submit = detail.findViewById(R.id.btn_tl);
        Backend.tap(submit);
        waitToast("请输入会议主题");
        assertEquals(3, server.store().table("vconferences").size());

        ((TextView) detail.findViewById(R.id.tv_theme_vedioheader)).setText("周会");
        Backend.tap(submit);
        Backend.waitFor("saved and shown", () -> "参加".equals(submit.getText().toString()));
        Map<String, Object> saved = server.store().find("vconferences", "vconTheme", "周会");
        // the template's weekly time: the next Monday at 08:00
        assertEquals("星期一", saved.get("weekName"));
        assertTrue(((String) saved.get("vconStartTime")).endsWith(" 08:00:00"));
        assertEquals("10001", saved.get("sponsorDocId"));
        assertEquals(1, ((List<?>) saved.get("doctors")).size());

        // cancelled from the more menu (the sponsor's meeting not begun); then it cannot be joined
        View more = detail.findViewById(R.id.btn_titlebar_more);
        Backend.tap(more);
        Backend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.img_cancel));
        Backend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2));
        waitToast("成功取消会议");
        Backend.waitFor("cancelled", () -> "已取消".equals(submit.getText().toString()));
        assertEquals(3L, ((Number) saved.get("vconStatus")).longValue());
    }

    /** Job 44: the meeting frequencies are the dictionary's: weekly takes a week day and time, a single meeting a date. */
    @Test
    public void frequencyPicksAWeekDayOrADate() {
        Backend.syncDictionaries();
        VideoMeetActivity screen = Robolectric.buildActivity(VideoMeetActivity.class).setup().get();
        Backend.tap(screen.findViewById(R.id.btn_tl));
        Activity detail = Backend.follow("new meeting");
        Backend.tap(detail.findViewById(R.id.layout_rate));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.mlistview_choicedialog);
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals("每周", ((BasicDataItem) choices.getAdapter().getItem(0)).dic_name);
        assertEquals("单次", ((BasicDataItem) choices.getAdapter().getItem(1)).dic_name);
        choices.performItemClick(null, 0, 0);
        Backend.tap(detail.findViewById(R.id.layout_time));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WeekScrollChooseDialog);

        Backend.tap(detail.findViewById(R.id.layout_rate));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mlistview_choicedialog)).performItemClick(null, 1, 1);
        Backend.tap(detail.findViewById(R.id.layout_time));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DateSelectDialog);
    }

    /** Job 44: the sponsor edits a meeting not begun; someone else's ended meeting offers no changes. */
    @Test
    public void editOwnMeetingOnly() {
        Activity own = openMeeting("91001");
        View more = own.findViewById(R.id.btn_titlebar_more);
        Backend.waitFor("detail", () -> more.getVisibility() == View.VISIBLE);
        Backend.tap(more);
        Backend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.img_edit));
        Activity edit = Backend.follow("edit meeting");
        ((TextView) edit.findViewById(R.id.tv_theme_vedioheader)).setText("心衰病例讨论（二）");
        Backend.tap(edit.findViewById(R.id.btn_tl));
        waitToast("保存成功");
        Map<String, Object> m = server.store().find("vconferences", "vconId", "91001");
        assertEquals("心衰病例讨论（二）", m.get("vconTheme"));
        assertEquals(2, ((List<?>) m.get("doctors")).size());
        assertTrue(edit.isFinishing());

        Activity other = openMeeting("91002");
        View otherMore = other.findViewById(R.id.btn_titlebar_more);
        Backend.waitFor("ended detail", () -> otherMore.getVisibility() == View.VISIBLE);
        Backend.tap(otherMore);
        Backend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.img_cancel));
        waitToast("会议已结束，不可取消");
        assertEquals(2L, ((Number) server.store().find("vconferences", "vconId", "91002").get("vconStatus")).longValue());
    }

    /** Job 44: a meeting opened without a network stops loading: the loading dialog goes and the page shows. */
    @Test
    public void meetingDetailWithoutNetworkStopsLoading() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity detail = openMeeting("91001");
        waitToast(app.getString(R.string.common_onnonetwork));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_videodetail).getVisibility());
    }

    /** Job 11: joining a meeting logs in to the video service, the call connects and the call screen opens; who may join. */
    @Test
    public void joinMeetingMakesCall() {
        Activity detail = openMeeting("91001");
        Button join = detail.findViewById(R.id.btn_tl);
        Backend.waitFor("join button", () -> "参加".equals(join.getText().toString()) && join.isEnabled());
        Backend.tap(join);
        Activity makeCall = Backend.follow("make call");
        assertTrue(makeCall instanceof MakeCallActivity);
        Activity call = Backend.follow("call screen");
        assertTrue(call instanceof XyCallActivity);
        assertEquals("8800010001", call.getIntent().getStringExtra("extra.room.number"));
        assertTrue(NemoSDK.getInstance().isInCall());
        NemoSDK.getInstance().endCall("LOCAL_HANGUP");
        Backend.waitFor("hung up", () -> !NemoSDK.getInstance().isInCall());

        // a meeting the doctor is not in is refused by the server, and an ended one cannot be joined
        Activity ended = openMeeting("91002");
        Button endedButton = ended.findViewById(R.id.btn_tl);
        Backend.waitFor("ended", () -> "已结束".equals(endedButton.getText().toString()));
        assertFalse(endedButton.isEnabled());
        openMeeting("91003");
        waitToast("会议不存在");

        // a room without its password was never registered: the call stops before the call screen
        server.store().find("vconferences", "vconId", "91001").put("meetingPw", "");
        Button noRoom = openMeeting("91001").findViewById(R.id.btn_tl);
        Backend.waitFor("join button", () -> "参加".equals(noRoom.getText().toString()) && noRoom.isEnabled());
        Backend.tap(noRoom);
        waitToast("您还没有注册会议室号码");
    }

    /**
     * Job 11: a call for a rehab record tells the server the doctor entered; one for a visit asks the view flag.
     * A call screen the system rebuilds from its saved state comes back on the call, with its video view.
     */
    @Test
    public void callForRecordNotifiesServer() {
        settle();
        VideoCallHelper.startVideoCall(main, "8800010001", "654321", null, 1, false, false, false, 2,
                new VideoCallItem("77001", "20", false));
        Backend.follow("make call");
        Intent[] toCall = new Intent[1];
        Backend.waitFor("call screen", () -> (toCall[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<XyCallActivity> call = Robolectric.buildActivity(XyCallActivity.class, toCall[0]).setup();
        Backend.waitFor("entered", () -> server.store().find("meetingEntries", "id", "77001") != null);
        assertEquals("reco", server.store().find("meetingEntries", "id", "77001").get("kind"));
        call.recreate();
        assertTrue(NemoSDK.getInstance().isInCall());
        assertTrue(call.get().findViewById(R.id.remote_video_view) != null);
        NemoSDK.getInstance().endCall("LOCAL_HANGUP");
        Backend.waitFor("hung up", () -> !NemoSDK.getInstance().isInCall());
    }

    /** Job 12: meetingType 1 opens the Nemo business screen; the Zhumu path stops while its SDK is not initialized. */
    @Test
    public void otherVideoBackEnds() {
        settle();
        VideoCallUtils.startCallActivity(main, "8800010001", "654321", null, 1, 1);
        Activity business = Backend.follow("business screen");
        assertTrue(business instanceof BusinessActivity);
        Backend.waitFor("business call", () -> "8800010001".equals(NemoSDK.getInstance().getCallNumber()));
        NemoSDK.getInstance().endCall("LOCAL_HANGUP");
        Backend.waitFor("hung up", () -> !NemoSDK.getInstance().isInCall());

        settle();
        VideoCallUtils.startCallActivity(main, "8800010001", "654321", null, 1, 2);
        waitToast("瞩目sdk未初始化");
    }

    /** Job 11, incoming: the call rings on (the tone repeats); refusing it sends the video-call reply to the caller. */
    @Test
    public void incomingCallRingsAndIsRefused() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        WaitCallActivity screen = incomingCall().get();
        assertEquals(1, players.size());
        MediaPlayer ring = players.get(0);
        assertTrue(ring.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(ring.isPlaying());
        assertTrue(ring.isLooping());

        Backend.tap(screen.findViewById(R.id.btn_cancel));
        assertTrue(screen.isFinishing());
        TIMMessage reply = lastWithPatient();
        assertTrue(reply.isSelf());
        assertEquals(PATIENT, reply.getConversation().getPeer());
        assertEquals(CustomMessage.Type.VIDEOCALL, ((CustomMessage) MessageFactory.getMessage(reply)).getType());
    }

    /**
     * Job 11, incoming: the platform's "answered" notice (type 305 from remadmin) closes the wait screen without a
     * reply; a phone call coming in refuses the video call with the reply.
     */
    @Test
    public void incomingCallEndsWithoutTheDoctor() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<WaitCallActivity> screen = incomingCall();
        TIMMessage call = lastWithPatient();
        TIMManager.getInstance().deliverC2CMessage("remadmin", custom("{\"t\":305,\"d\":{}}"));
        Backend.waitFor("answered elsewhere", screen.get()::isFinishing);
        assertEquals(call, lastWithPatient());
        screen.pause().stop().destroy();

        WaitCallActivity again = incomingCall().get();
        TIMMessage second = lastWithPatient();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Backend.waitFor("refused for the phone", again::isFinishing);
        TIMMessage reply = lastWithPatient();
        assertTrue(reply != second && reply.isSelf());
        assertEquals(CustomMessage.Type.VIDEOCALL, ((CustomMessage) MessageFactory.getMessage(reply)).getType());
    }
}
