package com.rallefen.hmdoctor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.android.shinowxmpp.XmppService;
import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.ChatActivity;
import com.rallefen.hmdoctor.chat.activity.TCVideoRecordActivity;
import com.rallefen.hmdoctor.chat.broadcase.ConTimeOutBroadcast;
import com.rallefen.hmdoctor.chat.call.ImLoginManager;
import com.rallefen.hmdoctor.chat.util.XmppDeploy;
import com.rallefen.hmdoctor.chat.util.XmppServiceUtils;
import com.rallefen.hmdoctor.clinic.activity.CallReminderActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.activity.EvaReminderActivity;
import com.rallefen.hmdoctor.clinic.activity.EvaluateActivity;
import com.rallefen.hmdoctor.clinic.activity.PayReminderActivity;
import com.rallefen.hmdoctor.clinic.activity.RecordDetailActivity;
import com.rallefen.hmdoctor.clinic.activity.UpDataReminderActivity;
import com.rallefen.hmdoctor.commission.activity.CheckInFeeActivity;
import com.rallefen.hmdoctor.common.activity.HintActivity;
import com.rallefen.hmdoctor.common.activity.MsgRemindActivity;
import com.rallefen.hmdoctor.common.activity.SystemMessageActivity;
import com.rallefen.hmdoctor.common.utils.CallDialogUtils;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteReminderActivity;
import com.rallefen.stubserver.Records;
import com.rallefen.stubserver.StubServer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ShinowReconnectionManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 9, 10, 13, 69, 70 and 72: chat with a patient, system messages, the platform call-back, the reminder pop-ups
 * from IM messages, notifications and the IM login state, and the XMPP reconnection rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Peer account of the patient conversation that the chat, call-back and notification tests
     * create. Messages stored under it are where sent replies, pictures, videos and call notices
     * are checked.
     */
    private static final String PATIENT = "hmmem_30001";

    /**
     * Created anew for each test in setUp. Its store() holds the tables the tests assert on, such
     * as revokedMessages, calls, bills, chatMedia and regRecs.
     */
    private StubServer server;
    /**
     * The Robolectric application. Its shadow yields the activities, services and broadcasts the
     * app started, in order.
     */
    private Application app;

    @Before
    public void setUp() {
        // Backend.start grants the runtime permissions, adds the BouncyCastle provider only if
        // absent, and resets the server, so each test begins from the seed data.
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each test leaves the IM service as it found it: nobody logged in, no conversations, and no chat screen of this
     * test still open and watching for messages (the message event outlives the test's application).
     */
    @After
    public void tearDown() {
        // A non-empty login user means this test logged in. Conversations are deleted before
        // logout, which matters because later tests wait for exactly one conversation row.
        if (!TIMManager.getInstance().getLoginUser().isEmpty()) {
            // Runs while still logged in, because tearDown skips this cleanup when getLoginUser is
            // empty.
            forgetConversations();
            TIMManager.getInstance().logout(null);
        }
        // Only controllers recorded by open() are here. Each was resumed by setup(), so pause,
        // stop and destroy follow the lifecycle in order.
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    private static void forgetConversations() {
        // The singleton IM manager, whose conversations survive from one test to the next unless
        // deleted.
        TIMManager im = TIMManager.getInstance();
        // Deletes each conversation by its type and peer. Both tearDown and
        // notificationsAndForcedOffline call this before logout or forced offline.
        for (TIMConversation c : im.getConversationList()) {
            im.deleteConversation(c.getType(), c.getPeer());
        }
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity signInToIm() {
        // Backend.signIn returns once the main screen is open, but the IM login finishes on its
        // own threads.
        MainActivity main = Backend.signIn();
        // Polls ImLoginManager.loginState until it reaches 2. Every caller delivers messages only
        // after this returns.
        Backend.waitFor("the IM login", () -> ImLoginManager.getInstance().loginState == 2);
        return main;
    }

    private static TIMMessage text(String text) {
        // Builds an unsent message with one text element. deliverC2CMessage then takes it as an
        // incoming message from the given peer, and textOf reads element 0 back.
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        return msg;
    }

    private static TIMMessage custom(String json, String desc) {
        // One custom element: its data is the JSON encoded as UTF-8 and its desc is the summary
        // text. The "t" number in the JSON selects how the app handles the message; the tests
        // below use 100, 141, 142, 143, 144, 147, 163, 177, 508 and 514.
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(json.getBytes(StandardCharsets.UTF_8));
        elem.setDesc(desc);
        msg.addElement(elem);
        return msg;
    }

    /** Waits for a screen of that class to be started (others started meanwhile are passed over) and opens it. */
    /** The screens a test opened, closed after it. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Waits for the first started intent naming this class, then builds the activity with that
     * exact intent so its extras reach the screen. setup() runs create, start and resume before
     * the controller is kept for tearDown.
     */
    private Activity open(Class<? extends Activity> screen) {
        Intent intent = started(screen);
        // Built with the app's own intent rather than a bare one, because screens such as
        // RecordDetailActivity read ids from their extras.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private Intent started(Class<? extends Activity> screen) {
        // A one-element array lets the lambda hand the intent out, since a lambda may only capture
        // effectively final locals.
        final Intent[] found = new Intent[1];
        Backend.waitFor(screen.getSimpleName(), () -> {
            Intent next;
            // Each poll drains the whole queue of started activities. Intents for other classes
            // are consumed and lost, so a later started() for one of them would time out.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents with no component, such as the implicit ACTION_CALL dial, are skipped
                // rather than dereferenced.
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            // Returning false keeps waitFor polling. It runs the main looper for 20 ms of clock
            // and then sleeps 20 ms, so a screen started later is still caught within 30 s.
            return false;
        });
        // Never null here, because waitFor fails the test on timeout instead of returning.
        return found[0];
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Matches the root first, then each child in order, depth first. A null text accepts any
        // view of the type; otherwise the view must be a TextView whose text equals it exactly.
        // Because Button and EditText extend TextView, a TextView search by label also finds
        // buttons.
        if (type.isInstance(root) && (text == null || (root instanceof TextView
                && text.contentEquals(((TextView) root).getText())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The first match in child order wins, so two views with the same label resolve to
                // the earlier one in the tree.
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches. Callers then fail with a NullPointerException at their click
        // or setText.
        return null;
    }

    private static void idle() {
        // Runs everything queued on the main looper that is due now, without moving its clock.
        // Work that finishes on other threads needs Backend.waitFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String textOf(TIMMessage msg) {
        // Only element 0 is read. Callers pass messages built by text() or custom(), so a non-text
        // element is read as custom data decoded from UTF-8.
        TIMElem elem = msg.getElement(0);
        return elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText()
                : new String(((TIMCustomElem) elem).getData(), StandardCharsets.UTF_8);
    }

    private ChatActivity openChatFromMessageTab(MainActivity main) {
        // Backend.tap first waits 600 ms of real and looper time, keeping clear of the app's
        // double-tap guard.
        Backend.tap(main.findViewById(R.id.tv_tab_message));
        idle();
        ListView list = main.findViewById(R.id.mlistview_tab_message);
        // The adapter stays null until the message tab has loaded. The count of exactly 1 assumes
        // this test delivered messages from only one peer.
        Backend.waitFor("the conversation row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Builds row 0 from the adapter and passes it to performItemClick with position 0 and id
        // 0, so the list's item-click listener runs as for a tap on the first row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The row click starts ChatActivity with its own extras, which open() hands on.
        return (ChatActivity) open(ChatActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rows, int position) {
        // Unlike Backend.row, this neither scrolls nor lays out. It creates and binds a holder
        // straight from the adapter, so rows can be clicked on a list that never had a layout
        // pass.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // The view type is asked for first, so a row that uses a different layout gets the
        // matching holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void revoke(ChatActivity chat, int position) {
        // Plays a pick from the chat's long-press menu: a RoboMenuItem with id 4 whose menu info
        // carries only the message position. chatWithPatientSendsAndRevokesText expects this to
        // revoke the message at that position.
        RoboMenuItem item = new RoboMenuItem(4) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The target view is null, so the handler can only go by the position.
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
        chat.onContextItemSelected(item);
    }

    // ---------------------------------------------------------------- job 9

    /** Job 9: an incoming message lists the patient, the chat opens from the row, a reply is sent, then revoked. */
    @Test
    public void chatWithPatientSendsAndRevokesText() {
        MainActivity main = signInToIm();
        // Delivered before the chat opens, so the chat loads it from the conversation and its list
        // starts with one row.
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("医生您好，我血压有点高"));
        ChatActivity chat = openChatFromMessageTab(main);
        ListView messages = chat.findViewById(R.id.list);
        Backend.waitFor("the patient's message", () -> messages.getAdapter().getCount() == 1);

        View input = chat.findViewById(R.id.input_panel);
        // With a null text, find takes the first EditText in the input panel. The send control is
        // then located by its label.
        find(input, EditText.class, null).setText("请按时服药");
        find(input, TextView.class, "发送").performClick();
        // Stored messages run oldest first: index 0 is the patient's message and index 1 the
        // reply. The size is checked without waiting, because sending adds the message to the
        // conversation at once.
        List<TIMMessage> stored = TIMManager.getInstance().getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages();
        assertEquals(2, stored.size());
        TIMMessage reply = stored.get(1);
        assertEquals("请按时服药", textOf(reply));
        assertTrue(reply.isSelf());
        // The reply's status turns SendSucc later, so it is polled together with the chat list
        // reaching two rows.
        Backend.waitFor("the reply shown sent", () -> messages.getAdapter().getCount() == 2
                && reply.status() == TIMMessageStatus.SendSucc);

        // Position 1 is the reply, since the chat list shows the patient's message at 0.
        revoke(chat, 1);
        // The revoke is reported to the server on another thread, so the test waits for its row to
        // appear.
        Backend.waitFor("the revoke reported", () -> !server.store().table("revokedMessages").isEmpty());
        Map<String, Object> revoked = server.store().table("revokedMessages").get(0);
        assertEquals(PATIENT, revoked.get("toAccount"));
        // The server is told the message as seq, rand and timestamp joined by underscores. For
        // example seq 5, rand 42 and timestamp 100 give "5_42_100".
        assertEquals(reply.getSeq() + "_" + reply.getRand() + "_" + reply.timestamp(), revoked.get("mscUniqueId"));
        assertEquals(TIMMessageStatus.HasRevoked, reply.status());
    }

    /** Job 9: the conversation list shows the newest message and unread count, and a long press deletes one. */
    @Test
    public void conversationListShowsUnreadAndDeletes() {
        MainActivity main = signInToIm();
        // Two messages from one peer make a single conversation row that shows the newer text and
        // carries an unread count of 2.
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("第一条"));
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("第二条"));
        Backend.tap(main.findViewById(R.id.tv_tab_message));
        idle();
        ListView list = main.findViewById(R.id.mlistview_tab_message);
        Backend.waitFor("the conversation row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // This row view is used twice: to find the newest text, and later as the target of the
        // delete menu.
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(find(row, TextView.class, "第二条"));
        // The badge is read after main.refresh(), which brings it up to date with the two unread
        // messages.
        main.refresh();
        TextView badge = main.findViewById(R.id.tv_tab_msgcount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // The message tab fragment is looked up by its tag. Menu item id 1 with position 0 is the
        // delete pick this test plays.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab.message");
        RoboMenuItem delete = new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        };
        tab.onContextItemSelected(delete);
        // Checked without waiting: the list, the IM conversation list and the badge all change
        // during onContextItemSelected.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(TIMManager.getInstance().getConversationList().isEmpty());
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** Job 9: closing the consult service asks which one; one that isn't running is refused with the server's text. */
    @Test
    public void chatClosesTheRunningService() {
        MainActivity main = signInToIm();
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("谢谢医生"));
        ChatActivity chat = openChatFromMessageTab(main);
        Button close = chat.findViewById(R.id.btn_close_service);
        assertEquals("结束服务", close.getText().toString());

        // The tap opens a choice dialog. The next two clicks pick the video service, then confirm
        // in the hint dialog that follows.
        Backend.tap(close);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        // The server refuses, and its text comes back as the toast; this run of the test leaves no
        // chat service changed.
        Backend.waitFor("the refusal", () -> "当前没有进行中的视频服务".equals(ShadowToast.getTextOfLatestToast()));

        Backend.tap(close);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        // The second round picks the chat service instead. Once the success toast shows, the
        // seeded chat service 90001 must have serviceStatus 2.
        Backend.waitFor("the service ended", () -> "结束成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> service = server.store().find("chatServices", "serviceId", "90001");
        // Compared through Number, because the store may hold the value as an Integer or a Long.
        assertEquals(2L, ((Number) service.get("serviceStatus")).longValue());
    }

    /** A photo of 8 bytes in the app's cache, as a picker hands it over. */
    private File labPhoto() throws IOException {
        // Written to the same cache path on each call, so repeated calls overwrite one file of
        // exactly 8 bytes.
        File photo = new File(app.getCacheDir(), "lab.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The upload tests assert that the server stored exactly these 8 bytes.
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9});
        }
        return photo;
    }

    /** Job 9: a picked photo is uploaded, then sent as a picture message naming the stored file. */
    @Test
    public void chatSendsPickedPhotoThroughUpload() throws Exception {
        MainActivity main = signInToIm();
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("这是我的化验单"));
        ChatActivity chat = openChatFromMessageTab(main);
        File photo = labPhoto();
        // sendFile starts the media picker for a result. The test answers it with
        // PictureSelector's result intent holding one LocalMedia of type image/jpeg and duration
        // 0.
        chat.sendFile();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(photo.getPath(), 0, "image/jpeg"))));
        // The upload and send run off the main thread, so the picture message is awaited as the
        // second stored message.
        Backend.waitFor("the picture message", () -> TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().size() == 2);
        String json = textOf(TIMManager.getInstance().getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().get(1));
        // Pulls the fileId value out of the message JSON with a greedy regex. For example
        // {"t":514,"d":{"fileId":"7"}} gives "7".
        String fileId = json.replaceAll(".*\"fileId\":\"([^\"]+)\".*", "$1");
        // The stored file is looked up under that id and must exist with the photo's 8 bytes.
        assertNotNull(server.store().file(fileId));
        assertEquals(8, server.store().file(fileId).bytes.length);

        // an empty file is refused before any upload
        File empty = new File(app.getCacheDir(), "empty.jpg");
        // An empty file at the picked path. The refusal is expected synchronously, so the toast is
        // checked without waiting.
        assertTrue(empty.createNewFile());
        chat.sendFile();
        picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(empty.getPath(), 0, "image/jpeg"))));
        assertEquals(app.getString(R.string.chat_file_not_exist), ShadowToast.getTextOfLatestToast());
        // Flushes any queued work, so a send that slipped through would show in the count that
        // follows.
        idle();
        // Still only the patient's message and the earlier picture.
        assertEquals(2, TIMManager.getInstance().getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().size());
    }

    /** Job 9: a picture picked with the picture button is uploaded and sent as a picture message. */
    @Test
    public void chatSendsPictureFromThePictureButton() throws Exception {
        MainActivity main = signInToIm();
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("这是我的化验单"));
        ChatActivity chat = openChatFromMessageTab(main);
        File photo = labPhoto();
        // Opens the extra-actions panel by its label, then the picture action. Both are searched
        // anywhere in the decor view.
        find(chat.getWindow().getDecorView(), TextView.class, "+").performClick();
        find(chat.getWindow().getDecorView(), TextView.class, "图片").performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker is ACTION_GET_CONTENT, so it is answered with a file Uri in the result's data
        // rather than a PictureSelector list.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Backend.waitFor("the picture message", () -> TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().size() == 2);
        String json = textOf(TIMManager.getInstance().getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().get(1));
        // The same fileId extraction as above; the stored file must hold the photo's 8 bytes.
        assertEquals(8, server.store().file(json.replaceAll(".*\"fileId\":\"([^\"]+)\".*", "$1")).bytes.length);
    }

    /** Job 9: a voice message shorter than a second is refused; a longer one is sent with its length. */
    @Test
    public void chatSendsVoiceOfAtLeastASecond() throws Exception {
        MainActivity main = signInToIm();
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("能发语音吗"));
        ChatActivity chat = openChatFromMessageTab(main);
        // Starting and ending at once makes a recording under a second. It is refused with a toast
        // and nothing is stored.
        chat.startSendVoice();
        chat.endSendVoice();
        assertEquals(app.getString(R.string.chat_audio_too_short), ShadowToast.getTextOfLatestToast());

        chat.startSendVoice();
        // Waits 1100 ms of real time, not looper time, so the second recording passes the
        // one-second minimum.
        Thread.sleep(1100);
        chat.endSendVoice();
        List<TIMMessage> stored = TIMManager.getInstance().getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages();
        assertEquals(2, stored.size());
        // The voice goes out as a sound element. Its duration is at least 1 and its path ends in
        // .amr.
        TIMSoundElem voice = (TIMSoundElem) stored.get(1).getElement(0);
        assertTrue(voice.getDuration() >= 1);
        assertTrue(voice.getPath().endsWith(".amr"));
    }

    /** Job 9: a recorded video clip is uploaded by the recorder, then sent as a video message naming the stored file. */
    @Test
    public void chatSendsRecordedVideoClip() throws Exception {
        MainActivity main = signInToIm();
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("您看下视频"));
        ChatActivity chat = openChatFromMessageTab(main);
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Registering a ResolveInfo for ACTION_VIDEO_CAPTURE gives the recorder a camera activity
        // to start; with no match, Robolectric's package manager resolves nothing.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Record";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);

        // videoAction starts TCVideoRecordActivity for a result. The recorder is built from that
        // same intent so its result can later be handed back to the chat.
        chat.videoAction();
        ShadowActivity.IntentForResult toRecorder = shadowOf(chat).getNextStartedActivityForResult();
        Activity recorder = Robolectric.buildActivity(TCVideoRecordActivity.class, toRecorder.intent).setup().get();
        // The recorder in turn asks the camera for a video capture.
        Intent toCamera = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, toCamera.getAction());
        File clip = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 12 bytes become the clip. The server must later hold exactly these 12 bytes under
            // the returned id.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // A file Uri to the clip answers the camera request.
        shadowOf(recorder).receiveResult(toCamera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // The recorder uploads the clip, sets its result and finishes, so isFinishing marks the
        // end of the upload.
        Backend.waitFor("the upload", recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        // The result's "vd" extra is the stored file's id.
        assertEquals(12, server.store().file(result.getStringExtra("vd")).bytes.length);

        // Hands the recorder's result to the chat as the answer to the request the chat made.
        shadowOf(chat).receiveResult(toRecorder.intent, Activity.RESULT_OK, result);
        Backend.waitFor("the video message", () -> TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().size() == 2);
        String json = textOf(TIMManager.getInstance().getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().get(1));
        // The sent JSON must carry type 511 and the same vd id. The JSON is the assertion message,
        // so a failure prints it.
        assertTrue(json, json.contains("\"t\":511") && json.contains("\"vd\":\"" + result.getStringExtra("vd") + "\""));
    }

    /** Job 9: a video picked from the gallery (no frame can be read from it) is uploaded and sent as a video message. */
    @Test
    public void chatSendsPickedVideoThroughUpload() throws Exception {
        MainActivity main = signInToIm();
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("您看下视频"));
        ChatActivity chat = openChatFromMessageTab(main);
        File clip = new File(app.getCacheDir(), "walk.mp4");
        // The same 12 bytes as the recorded clip, so the expected stored size is again 12.
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        chat.sendFile();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(clip.getPath(), 5000, "video/mp4"))));
        Backend.waitFor("the video message", () -> TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().size() == 2);
        String json = textOf(TIMManager.getInstance().getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().get(1));
        // For videos the file id is read from "vd" rather than "fileId".
        String fileId = json.replaceAll(".*\"vd\":\"([^\"]+)\".*", "$1");
        assertTrue(json, json.contains("\"t\":511") && json.contains("\"vt\":\"5000\""));
        assertEquals(12, server.store().file(fileId).bytes.length);
    }

    /** Job 9: a customer-service account ('c') opens the customer-service chat, not a patient's. */
    @Test
    public void customerServiceConversationOpensTheServiceChat() {
        MainActivity main = signInToIm();
        // Delivered from the account cskf_001, whose chat must open with the isKefu extra set to
        // true.
        TIMManager.getInstance().deliverC2CMessage("cskf_001", text("您好，请问有什么可以帮您"));
        ChatActivity chat = openChatFromMessageTab(main);
        assertTrue(chat.getIntent().getBooleanExtra("isKefu", false));
    }

    /** Job 9: a patient's card asking for materials opens the consultation with its advice and the materials stored. */
    @Test
    public void materialsCardOpensTheConsultation() {
        MainActivity main = signInToIm();
        // A type-508 card naming record 67001, as the only message in the conversation.
        TIMManager.getInstance().deliverC2CMessage(PATIENT, custom("{\"t\":508,\"d\":{\"id\":\"67001\"}}", "补充资料"));
        ChatActivity chat = openChatFromMessageTab(main);
        ListView messages = chat.findViewById(R.id.list);
        Backend.waitFor("the card", () -> messages.getAdapter().getCount() == 1);
        // The card sits in the left, incoming bubble. Clicking it starts the record detail screen.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.leftMessage).performClick();
        Activity record = open(RecordDetailActivity.class);
        // The patient name appears only after the record loads from the server, so it is awaited
        // before the other fields are read.
        Backend.waitFor("the consultation", () -> "( 李秀英 )".contentEquals(((TextView) record.findViewById(R.id.tv_patient_name)).getText()));
        assertEquals("本人", ((TextView) record.findViewById(R.id.tv_famrela_mrd)).getText().toString());
        ListView advices = record.findViewById(R.id.flv_docdesc_mrd);
        assertEquals(1, advices.getAdapter().getCount());
        assertNotNull(find(advices.getAdapter().getView(0, null, advices), TextView.class, "请上传近一周的血压记录和近期心电图，便于调整用药。"));
        assertEquals(2, ((GridView) record.findViewById(R.id.mgv_data_mrd)).getAdapter().getCount()); // one material and the add cell
    }

    /** Job 9: a picture in the chat opens the viewer on the pictures and videos of that conversation. */
    @Test
    public void chatPictureOpensTheConversationsMedia() {
        MainActivity main = signInToIm();
        // deliverC2CMessage returns the delivered message. Its seq, rand and timestamp form the
        // mscUniqueId of the archive row added below.
        TIMMessage picture = TIMManager.getInstance().deliverC2CMessage(PATIENT, custom("{\"t\":514,\"d\":{\"fileId\":\"1001\"}}", "[图片]"));
        // the IM service archives the picture, as it does each one sent in a chat
        synchronized (server.store()) {
            // fileType 2 and videoTime 0, under the same fileId as the delivered picture message.
            server.store().table("chatMedia").add(Records.of("mscUniqueId", picture.getSeq() + "_" + picture.getRand() + "_"
                    + picture.timestamp(), "fromAccount", PATIENT, "toAccount", "hmdoc_20001", "fileId", "1001", "fileType", 2L,
                    "videoTime", 0L, "sendTime", Records.now()));
        }
        ChatActivity chat = openChatFromMessageTab(main);
        ListView messages = chat.findViewById(R.id.list);
        Backend.waitFor("the picture", () -> messages.getAdapter().getCount() == 1);
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.leftMessage).performClick();
        Activity viewer = open(PicAndVideoViewerActivity.class);
        ViewPager pages = viewer.findViewById(R.id.pic_video_vp);
        // the two pictures sent in this conversation before, then this one, shown
        Backend.waitFor("the conversation's pictures", () -> pages.getAdapter().getCount() == 3);
        // Page 2 is the last of three, the clicked picture.
        assertEquals(2, pages.getCurrentItem());
    }

    // ---------------------------------------------------------------- job 10

    /** Job 10: the system conversation opens its message list; a row opens the record, or says it was deleted. */
    @Test
    public void systemMessagesOpenTheirRecord() {
        MainActivity main = signInToIm();
        // A type-100 message naming record 99999. Its row is expected to report that the record
        // was deleted.
        TIMManager.getInstance().deliverC2CMessage("sysadmin",
                custom("{\"t\":100,\"d\":{\"id\":\"99999\"}}", "会诊申请已被撤销"));
        // A type-177 message carrying a record id, a name and "ct" text.
        TIMManager.getInstance().deliverC2CMessage("sysadmin",
                custom("{\"t\":177,\"d\":{\"id\":\"60001\",\"n\":\"专家预约\",\"ct\":\"您有一条专家预约订单待确认\"}}", "专家预约订单待确认"));
        // The type-177 message also pops up MsgRemindActivity, which shows its "ct" text.
        Activity remind = open(MsgRemindActivity.class);
        assertNotNull(find(remind.getWindow().getDecorView(), TextView.class, "您有一条专家预约订单待确认"));

        Backend.tap(main.findViewById(R.id.tv_tab_message));
        idle();
        ListView list = main.findViewById(R.id.mlistview_tab_message);
        // Both messages share one peer, so they make a single conversation row.
        Backend.waitFor("the system conversation", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity screen = open(SystemMessageActivity.class);
        RecyclerView rows = find(screen.getWindow().getDecorView(), RecyclerView.class, null);
        // Waits until at least two rows have loaded. Only rows 0 and 1 are then clicked.
        Backend.waitFor("two rows", () -> rows.getAdapter().getItemCount() >= 2);

        // newest first: the registration (177), then the deleted consultation (100)
        row(rows, 0).findViewById(R.id.ll_systemmsgitem).performClick();
        Intent detail = started(ClinicDetailActivity.class);
        // The clinic detail screen receives the "id" from the type-177 message as its regRecId.
        assertEquals("60001", detail.getStringExtra("regRecId"));

        row(rows, 1).findViewById(R.id.ll_systemmsgitem).performClick();
        Backend.waitFor("the deleted notice", () -> "记录已删除无法查看".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- job 13

    /** Job 13: the chat's phone action confirms, the platform rings both sides, and the patient is told. */
    @Test
    public void callBackRingsPatientThroughPlatform() {
        MainActivity main = signInToIm();
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("方便电话吗"));
        ChatActivity chat = openChatFromMessageTab(main);
        // With the SIM reported ready, makeCall goes on to show the confirm dialog.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        chat.makeCall();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming asks the server to ring both sides. The call row is written on another
        // thread, hence the wait.
        confirm.findViewById(R.id.btn_ok_dialog_hint2).performClick();
        Backend.waitFor("the call-back", () -> !server.store().table("calls").isEmpty());
        Map<String, Object> call = server.store().table("calls").get(0);
        assertEquals("13900000011", call.get("calledTel"));
        // The caller is the seeded doctor's phone, Backend.DOCTOR_PHONE.
        assertEquals("13800000001", call.get("callerTel"));
        // the doctor answers the platform's line, then the patient is told of the call
        Backend.waitFor("the dial", () -> {
            // Each poll takes one started activity and discards it unless it is the ACTION_CALL
            // dial to the expected number.
            Intent dial = shadowOf(app).getNextStartedActivity();
            return dial != null && Intent.ACTION_CALL.equals(dial.getAction())
                    && "tel:01012345678".equals(dial.getDataString());
        });
        Backend.waitFor("the call notice to the patient", () -> TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, PATIENT).getStoredMessages().size() == 2);
        // The notice to the patient is a custom message whose JSON contains "t":6.
        assertTrue(textOf(TIMManager.getInstance().getConversation(TIMConversationType.C2C, PATIENT)
                .getStoredMessages().get(1)).contains("\"t\":6"));

        // a callee the platform can't ring
        CallDialogUtils.showCallConfirm(chat, "hmmem_unknown");
        // showCallConfirm is called directly with the account hmmem_unknown. Confirming is refused
        // with a toast, and the calls table keeps its single row.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        Backend.waitFor("the refusal", () -> "对方未留有效的电话号码，无法呼叫".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().table("calls").size());
    }

    // ---------------------------------------------------------------- job 69

    /** Job 69: reminder messages pop up their screens (spoken), only within their time window. */
    @Test
    public void reminderMessagesPopUpAndSpeak() throws Exception {
        signInToIm();
        TIMManager.getInstance().deliverC2CMessage("sysadmin",
                custom("{\"t\":144,\"d\":{\"amount\":\"12.5\",\"totalAmount\":\"300\"}}", "签到奖励"));
        Activity fee = open(CheckInFeeActivity.class);
        assertEquals("¥12.50", ((TextView) fee.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("累计收益：¥300.00", ((TextView) fee.findViewById(R.id.tv_totalamount)).getText().toString());

        TIMManager.getInstance().deliverC2CMessage("sysadmin",
                custom("{\"t\":147,\"d\":{\"time\":\"5\"}}", "远程查房"));
        Activity pay = open(RemoteReminderActivity.class);
        assertEquals("您有新的远程查房", ((TextView) pay.findViewById(R.id.tv_title)).getText().toString());
        // The screen's private field speech is read by reflection to check that the reminder is
        // being spoken.
        Field tts = RemoteReminderActivity.class.getDeclaredField("speech");
        tts.setAccessible(true);
        assertTrue(((SpeechSynthesizer) tts.get(pay)).isSpeaking());

        // the same reminder sent ten minutes ago is past its five minutes: no pop-up
        TIMMessage old = custom("{\"t\":147,\"d\":{\"time\":\"5\"}}", "远程查房");
        // The timestamp is in seconds, set 600 s back. With "time" 5, taken as minutes, the window
        // is 300 s; 600 is past it, so no screen may start.
        old.setTimestamp(System.currentTimeMillis() / 1000 - 600);
        TIMManager.getInstance().deliverC2CMessage("sysadmin", old);
        // Lets the delivery be handled. The earlier RemoteReminderActivity intent was already
        // consumed by open(), so only new starts are seen below.
        idle();
        Intent next;
        // Every started activity is drained, and none may be the remote reminder screen.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(RemoteReminderActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** Job 69: the clinic reminders check the registration: one to pay goes on to paying, a finished one takes no upload. */
    @Test
    public void clinicRemindersFollowTheRegistrationsState() {
        signInToIm();
        // A type-141 message for registration 61104. Tapping btn_cancel on its screen goes
        // straight to paying.
        TIMManager.getInstance().deliverC2CMessage("sysadmin", custom("{\"t\":141,\"d\":{\"\":\"61104\",\"age\":\"58岁\"}}", "远程门诊待支付"));
        Activity pay = open(PayReminderActivity.class);
        Backend.tap(pay.findViewById(R.id.btn_cancel)); // no materials: pay now
        Intent paying = started(PreferentialActivity.class);
        // The payment screen receives the amount as "60.00" and an order id. That order's bill in
        // the store must have relationId 61104.
        assertEquals("60.00", paying.getStringExtra("extra_money"));
        assertEquals("61104", server.store().find("bills", "saleOrderId", paying.getStringExtra("extra_orderId")).get("relationId"));

        // A type-143 message for registration 61106. The test expects its upload to be refused and
        // the screen to finish.
        TIMManager.getInstance().deliverC2CMessage("sysadmin", custom("{\"t\":143,\"d\":{\"\":\"61106\"}}", "远程门诊待上传资料"));
        Activity upload = open(UpDataReminderActivity.class);
        Backend.tap(upload.findViewById(R.id.tv_updata));
        Backend.waitFor("the refusal", () -> "该门诊已就诊，不能上传".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(upload.isFinishing());
    }

    /** Job 69: the new-patient reminder shows the patient and notes it was read; the evaluation reminder opens the form. */
    @Test
    public void newPatientAndEvaluationRemindersShowTheVisit() {
        signInToIm();
        // A type-142 message for registration 61001. The screen fills in the patient's name, code
        // and organisation after loading them.
        TIMManager.getInstance().deliverC2CMessage("sysadmin", custom("{\"t\":142,\"d\":{\"\":\"61001\",\"time\":\"5\"}}", "新患者"));
        Activity call = open(CallReminderActivity.class);
        Backend.waitFor("the patient", () -> "王建国".contentEquals(((TextView) call.findViewById(R.id.tv_name_callreminder)).getText()));
        assertEquals("ZJ20240620001", ((TextView) call.findViewById(R.id.tv_code_callreminder)).getText().toString());
        assertEquals("示例社区卫生服务中心", ((TextView) call.findViewById(R.id.tv_orgname_callreminder)).getText().toString());
        // Showing the reminder also makes the server set readNewTime on registration 61001.
        Backend.waitFor("the reminder noted", () -> server.store().find("regRecs", "regRecId", "61001").get("readNewTime") != null);

        // A type-163 message for registration 61106, which opens the evaluation reminder.
        TIMManager.getInstance().deliverC2CMessage("sysadmin", custom("{\"t\":163,\"d\":{\"\":\"61106\"}}", "就诊完成可评价"));
        Activity eva = open(EvaReminderActivity.class);
        Backend.waitFor("the visit", () -> "王建国".contentEquals(((TextView) eva.findViewById(R.id.tv_name_callreminder)).getText()));
        assertEquals("示例互联网医院", ((TextView) eva.findViewById(R.id.tv_orgname_callreminder)).getText().toString());
        // This button starts EvaluateActivity, which receives the registration id as regRecId.
        Backend.tap(eva.findViewById(R.id.btn_makecall_callreminder));
        assertEquals("61106", started(EvaluateActivity.class).getStringExtra("regRecId"));
    }

    // ---------------------------------------------------------------- job 70

    /** Job 70: a message from a patient notifies (opening the message tab); a login elsewhere forces back to login. */
    @Test
    public void notificationsAndForcedOffline() {
        signInToIm();
        TIMManager.getInstance().deliverC2CMessage(PATIENT, text("医生在吗"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after the message is handled on the IM threads, so it is
        // awaited.
        Backend.waitFor("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("医生在吗", shadowOf(n).getContentText().toString());
        // The notification's content intent opens MainActivity with extra.notiftype 1.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(1, tapped.getIntExtra("extra.notiftype", 0));
        // The notification channel uses the package name as its id and must have a sound.
        assertNotNull(nm.getNotificationChannel(app.getPackageName()).getSound());

        // Cleared while still logged in, because forceOffline logs the user out and tearDown only
        // deletes conversations when a login user remains.
        forgetConversations();
        // Forced offline, the app starts HintActivity, which shows a dialog. Confirming it clears
        // the user info, finishes the hint screen and starts the login screen.
        TIMManager.getInstance().forceOffline();
        Activity hint = open(HintActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok_dialog_hint).performClick();
        assertNull(HmApplication.getUserInfo());
        assertTrue(hint.isFinishing());
        assertNotNull(started(LoginActivity.class));
    }

    // ---------------------------------------------------------------- job 72

    /** Job 72: with no XMPP server, a dropped connection retries (and reports failures) unless logged in elsewhere. */
    @Test
    public void xmppReconnectsAfterErrorsButNotAfterConflict() throws Exception {
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setServiceName("hmdoctor")
                .setHost("127.0.0.1").setPort(1).setUsernameAndPassword("hmdoc_20001", "x").build();
        DroppingConnection conn = new DroppingConnection(config);
        // The reconnection manager for this connection. Automatic reconnection is enabled before
        // any drop is played.
        ShinowReconnectionManager manager = ShinowReconnectionManager.getInstanceFor(conn);
        manager.enableAutomaticReconnection();
        AtomicInteger failures = new AtomicInteger();
        // Counts each failed reconnection the manager reports to the connection's listeners.
        conn.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void reconnectionFailed(Exception e) {
                failures.incrementAndGet();
            }
        });

        // A conflict error must start no reconnection. After 300 ms the failure count is still 0.
        conn.drop(new Exception("stream error: conflict"));
        Thread.sleep(300);
        assertEquals(0, failures.get());

        // A plain IOException does start retries. The test polls every 50 ms for up to 5 s until
        // at least one attempt has failed.
        conn.drop(new java.io.IOException("connection reset"));
        long end = System.currentTimeMillis() + 5000;
        while (failures.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(failures.get() > 0);

        // closed on purpose: the retries stop
        conn.closing();
        // Listeners were first told the connection closed; automatic reconnection is then turned
        // off and checked.
        manager.disableAutomaticReconnection();
        assertFalse(manager.isAutomaticReconnectEnabled());
    }

    /** Job 72: the XMPP service logs in as asked; a login elsewhere (conflict) reaches the hint screen. */
    @Test
    public void xmppServiceReportsLoginElsewhere() throws Exception {
        XmppDeploy.setServerName("hmdoctor");
        XmppDeploy.setServerHost("127.0.0.1");
        XmppDeploy.setServerPort(1);
        XmppDeploy.setResource("android");
        // loginXmpp only starts XmppService. The test takes that start intent and runs the service
        // with startCommand(0, 1).
        XmppServiceUtils.loginXmpp(app, "hmdoc_20001", "hm123456");
        final Intent[] login = new Intent[1];
        Backend.waitFor("the service start", () -> (login[0] = shadowOf(app).getNextStartedService()) != null);
        XmppService service = Robolectric.buildService(XmppService.class, login[0]).create().startCommand(0, 1).get();
        // The static connection exists, but the login has not succeeded, so loggedIn is false.
        assertNotNull(XmppService.connection);
        assertFalse(XmppService.loggedIn);

        // callConnectionClosedOnErrorListener is not public, so it is looked up and invoked by
        // reflection on the service's connection with a conflict error.
        java.lang.reflect.Method drop = org.jivesoftware.smack.AbstractXMPPConnection.class
                .getDeclaredMethod("callConnectionClosedOnErrorListener", Exception.class);
        drop.setAccessible(true);
        drop.invoke(XmppService.connection, new Exception("stream:error (conflict)"));
        Intent conError = null;
        // Keeps the last ACTION_CON_ERROR broadcast the application sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (XmppDeploy.ACTION_CON_ERROR.equals(i.getAction())) {
                conError = i;
            }
        }
        assertNotNull(conError);
        // The broadcast is delivered by hand to ConTimeOutBroadcast, which must start
        // HintActivity.
        new ConTimeOutBroadcast().onReceive(app, conError);
        assertNotNull(started(HintActivity.class));
        // The service was built by the test, so it is torn down here directly.
        service.onDestroy();
    }

    /** A connection whose drop the test plays. */
    private static final class DroppingConnection extends XMPPTCPConnection {
        DroppingConnection(XMPPTCPConnectionConfiguration config) {
            super(config);
        }

        void drop(Exception e) {
            // A subclass may call this non-public method, which runs the closed-on-error listeners
            // and so triggers the reconnection manager.
            callConnectionClosedOnErrorListener(e);
        }

        void closing() {
            // Copies the listener list before calling connectionClosed on each, so a listener that
            // removes itself during the call does not disturb the loop.
            for (org.jivesoftware.smack.ConnectionListener l : new ArrayList<>(connectionListeners)) {
                l.connectionClosed();
            }
        }
    }
}
