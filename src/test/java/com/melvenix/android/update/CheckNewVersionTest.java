/*
 * Checks the version check against release data that the test sets on a server; the bundled file
 * says build 1. check runs CheckNewVersion.check with a listener that writes "none", "fail" or the
 * new version's lastestVersion into a one-element array and spins the main looper until something
 * is there. The first test points MelvenixConfiguration.ip at a LocalHttpServer answering 404. The
 * second drives AboutFragment against the status server: a newer release raises an upgrade dialog
 * whose positive button starts UpdateBarService with the download address, and an equal release
 * shows the latest-version toast.
 */
package com.melvenix.android.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.domain.Version;
import com.melvenix.android.service.UpdateBarService;
import com.melvenix.android.ui.fragment.AboutFragment;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.R;
import com.melvenix.client.StatusServerLogin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.status.StatusServer;

/** Version check: the server's build number against the bundled res/raw/android.json (build 1). */
@RunWith(RobolectricTestRunner.class)
public class CheckNewVersionTest {

  /**
   * Returns which callback ran; if none does, idleUntil fails after its ten-second limit.
   */
  private String check(LocalHttpServer server) throws Exception {
    final String[] got = new String[1];
    CheckNewVersion.check(RuntimeEnvironment.getApplication(), new CheckNewVersion.CheckNewVersionListener() {
      public void noNewVersion() { got[0] = "none"; }
      public void onFail() { got[0] = "fail"; }
      public void hasNewVerison(Version newVersion, Version currentVersion) { got[0] = newVersion.lastestVersion; }
    });
    LocalHttpServer.idleUntil(() -> got[0] != null);
    return got[0];
  }

  @Test
  public void anUnreachableReleaseFileIsAFailure() throws Exception {
    try (LocalHttpServer server = new LocalHttpServer()) {
      // A static setting, so the check's request goes to this server's host and port.
      MelvenixConfiguration.ip = server.hostPort();
      server.answer(404, "");
      assertEquals("fail", check(server));
    }
  }

  @Test
  public void theAboutScreenOffersANewVersionForDownloadAndOtherwiseSaysItIsTheLatest() throws Exception {
    StatusServer server = StatusServerLogin.start();
    try {
      StatusServerLogin.signIn(server, server.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK));
      // Release 1.1 with 2 in both number fields, above the bundled build 1, so the check finds a
      // new version.
      server.setRelease("1.1", "2", "2", "http://127.0.0.1/app-1.1.apk", "Faster sync");
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the download goes to the SD card
      AboutFragment about = Robolectric.buildActivity(AboutFragment.class).setup().visible().get();
      TextView check = about.findViewById(R.id.about_check_version_tv);
      check.performClick();
      LocalHttpServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("Faster sync", shadowOf(upgrade).getMessage().toString());
      upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The positive click's work is posted to the main looper and only runs once it is idled.
      shadowOf(Looper.getMainLooper()).idle();
      Intent download = shadowOf(about).getNextStartedService();
      assertEquals(UpdateBarService.class.getName(), download.getComponent().getClassName());
      assertEquals("http://127.0.0.1/app-1.1.apk", download.getStringExtra("address"));

      // Back to 1, equal to the bundled build, so the second check finds no new version.
      server.setRelease("1.0", "1", "1", "", "");
      check.performClick();
      String latest = about.getString(R.string.about_latest_version);
      LocalHttpServer.idleUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
      // Once the check ends, the row's text is back to its check-version label.
      assertEquals(about.getString(R.string.about_check_version), check.getText().toString());
    } finally {
      server.stop();
    }
  }
}
