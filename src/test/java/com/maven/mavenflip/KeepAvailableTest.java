/*
 * Robolectric tests of automatic download, the alarm that trims auto-downloaded issues, and the
 * Wi-Fi-only setting, all against the local backend. Each test starts from the refreshed catalogue
 * and registers fake free storage first. status() reads one edition's download status, and
 * bothFreeEditionsDownloaded() waits until DIARIO 2001 and VIAGEM 1001 are both at 30.
 */
package com.maven.mavenflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.util.AlarmReceiver;
import com.maven.mavenflip.view.activity.SettingsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Keep available / auto-download, its alarm, and the Wi-Fi-only setting. */
@RunWith(RobolectricTestRunner.class)
public class KeepAvailableTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.startBackend();
    }

    /** The device's free space, which the auto download checks (Robolectric reports none). */
    @Before
    public void storage() {
        // Robolectric reports no free space otherwise. This registers 1 << 20 = 1048576 blocks
        // with 524288 free and available, half the device.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    static int status(Repository db, String cd, String ed) {
        return db.getIssueByEd(db.getPublishByCd(cd).getDbId(), ed).getDownloadStatus();
    }

    static boolean bothFreeEditionsDownloaded(Repository db) {
        // Waits up to 120 s for both free editions to reach status 30.
        return AppTestSupport.waitFor(() -> status(db, "DIARIO", "2001") == 30 && status(db, "VIAGEM", "1001") == 30, 120000);
    }

    /** Settings > automatic download: the free editions among the newest (keep available 5) come down by themselves. */
    @Test
    public void autoDownloadFetchesTheNewestFreeEditions() {
        MavenFlipApp app = CatalogueRefreshTest.refreshed();
        Repository db = app.getDatasourceReadonly();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkboxAutoDownload)).setChecked(true);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(bothFreeEditionsDownloaded(db));
        // DIARIO 2002 is marked auto (1) but stays at status 0, so only the free editions were
        // fetched.
        assertEquals(0, status(db, "DIARIO", "2002"));
        assertEquals(1, db.getIssueByEd(db.getPublishByCd("DIARIO").getDbId(), "2002").getAuto());
    }

    /** The alarm set at start (AlarmReceiver) deletes auto downloads beyond the number kept, but not favourites. */
    @Test
    public void theAlarmDeletesAutoDownloadsBeyondTheNumberKept() throws Exception {
        MavenFlipApp app = CatalogueRefreshTest.refreshed();
        Repository db = app.getDatasourceReadonly();
        // Turns automatic download on through the config rather than the Settings screen.
        // adjustAutoIssuesAfterChange then starts the downloads.
        app.getConfig().setAutoDownload(true);
        app.saveConfig();
        app.adjustAutoIssuesAfterChange();
        assertTrue(bothFreeEditionsDownloaded(db));
        Issue favourite = db.getIssueByEd(db.getPublishByCd("VIAGEM").getDbId(), "1001");
        // VIAGEM 1001 becomes a favourite, which the alarm must leave alone.
        favourite.setFavority(1);
        db.updateFavIssue(favourite);
        // Keeping 0 puts every auto download beyond the number kept.
        app.getConfig().setKeepAvailableValue(0);
        app.saveConfig();

        // Checks that the next scheduled alarm targets AlarmReceiver before firing it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        // Sending the PendingIntent queues the broadcast. Idling the main looper delivers it
        // before the statuses are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, status(db, "DIARIO", "2001"));
        assertEquals(30, status(db, "VIAGEM", "1001"));
    }

    /** Settings > Wi-Fi only, on a mobile network: a download is refused with a dialog. */
    @Test
    public void wifiOnlyRefusesADownloadOnMobileData() {
        MavenFlipApp app = CatalogueRefreshTest.refreshed();
        Repository db = app.getDatasourceReadonly();
        // The active network is a connected mobile network, not Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkboxWIFI)).setChecked(true);
        app.getDownloaderController().addIssueForDownload(db.getIssueByEd(db.getPublishByCd("DIARIO").getDbId(), "2001").getDbId());
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download apenas em rede WIFI", shadowOf(refusal).getTitle().toString());
        // The condition is never true, so this only turns the looper for 2 s. That gives a wrongly
        // started download time to show in the status.
        AppTestSupport.waitFor(() -> false, 2000);
        assertEquals(0, status(db, "DIARIO", "2001"));
        assertTrue(!app.getDownloaderController().isDownloading());
    }
}
