/*
 * Covers file flows on a StatusServer started for each test with two users, alice and bob, in one
 * network. Helpers write a small file into the app cache as an upload part, upload it and return
 * the new id, and build a pdf KdDocInfos for an id. signIn is called before each group of sends so
 * that they act as that user. The tests check downloaded content and the reader list, the My files
 * upload and favourite lists, and opening an attachment downloaded from a posted status.
 */
package com.melvenix.android.packet.account;

import static com.melvenix.client.StatusServerLogin.send;
import static com.melvenix.client.StatusServerLogin.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.FileShareActivity;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.Status;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientStatusesUpdatePacket;
import com.melvenix.android.ui.activity.DownloadAttachmentActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.R;
import com.melvenix.client.StatusServerLogin;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import oauth.signpost.http.HttpParameters;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.status.StatusServer;

/** Files on the status server: uploaded by one user, downloaded and kept as favourite by another, who is listed as reader. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
  private StatusServer server;
  /**
   * The ids returned by addUser, passed to signIn and linkMessagingAccount.
   */
  private String alice, bob;

  @Before
  public void setUp() throws Exception {
    server = StatusServerLogin.start();
    alice = server.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK);
    bob = server.addUser("bob", "pw", "Bob", StatusServerLogin.NETWORK);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** a file of that name and text in the app's cache, as a part to upload */
  private static HttpParameters.FileParameter part(String name, String text) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    // The text is written as UTF-8 so that the downloaded bytes can be compared byte for byte with
    // the same encoding.
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    HttpParameters.FileParameter part = new HttpParameters.FileParameter();
    part.path = file.getPath();
    // Sent as generic binary whatever extension the name has.
    part.fileType = "application/octet-stream";
    return part;
  }

  private static String upload(String name) throws Exception {
    // The content is a PDF header followed by the name, so plan.pdf holds "%PDF-1.4 plan.pdf",
    // which the download test compares against.
    return send(new HttpClientMultipartUploadPacket(part(name, "%PDF-1.4 " + name))).mID;
  }

  private static KdDocInfos doc(String id) {
    KdDocInfos doc = new KdDocInfos();
    // Only the id and the extension are filled in; the temporary-path lookup later gets a fresh
    // doc(id) with the same two fields.
    doc.fileID = id;
    doc.fileExt = "pdf";
    return doc;
  }

  @Test
  public void anUploadedFileIsReadAndItsReaderListed() throws Exception {
    // bob is linked to a messaging person so that the reader list can name him as person-bob.
    server.linkMessagingAccount(bob, "open-bob", "person-bob", "oid-bob");
    signIn(server, alice);
    String id = upload("plan.pdf");

    signIn(server, bob);
    // The download is made as bob, the reader whose listing is checked below.
    send(AccountBusinessPacket.downloadFile(doc(id)));
    assertArrayEquals("%PDF-1.4 plan.pdf".getBytes("UTF-8"), Files.readAllBytes(new File(AccountBusinessPacket.getKdFileTmpPath(doc(id))).toPath()));
    // The first entry of the data array is expected to be the only reader, bob.
    JSONObject reader = send(AccountBusinessPacket.getFileShareAllPersonRequest(StatusServerLogin.NETWORK, "", id, "", true, 0, 20))
        .mJsonObject.getJSONArray("data").getJSONObject(0);
    assertEquals("person-bob", reader.getString("personId"));
  }

  /** the first file of the list that a row of My files opens */
  private static String firstListed(MyFileActivity myFiles, int row) throws Exception {
    // The row starts FileShareActivity, and the intent it started is taken to build that screen
    // here.
    myFiles.findViewById(row).performClick();
    FileShareActivity list = Robolectric.buildActivity(FileShareActivity.class, shadowOf(myFiles).getNextStartedActivity()).setup().get();
    ListView files = list.findViewById(R.id.fileListView);
    LocalHttpServer.idleUntil(() -> files.getCount() > 1); // the files and the loading footer
    // Position 0 is the first file, ahead of the loading footer.
    return ((KdDirOrFile) files.getItemAtPosition(0)).fileInfo.fileName;
  }

  @Test
  public void myFilesListsMyUploadsAndMyFavouritesApart() throws Exception {
    server.linkMessagingAccount(alice, "open-alice", "person-alice", "oid-alice");
    signIn(server, bob);
    // bob uploads report and memo; alice then uploads plan, downloads report and adds memo to her
    // favourites, so plan must top her uploads and memo her favourites, while report, which she
    // only downloaded, must top neither.
    String report = upload("report.pdf");
    String memo = upload("memo.pdf");
    signIn(server, alice);
    upload("plan.pdf");
    send(AccountBusinessPacket.downloadFile(doc(report)));
    send(AccountBusinessPacket.collectionFile(memo));
    // The static open token is set to the messaging account linked to alice above before My files
    // opens.
    HttpRemoter.openToken = "open-alice";
    MyFileActivity myFiles = Robolectric.buildActivity(MyFileActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MyFileActivity.class).putExtra("titleName", "My files")).setup().get();
    assertEquals("plan.pdf", firstListed(myFiles, R.id.myfile_upload));
    assertEquals("memo.pdf", firstListed(myFiles, R.id.myfile_collection));
  }

  @Test
  public void documentShorterThanTheWpsMarkDownloadsFromAStatusAndOpens() throws Exception {
    signIn(server, alice);
    HttpClientStatusesUpdatePacket post = new HttpClientStatusesUpdatePacket();
    post.mText = "the memo";
    // The upload is chained to the post with next and only the post is sent; the returned status
    // carries the uploaded file as its first attachment.
    new HttpClientMultipartUploadPacket(part("memo.doc", "short memo")).next(post);
    Status posted = send(post).mStatus;
    Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadAttachmentActivity.class)
        .putExtra(DownloadAttachmentActivity.INTENT_ATTACHMENT_KEY, (Serializable) posted.attachment.get(0))
        .putExtra(DownloadAttachmentActivity.INTENT_TIMELINE_ID_KEY, posted.id);
    DownloadAttachmentActivity screen = Robolectric.buildActivity(DownloadAttachmentActivity.class, download).setup().get();
    // The screen finishes once it has downloaded the attachment and handed it on.
    LocalHttpServer.idleUntil(screen::isFinishing);
    // ACTION_CHOOSER shows that the downloaded file was offered to other apps to open.
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
  }
}
