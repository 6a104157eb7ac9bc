package com.evlatec.TiffFactory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    void release(int versionCode, String url) throws Exception {
        File description = folder.newFile();
        Files.writeString(description.toPath(), "versionCode=" + versionCode
                + "\nversionName=2.0\nchangeLog=修复<br>更快\nurl=" + url + "\n");
        System.setProperty("autoupdate.url", description.toURI().toString());
    }

    @After
    public void clearRelease() {
        System.clearProperty("autoupdate.url");
    }

    @Test
    public void newerReleaseAtStartOffersTheUpdate() throws Exception {
        release(2, "file:/nowhere.apk");
        Start.start(null);
        Start.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("有新版本可更新！", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新！当前版本:1.0 → 最新版本:2.0\n更新日志:\n修复\n更快",
                shadowOf(dialog).getTitle() + "" + shadowOf(dialog).getMessage());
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
        Files.writeString(apk.toPath(), "package");
        release(2, apk.toURI().toString());
        DownLoad screen = Robolectric.buildActivity(DownLoad.class).setup().get();
        Start.runUntil(() -> app.peekNextStartedActivity() != null);
        assertEquals("TiffFactory 1.0 2.0 修复\n更快 100%", screen.AppName.getText() + " " + screen.AppVersionOld.getText()
                + " " + screen.AppVersionNew.getText() + " " + screen.AppLog.getText() + " " + screen.percent.getText());
        assertEquals(100, screen.progressBar.getProgress());
        Intent install = app.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("package", Files.readString(new File(install.getData().getPath()).toPath()));

        Start.start(null);
        Start.runUntil(() -> app.peekNextStartedActivity() != null);
        assertEquals(install.getData(), app.getNextStartedActivity().getData());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theInstalledReleaseOrAFailedFetchChangesNothing() throws Exception {
        release(1, "file:/nowhere.apk");
        Start.start(null);
        Start.runUntil(() -> false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        release(2, "file:/nowhere.apk");
        DownLoad failed = Robolectric.buildActivity(DownLoad.class).setup().get();
        Start.runUntil(() -> failed.content.getText().length() > 0);
        assertTrue(failed.content.getText().toString().startsWith("下载失败"));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdates() throws Exception {
        MyActivity activity = Start.start(null);
        shadowOf(activity).clickMenuItem(4);
        Help help = Robolectric.buildActivity(Help.class, app.getNextStartedActivity()).setup().get();
        assertTrue(help.tv_version.getText().toString().contains("1.0"));
        release(2, "file:/nowhere.apk");
        help.findViewById(R.id.btn_check).performClick();
        Start.runUntil(() -> app.peekNextStartedActivity() != null);
        assertEquals(DownLoad.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        clearRelease();
        help.findViewById(R.id.btn_check).performClick();
        Start.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
    }
}
