/*
 * Drives MyActivity, SaveDialog, ImageInfo, Help and DownLoad through their UI under Robolectric.
 * Test pictures are written on the fly with javax.imageio into a per-test temporary folder.
 * Start.start opens the app, and Start.runUntil pumps the main looper while background work
 * finishes. Update tests write a release description and point the autoupdate.url system property
 * at it, and clearRelease removes it after every test. Tests that change MyActivity's static
 * fields share them with later tests in the same process.
 */
package com.evlatec.TiffFactory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * These are opaque ARGB values, so they come back unchanged from the decoded TIFF's getPixel.
     */
    static final int[] PIXELS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000, 0xFF808080};
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Each touch advances this by 20 ms, so the scale detector sees rising event times.
     */
    long time;
    /**
     * Records activities started from any context, such as DownLoad opened from a dialog or the
     * install intent.
     */
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * The format name is independent of the file name, so PNG data can be written under a .txt
     * name.
     */
    File image(String name, String format, int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Pixels are filled in row-major order: with w = 3, i = 4 lands at (1, 1) and gets
        // PIXELS[4]; larger images repeat the six values.
        for (int i = 0; i < w * h; i++) image.setRGB(i % w, i / w, PIXELS[i % PIXELS.length]);
        File file = folder.newFile(name);
        ImageIO.write(image, format, file);
        return file;
    }

    /** One event of fingers at these distances from the view's centre. */
    void touch(View view, int action, float... offsets) {
        // Only two pointer ids exist, so at most two offsets may be passed.
        int[] ids = {0, 1};
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers lie on the horizontal centre line, so offsets ±50 then ±150 widen their
            // gap from 100 to 300.
            coords[i].x = view.getWidth() / 2f + offsets[i];
            coords[i].y = view.getHeight() / 2f;
        }
        // Dispatching runs the view's whole touch path, including ZoomImageView.onTouchEvent and
        // ImageView's click handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, offsets.length, ids, coords,
                0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        // ImageView posts its click to the looper, so the looper must idle before the panel
        // changes.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Maps the drawable's bounds through the image matrix to get the picture's on-screen width,
     * whether fitted or zoomed.
     */
    static float shownWidth(ZoomImageView view) {
        RectF picture = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(picture);
        return picture.width();
    }

    /** Convert (menu item 2), then SaveDialog with that name (null: as offered) and format, confirmed. */
    static SaveDialog convert(MyActivity activity, String name, int format) {
        shadowOf(activity).clickMenuItem(2);
        // Robolectric does not start the requested activity, so SaveDialog is built from the
        // captured request intent.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SaveDialog dialog = Robolectric.buildActivity(SaveDialog.class, request.intent).setup().get();
        if (name != null) dialog.et_name.setText(name);
        // The format is a radio button id such as R.id.rb_png.
        dialog.rg.check(format);
        dialog.Confirm(null);
        // Delivers SaveDialog's result intent to MyActivity for this request, with result code 1.
        shadowOf(activity).receiveResult(request.intent, 1, shadowOf(dialog).getResultIntent());
        return dialog;
    }

    static String converted() throws Exception {
        // ProgressDialog is itself an AlertDialog, so the wait skips it and stops at the outcome
        // dialog.
        Start.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startShowsHintAndTapTogglesPanel() throws Exception {
        MyActivity activity = Start.start(null);
        assertEquals(View.VISIBLE, activity.ll_hint.getVisibility());
        assertEquals(View.INVISIBLE, activity.ll_items.getVisibility());
        // Each tap on the picture toggles the items panel.
        activity.iv.performClick();
        assertEquals(View.VISIBLE, activity.ll_items.getVisibility());
        activity.iv.performClick();
        assertEquals(View.INVISIBLE, activity.ll_items.getVisibility());
    }

    @Test
    public void pinchZoomsInAndTapStillTogglesPanel() throws Exception {
        MyActivity activity = Start.start(null);
        ZoomImageView iv = activity.iv;
        iv.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // Idling lets layout compute the fitting matrix before the baseline width is measured.
        shadowOf(getMainLooper()).idle();
        float fitted = shownWidth(iv);
        touch(iv, MotionEvent.ACTION_DOWN, -50);
        // The action carries pointer index 1 in its upper bits to mark the second finger.
        touch(iv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -50, 50);
        // The gap grows 100 → 200 → 300, about three times in all and below MAX_SCALE; the check
        // needs only more than 1.2.
        touch(iv, MotionEvent.ACTION_MOVE, -100, 100);
        touch(iv, MotionEvent.ACTION_MOVE, -150, 150);
        touch(iv, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -150, 150);
        // This UP follows a cancelled press, so it must not toggle the panel.
        touch(iv, MotionEvent.ACTION_UP, -150);
        assertTrue(shownWidth(iv) > fitted * 1.2f);
        assertEquals(View.INVISIBLE, activity.ll_items.getVisibility());

        touch(iv, MotionEvent.ACTION_DOWN, 0);
        touch(iv, MotionEvent.ACTION_UP, 0);
        assertEquals(View.VISIBLE, activity.ll_items.getVisibility());
    }

    @Test
    public void opensTiffAndShowsItsInfo() throws Exception {
        // At 3×2 each PIXELS value appears exactly once, with pixel i at (i % 3, i / 3).
        File tiff = image("scan.tif", "tiff", 3, 2);
        MyActivity activity = Start.start(tiff);
        Bitmap shown = ((BitmapDrawable) activity.iv.getDrawable()).getBitmap();
        assertEquals("3x2", shown.getWidth() + "x" + shown.getHeight());
        for (int i = 0; i < 6; i++) assertEquals(PIXELS[i], shown.getPixel(i % 3, i / 3));
        assertEquals(tiff.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.ll_hint.getVisibility());

        shadowOf(activity).clickMenuItem(3);
        // Menu item 3 opens ImageInfo, which is built here from the intent it was sent.
        Activity info = Robolectric.buildActivity(ImageInfo.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        int[] ids = {R.id.tv_width, R.id.tv_height, R.id.tv_length, R.id.tv_config};
        String shownInfo = "";
        for (int id : ids) shownInfo += ((TextView) info.findViewById(id)).getText() + " ";
        // The length is width times height: 3 × 2 = 6.
        assertEquals("3 2 6 ARGB_8888 ", shownInfo);
    }

    @Test
    public void pickerOpensTheChosenTiff() throws Exception {
        MyActivity activity = Start.start(null);
        shadowOf(activity).clickMenuItem(1);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // newFile makes an empty file, so opening it fails with the open-failure toast.
        activity.onActivityResult(1, 1, new Intent().setData(Uri.fromFile(folder.newFile("bad.tif"))));
        Start.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
        File second = image("second.tif", "tiff", 5, 4);
        // RESULT_OK as well as result code 1 must lead to the picture being opened.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        Start.runUntil(() -> activity.iv.getDrawable().getIntrinsicWidth() == 5);
        assertEquals(5, activity.iv.getDrawable().getIntrinsicWidth());
        Uri photo = Uri.parse("content://documents/document/photo.png");
        // The shadow content resolver serves the PNG's bytes for a content URI that has no file
        // behind it.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new FileInputStream(image("photo.png", "png", 3, 2)));
        activity.onActivityResult(1, 1, new Intent().setData(photo));
        Start.runUntil(() -> activity.iv.getDrawable() != null);
        assertTrue(activity.iv.getDrawable().getIntrinsicWidth() > 5);
        convert(activity, null, R.id.rb_jpg);
        // After a picture opened from a content URI, converting gives the empty-picture toast.
        assertEquals("图片为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensPngThroughGlide() throws Exception {
        MyActivity activity = Start.start(image("photo.png", "png", 3, 2));
        assertEquals(View.GONE, activity.ll_hint.getVisibility());
    }

    @Test
    public void convertsTiffToPngAndJpg() throws Exception {
        File tiff = image("scan.tif", "tiff", 30, 20);
        MyActivity activity = Start.start(tiff);
        // The offered name is the source name without its extension plus "_convert", and the file
        // is saved beside the source, so scan.tif gives scan_convert.png.
        assertEquals("scan_convert", convert(activity, null, R.id.rb_png).et_name.getText().toString());
        File png = new File(tiff.getParent(), "scan_convert.png");
        assertTrue(converted().contains(png.getPath()));
        Bitmap written = BitmapFactory.decodeFile(png.getPath());
        assertEquals("30x20", written.getWidth() + "x" + written.getHeight());

        // Without a reset, converted() would find the previous outcome dialog at once.
        ShadowAlertDialog.reset();
        convert(activity, "other", R.id.rb_jpg);
        converted();
        assertEquals(30, BitmapFactory.decodeFile(tiff.getParent() + "/other.jpg").getWidth());
        ShadowAlertDialog.reset();
        // The folder "missing" does not exist, so saving fails and the failure text is the whole
        // message.
        convert(activity, "missing/scan", R.id.rb_png);
        assertEquals("保存失败", converted());
    }

    @Test
    public void qualityLabelsFollowTheBands() {
        SaveDialog dialog = Robolectric.buildActivity(SaveDialog.class).setup().get();
        // Each pair straddles a band edge: 0 | 1–60 | 61–70 | 71–79 | 80–89 | 90–99 | 100.
        int[] borders = {0, 1, 60, 61, 70, 71, 79, 80, 89, 90, 99, 100};
        String[] labels = {"最差", "差", "差", "较差", "较差", "一般", "一般", "较好", "较好", "好", "好", "最好"};
        for (int i = 0; i < borders.length; i++) {
            dialog.sb.setProgress(borders[i]);
            // The label sits in full-width parentheses, for example "61%（较差）".
            assertEquals(borders[i] + "%（" + labels[i] + "）", dialog.tv_quality.getText().toString());
        }
        assertEquals(100, MyActivity.quality);
        // Moving the seek bar writes MyActivity.quality; it is set back to 90 so that 100 does not
        // carry over.
        MyActivity.quality = 90;
    }

    @Test
    public void mistakesAreToldOrIgnored() throws Exception {
        // Width 0 stands for no open picture, and "kept" must survive a confirm with an empty
        // name.
        MyActivity.width = 0;
        MyActivity.saveFileName = "kept";
        MyActivity activity = Start.start(null);
        convert(activity, "", R.id.rb_png);
        assertEquals("kept", MyActivity.saveFileName);
        assertEquals("图片为空！", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(3);
        assertEquals("未打开图片！", ShadowToast.getTextOfLatestToast());
        // The data is valid PNG, so only the .txt name causes the wrong-format toast.
        Start.start(image("notes.txt", "png", 3, 2));
        assertEquals("请选择正确的图片文件格式！", ShadowToast.getTextOfLatestToast());
        Start.start(folder.newFile("bad.tif"));
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The test treats versionCode 1 as the installed release, so 2 counts as newer; the URL is
     * used only when downloading.
     */
    void release(int versionCode, String url) throws Exception {
        File description = folder.newFile();
        Files.writeString(description.toPath(), "versionCode=" + versionCode
                + "\nversionName=2.0\nchangeLog=修复<br>更快\nurl=" + url + "\n");
        System.setProperty("autoupdate.url", description.toURI().toString());
    }

    @After
    public void clearRelease() {
        // Without the property, the check finds no release.
        System.clearProperty("autoupdate.url");
    }

    @Test
    public void newerReleaseAtStartOffersTheUpdate() throws Exception {
        release(2, "file:/nowhere.apk");
        Start.start(null);
        // MyActivity checks at start and, on a newer release, shows a toast and an offer dialog.
        Start.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("有新版本可更新！", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are joined, and the change log's <br> becomes a line break.
        assertEquals("版本更新！当前版本:1.0 → 最新版本:2.0\n更新日志:\n修复\n更快",
                shadowOf(dialog).getTitle() + "" + shadowOf(dialog).getMessage());
        // The positive button starts DownLoad; the negative one leads to a second dialog titled
        // "升级提示".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(DownLoad.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("升级提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void downLoadFetchesAndInstallsThenTheNextStartInstallsAtOnce() throws Exception {
        File apk = folder.newFile("new.apk");
        // The seven bytes "package" have a known length, so the last progress value is 7 × 100 / 7
        // = 100.
        Files.writeString(apk.toPath(), "package");
        release(2, apk.toURI().toString());
        DownLoad screen = Robolectric.buildActivity(DownLoad.class).setup().get();
        // The install intent is the signal that the download finished.
        Start.runUntil(() -> app.peekNextStartedActivity() != null);
        assertEquals("TiffFactory 1.0 2.0 修复\n更快 100%", screen.AppName.getText() + " " + screen.AppVersionOld.getText()
                + " " + screen.AppVersionNew.getText() + " " + screen.AppLog.getText() + " " + screen.percent.getText());
        assertEquals(100, screen.progressBar.getProgress());
        Intent install = app.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must be a byte-for-byte copy of the release's package.
        assertEquals("package", Files.readString(new File(install.getData().getPath()).toPath()));

        // The package is now in the cache, so the next start installs it straight away with the
        // same data and no offer dialog.
        Start.start(null);
        Start.runUntil(() -> app.peekNextStartedActivity() != null);
        assertEquals(install.getData(), app.getNextStartedActivity().getData());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theInstalledReleaseOrAFailedFetchChangesNothing() throws Exception {
        release(1, "file:/nowhere.apk");
        Start.start(null);
        // With a false condition, this waits the full five seconds so that a late dialog would
        // still be caught.
        Start.runUntil(() -> false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        release(2, "file:/nowhere.apk");
        // A newer release whose package URL leads nowhere makes the download fail, and no install
        // starts.
        DownLoad failed = Robolectric.buildActivity(DownLoad.class).setup().get();
        Start.runUntil(() -> failed.content.getText().length() > 0);
        assertTrue(failed.content.getText().toString().startsWith("下载失败"));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdates() throws Exception {
        MyActivity activity = Start.start(null);
        // Menu item 4 opens Help, which is built from the started intent.
        shadowOf(activity).clickMenuItem(4);
        Help help = Robolectric.buildActivity(Help.class, app.getNextStartedActivity()).setup().get();
        assertTrue(help.tv_version.getText().toString().contains("1.0"));
        release(2, "file:/nowhere.apk");
        help.findViewById(R.id.btn_check).performClick();
        Start.runUntil(() -> app.peekNextStartedActivity() != null);
        assertEquals(DownLoad.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // With the release removed, the check reports nothing newer and Help shows the up-to-date
        // toast.
        clearRelease();
        help.findViewById(R.id.btn_check).performClick();
        Start.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
    }
}
