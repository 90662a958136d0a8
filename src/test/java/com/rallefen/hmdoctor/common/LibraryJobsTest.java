/*
 * Runs screens that depend on the app's own library modules: QR code drawing, speech input, the
 * photo viewer and the camera. A store is taken from Backend.start() before each test, and most
 * tests sign in before building a screen with Robolectric. When a screen starts another for a
 * result, the test captures the started Intent, builds that activity from it, drives it and passes
 * its result back with receiveResult. Layout children are reached by position where the library
 * views are used, so these tests depend on the libraries' view order. Results are polled with
 * Backend.waitFor and checked by decoding images, reading sizes or checking files.
 */
package com.rallefen.hmdoctor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.miterix.xphotoview.XPhotoView;
import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.ecg.activity.EcgReportImgActivity;
import com.rallefen.camera.activity.CameraActivity;
import com.rallefen.hmdoctor.main.activity.AptitudeActivity;
import com.rallefen.hmdoctor.main.activity.BasicInfoEditActivity;
import com.rallefen.hmdoctor.main.activity.DoctorQrcodeActivity;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.stubserver.Store;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 17: the parts of the app's own libraries that its screens reach, run from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    private Store store;

    @Before
    public void setUp() {
        // Kept so tests can seed the doctor record or save files before signing in.
        store = Backend.start().store();
    }

    /** shinowviewutils' QR encoder: the doctor's card holds the link the server gives, readable by a scanner. */
    @Test
    public void myQrCodeHoldsTheServersLink() throws Exception {
        Backend.signIn();
        Activity card = Robolectric.buildActivity(DoctorQrcodeActivity.class).setup().get();
        ImageView code = card.findViewById(R.id.iv_qrcode);
        // The drawable becomes a BitmapDrawable only once the code has been drawn from the
        // server's link.
        Backend.waitFor("the QR code", () -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Copies the bitmap into ARGB ints, which RGBLuminanceSource reads. The ZXing reader then
        // decodes the picture as a scanner would.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        // Only the path and query are checked, so the host part of the link does not matter.
        assertTrue(text, text.endsWith("/downloadapp/download.html?docId=10001"));
    }

    /** shinowviewutils' speech input: recognition hears nothing here, the typed text goes back into the editor. */
    @Test
    public void speechInputReturnsTheTypedText() {
        Backend.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicInfoEditActivity.class)
                .putExtra("flag", 0).putExtra("brief", "从事内科临床。 ");
        BasicInfoEditActivity edit = Robolectric.buildActivity(BasicInfoEditActivity.class, intent).setup().get();
        Backend.tap(edit.findViewById(R.id.btn_radio));
        // The editor starts the speech screen for a result. The test builds that screen itself
        // from the captured Intent.
        Intent started = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(RallefenSpeechActivity.class.getName(), started.getComponent().getClassName());
        RallefenSpeechActivity speech = Robolectric.buildActivity(RallefenSpeechActivity.class, started).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) speech.findViewById(android.R.id.content)).getChildAt(0);
        // Child 3 of the screen's root is the talk button; a press and a release 10 ms apart start
        // and stop listening.
        Button talk = (Button) root.getChildAt(3);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        TextView state = (TextView) root.getChildAt(2);
        // Nothing is heard under Robolectric, so the state line shows the not-heard message and
        // the test types text instead.
        Backend.waitFor("the recognizer", () -> "没有听清，请再说一遍".contentEquals(state.getText()));
        EditText typed = (EditText) root.getChildAt(1);
        typed.setText("擅长高血压。");
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        assertTrue(speech.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(speech).getResultCode());
        // Passes the speech result back to the editor, which appends it to the existing brief.
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, shadowOf(speech).getResultIntent());
        assertEquals("从事内科临床。擅长高血压。",
                ((EditText) edit.findViewById(R.id.et_content_expertadvice)).getText().toString());
    }

    /** miterix' XPhotoView: the ECG report image is downloaded from the server and shown. */
    @Test
    public void ecgReportImageIsDownloadedAndShown() {
        Backend.signIn();
        // A 40 by 30 image is saved in the store as JPEG, and only its file id is given to the
        // screen.
        Bitmap report = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        report.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String fileId = store.saveFile("ecg.jpg", "image/jpeg", jpeg.toByteArray()).id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcgReportImgActivity.class).putExtra("fileId", fileId);
        Activity screen = Robolectric.buildActivity(EcgReportImgActivity.class, intent).setup().get();
        // The photo view is nested in the layout, so it is found by searching the whole view tree.
        XPhotoView photo = findPhoto(screen.getWindow().getDecorView());
        assertNotNull(photo);
        Backend.waitFor("the report image", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The displayed bitmap has the saved size, which shows that the downloaded bytes were
        // decoded.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    /** rallefen's camera: a certificate photo is taken and its file handed back to the certificates screen. */
    @Test
    public void certificatePhotoIsTakenWithTheCamera() {
        store.doctor("10001").put("certCheckStatus", 0L); // not yet applied: the certificates may be photographed
        Backend.signIn();
        Activity apt = Robolectric.buildActivity(AptitudeActivity.class).setup().get();
        Backend.tap(apt.findViewById(R.id.iv_yszczs_aptitude));
        // Tapping the certificate image opens a dialog with photo choices; the test waits until it
        // has the take-photo button.
        Backend.waitFor("the photo choice", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent started = shadowOf(apt).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        // Child 3 of the camera screen's root takes the picture; the screen then finishes with the
        // file's path.
        Backend.tap(root.getChildAt(3));
        Backend.waitFor("the photo", camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.TAKE_PATH);
        // The path must name an existing file, not just be present in the result.
        assertTrue(path, new java.io.File(path).isFile());
        shadowOf(apt).receiveResult(started, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
    }

    /**
     * Depth-first search in child order. It returns the first XPhotoView found, or null when the
     * tree has none.
     */
    private static XPhotoView findPhoto(View v) {
        if (v instanceof XPhotoView) {
            return (XPhotoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                XPhotoView found = findPhoto(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
