package com.melvenix.android.packet.account;

import static com.melvenix.client.StatusServerLogin.send;
import static com.melvenix.client.StatusServerLogin.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.StatusServerLogin;
import java.io.File;
import java.nio.file.Files;
import oauth.signpost.http.HttpParameters;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.status.StatusServer;

/** Files on the status server: uploaded by one user, downloaded and kept as favourite by another, who is listed as reader. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

  @Test
  public void uploadedFileIsReadFavouritedAndListed() throws Exception {
    StatusServer server = StatusServerLogin.start();
    try {
      String alice = server.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK);
      String bob = server.addUser("bob", "pw", "Bob", StatusServerLogin.NETWORK);
      server.linkMessagingAccount(bob, "open-bob", "person-bob", "oid-bob");
      signIn(server, alice);
      File plan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
      Files.write(plan.toPath(), "%PDF-1.4 the plan".getBytes("UTF-8"));
      HttpParameters.FileParameter part = new HttpParameters.FileParameter();
      part.path = plan.getPath();
      part.fileType = "application/pdf";
      String id = send(new HttpClientMultipartUploadPacket(part)).mID;

      signIn(server, bob);
      KdDocInfos doc = new KdDocInfos();
      doc.fileID = id;
      doc.fileExt = "pdf";
      send(AccountBusinessPacket.downloadFile(doc));
      assertArrayEquals(Files.readAllBytes(plan.toPath()), Files.readAllBytes(new File(AccountBusinessPacket.getKdFileTmpPath(doc)).toPath()));
      send(AccountBusinessPacket.collectionFile(id));
      HttpRemoter.openToken = "open-bob";
      MyFileRequest favourites = new MyFileRequest(MelvenixConfiguration.ip, "/docrest/doc/user/showmydoc");
      favourites.setType("stow");
      favourites.setPageIndex(0);
      favourites.setPageSize(20);
      MyFileResponse listed = ActivityIntentTools.operationFile(RuntimeEnvironment.getApplication(), favourites);
      assertEquals("plan.pdf", listed.dirOrFiles.get(0).fileInfo.fileName);

      JSONObject reader = send(AccountBusinessPacket.getFileShareAllPersonRequest(StatusServerLogin.NETWORK, "", id, "", true, 0, 20))
          .mJsonObject.getJSONArray("data").getJSONObject(0);
      assertEquals("person-bob", reader.getString("personId"));
    } finally {
      server.stop();
    }
  }
}
