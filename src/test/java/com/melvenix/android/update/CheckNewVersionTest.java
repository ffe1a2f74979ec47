package com.melvenix.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.Version;
import com.melvenix.client.LocalHttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Version check: the server's build number against the bundled res/raw/android.json (build 1). */
@RunWith(RobolectricTestRunner.class)
public class CheckNewVersionTest {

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
  public void newerBuildIsOfferedSameBuildIsNot() throws Exception {
    try (LocalHttpServer server = new LocalHttpServer()) {
      MelvenixConfiguration.ip = server.hostPort();
      server.answer(200, "{\"version\":\"1.1\",\"buildNo\":\"2\",\"downloadUrl\":\"http://127.0.0.1/app.apk\"}");
      assertEquals("1.1", check(server));
      assertEquals("/res/client/android/android.json", server.uri);
      assertTrue(AppPrefs.getHas_new_level());
      assertEquals("http://127.0.0.1/app.apk", AppPrefs.getNew_version_url());

      server.answer(200, "{\"version\":\"1.0\",\"buildNo\":\"1\"}");
      assertEquals("none", check(server));
      server.answer(404, "");
      assertEquals("fail", check(server));
    }
  }
}
