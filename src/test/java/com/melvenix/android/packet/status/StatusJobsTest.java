/*
 * Covers the timeline features end to end against a StatusServer that is started for each test,
 * with two users and Alice signed in first. Most tests build request packets, send them through
 * StatusServerLogin.send as whoever signed in last, and read the server's answer back into domain
 * objects. Other tests build screens with Robolectric, wait for server data with
 * LocalHttpServer.idleUntil, and drive the screens by clicks. Camera, storage and the media
 * gallery are simulated through Robolectric shadows or the nested Gallery provider. The server is
 * stopped after each test, so nothing carries over between tests.
 */
package com.melvenix.android.packet.status;

import static com.melvenix.client.StatusServerLogin.send;
import static com.melvenix.client.StatusServerLogin.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.melvenix.android.domain.Comment;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.Inbox;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.Vote;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.packet.BusinessPacket;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientRepostPacket;
import com.melvenix.android.packet.HttpClientStatusesUpdatePacket;
import com.melvenix.android.packet.HttpClientUpdateCommentPacket;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.activity.MakeVideoActivity;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.TimelineActivity;
import com.melvenix.android.ui.activity.VoteDetailActivity;
import com.melvenix.android.ui.baseview.impl.StatusPopWindowItem;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivity;
import com.melvenix.android.ui.fragment.UserInfoFragmentActivity;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.Utils;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.R;
import com.melvenix.client.StatusServerLogin;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import oauth.signpost.http.HttpParameters;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import standin.status.StatusServer;

/** Timeline jobs against the status server: posting, reading back, comments, likes, favorites, forwards, groups, votes, feeds, profiles. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
  private StatusServer server;
  private String alice, bob;

  @Before
  public void setUp() throws Exception {
    server = StatusServerLogin.start();
    alice = server.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK);
    bob = server.addUser("bob", "pw", "Bob", StatusServerLogin.NETWORK);
    signIn(server, alice);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Sends one status update as the signed-in user and returns the parsed status; a null groupId
   * posts it outside any group.
   */
  private Status post(String text, String groupId) throws Exception {
    HttpClientStatusesUpdatePacket packet = new HttpClientStatusesUpdatePacket();
    packet.mText = text;
    packet.mGroupID = groupId;
    return send(packet).mStatus;
  }

  /**
   * Sends any timeline request and turns the JSON array reply into statuses, in the server's
   * order.
   */
  private List<Status> timeline(HttpClientKDCommonGetPacket packet) throws Exception {
    return Status.listFromJson(send(packet).mJsonArray);
  }

  @Test
  public void postedStatusIsReadBackByAFollower() throws Exception {
    Status posted = post("hello from the stand-in", null);
    signIn(server, bob);
    // Bob follows Alice first, because the friends timeline shows only statuses from people he
    // follows.
    send(AccountBusinessPacket.createFriendship(alice));
    List<Status> friends = timeline(StatusBusinessPacket.friendsTimeline(new Paging(1, 20)));
    assertEquals(posted.id, friends.get(0).id);
    assertEquals("hello from the stand-in", friends.get(0).text);
    assertEquals("Alice", friends.get(0).user.screenName);
  }

  @Test
  public void aShareWithNoTextOpensAnEmptyNewPost() {
    // A send intent with no text extras must leave the editor empty instead of filling in some
    // default.
    StatusNewActivity post = Robolectric.buildActivity(StatusNewActivity.class, new Intent(Intent.ACTION_SENDTO)).setup().get();
    assertEquals("", ((EditText) post.findViewById(R.id.status_new_act_content)).getText().toString());
  }

  @Test
  public void likeCommentAndFavoriteAreKeptAndReachTheInbox() throws Exception {
    Status posted = post("lunch at noon?", null);
    signIn(server, bob);
    // One like from Bob brings the count to exactly 1.
    assertEquals(1, send(StatusBusinessPacket.createLike(posted.id)).mJsonObject.getInt("likes_count"));
    HttpClientUpdateCommentPacket comment = new HttpClientUpdateCommentPacket();
    comment.mStatusID = posted.id;
    comment.mText = "yes, count me in";
    assertEquals("yes, count me in", send(comment).mComment.text);
    send(StatusBusinessPacket.createFavorite(posted.id));
    Status shown = new Status(send(StatusBusinessPacket.showStatus(posted.id, null)).mJsonObject);
    assertTrue(shown.isFavorited);
    // The status reply gives the like and reply counts as strings, so they are compared as text.
    assertEquals("1", shown.likeCount);
    assertEquals("1", shown.replyCount);
    List<Comment> comments = Comment.constructComments(send(StatusBusinessPacket.getComments(posted.id, new Paging(1, 20))).mJsonArray);
    assertEquals("Bob", comments.get(0).user.screenName);
    signIn(server, alice);
    // The inbox is read back as Alice, since Bob's comment on her status is what should appear in
    // her inbox.
    Inbox inbox = new Inbox(send(CommonBusinessPacket.getInboxRefreshList("Comment,Metion", 0)).mJsonObject);
    // The first inbox item refers to the status, and its latest feed carries Bob's comment text.
    assertEquals(posted.id, inbox.getItems().get(0).getRefId());
    assertEquals("yes, count me in", inbox.getItems().get(0).getLatestFeed().getContent());
  }

  @Test
  public void aStatusOpenedFromTheInboxShowsAndItsScreenStopsListeningWhenClosed() throws Exception {
    Status posted = post("lunch at noon?", null);
    // The status id and the inbox source type are the extras the timeline body screen reads to
    // load a single status.
    Intent open = new Intent(RuntimeEnvironment.getApplication(), TimeLineBodyFragmentActivity.class)
        .putExtra("TimelineStatusId", posted.id).putExtra("TimelineFromType", TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_INBOX);
    ActivityController<TimeLineBodyFragmentActivity> screen = Robolectric.buildActivity(TimeLineBodyFragmentActivity.class, open).setup();
    ArrayList<View> shown = new ArrayList<>();
    LocalHttpServer.idleUntil(() -> {
      screen.get().getWindow().getDecorView().findViewsWithText(shown, "lunch at noon?", View.FIND_VIEWS_WITH_TEXT);
      return !shown.isEmpty();
    });
    screen.pause().stop().destroy();
    // Once the screen is destroyed, no receiver is left registered for the reply broadcast action.
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("melvenix.status.mode.reply")).isEmpty());
  }

  @Test
  public void aVideoRecordingCutShortByLeavingTheScreenCanBeRecordedAgain() {
    // The recorder needs mounted external storage, a back camera and a low-quality profile for
    // that camera, so all three are registered before the screen is built.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Camera.CameraInfo back = new Camera.CameraInfo();
    ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
    ShadowCamcorderProfile.addProfile(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_LOW,
        ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 2, 2, 512000, 15, 176, 144, 3, 12200, 8000, 1));
    ActivityController<MakeVideoActivity> screen = Robolectric.buildActivity(MakeVideoActivity.class).setup();
    SurfaceView preview = screen.get().findViewById(R.id.surface_camera);
    // The fake surface never reports creation by itself, so each registered callback is told that
    // the surface was created, which brings the camera preview up.
    for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(preview.getHolder()); // the camera preview comes up
    }
    View record = screen.get().findViewById(R.id.take_photo);
    record.performClick();
    // While recording, the record button stays disabled.
    assertFalse(record.isEnabled());
    // Pausing and resuming in the middle of a recording must reset the screen: the button works
    // again and the hint asks for a new recording.
    screen.pause().resume();
    assertTrue(record.isEnabled());
    assertEquals(screen.get().getString(R.string.press_button_record),
        ((TextView) screen.get().findViewById(R.id.hint_text)).getText().toString());
  }

  @Test
  public void forwardPointsAtTheOriginalAndIsCounted() throws Exception {
    Status posted = post("release notes are out", null);
    HttpClientRepostPacket repost = new HttpClientRepostPacket();
    repost.mStatusID = posted.id;
    repost.mText = "worth reading";
    // The forward's retweeted_status must be the original status, not the forward itself.
    assertEquals(posted.id, send(repost).mStatus.retweeted_status.id);
    // getCounts answers with an array that has one object per status, and the first object is this
    // status's counts.
    assertEquals(1, send(StatusBusinessPacket.getCounts(posted.id)).mJsonArray.getJSONObject(0).getInt("reposts_count"));
  }

  @Test
  public void pictureUploadedBeforeTheStatusIsAttachedAndDownloadable() throws Exception {
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
    // A few bytes are enough, because the download is compared byte for byte against this file.
    Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
    HttpParameters.FileParameter file = new HttpParameters.FileParameter();
    file.path = picture.getPath();
    file.fileType = "image/png";
    HttpClientStatusesUpdatePacket packet = new HttpClientStatusesUpdatePacket();
    packet.mText = "the whiteboard";
    // next(packet) chains the status update after the upload, so sending the update carries the
    // uploaded picture, which the server then lists in pictures.
    new HttpClientMultipartUploadPacket(file).next(packet);
    Status posted = send(packet).mStatus;
    File copy = new File(picture.getPath() + ".copy");
    // The picture's original address is downloaded to a new file, so equal bytes show the server
    // kept the upload unchanged.
    send(BusinessPacket.downLoadKingDeeFile(posted.pictures.get(0).original_pic, copy.getPath()));
    assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
  }

  @Test
  public void groupStatusesStayInTheirGroup() throws Exception {
    // The group is created with both users as members, so Bob can read its timeline.
    String group = server.addGroup("Design", alice, bob);
    Status posted = post("mock-ups for review", group);
    signIn(server, bob);
    assertEquals(posted.id, timeline(StatusBusinessPacket.groupFriendsTimeline(group, new Paging(1, 20))).get(0).id);
    // The only status is in the group, so an empty public timeline shows that group statuses stay
    // out of it.
    assertTrue(timeline(StatusBusinessPacket.publicTimeline(new Paging(1, 20))).isEmpty());
  }

  /** the phone's gallery as MediaStore answers it: one picture */
  public static class Gallery extends ContentProvider {
    /**
     * Set by the test before the provider is created; query returns it as the file path of the
     * single picture.
     */
    static String picture;

    public boolean onCreate() {
      return true;
    }

    /**
     * Answers any uri and selection with exactly one row; for example, the projection _data,
     * mime_type, bucket_display_name, _id gives the picture path, "image/png", "Camera" and 1.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor rows = new MatrixCursor(projection);
      Object[] row = new Object[projection.length];
      for (int i = 0; i < projection.length; i++) {
        String column = projection[i];
        row[i] = column.equals("_data") ? picture : column.equals("mime_type") ? "image/png" : column.endsWith("name") ? "Camera" : 1;
      }
      rows.addRow(row);
      return rows;
    }

    public String getType(Uri uri) {
      return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void pictureTickedInThePickerStaysTickedAndIsReturned() throws Exception {
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
    Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
    Gallery.picture = picture.getPath();
    // Registered under the MediaStore authority, so the picker's media queries reach Gallery
    // instead of a real provider.
    Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
    MultiImageChooseActivity picker = Robolectric.buildActivity(MultiImageChooseActivity.class).setup().visible().get();
    GridView grid = picker.findViewById(R.id.gallery_grid);
    LocalHttpServer.idleUntil(() -> grid.getChildCount() > 1); // the camera tile and the picture
    grid.getChildAt(1).findViewById(R.id.item_check).performClick();
    ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
    shadowOf(picker.getMainLooper()).idle();
    assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.item_check)).isChecked());
    // The title bar's top-right button confirms the choice and puts the picked list into the
    // result intent.
    picker.getTitleBar().getTopRightBtn().performClick();
    @SuppressWarnings("unchecked")
    List<ImageUrl> picked = (List<ImageUrl>) shadowOf(picker).getResultIntent().getSerializableExtra(MultiImageChooseActivity.MULTIIMAGECHOOSE_RESULTLIST_KEY);
    // The returned entry uses the picture's file path as its thumbnail address.
    assertEquals(picture.getPath(), picked.get(0).getThumbUrl());
  }

  /** the views under root showing that text */
  private static List<View> shown(View root, String text) {
    // A new list on every call, because findViewsWithText adds to whatever list it is given.
    ArrayList<View> found = new ArrayList<>();
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    return found;
  }

  @Test
  public void theTitlePopUpSwitchesToTheOtherFeed() throws Exception {
    // Alice posts, then Bob posts without following her, so Bob's friends timeline shows only his
    // own note and the public feed shows both.
    post("hello from alice", null);
    signIn(server, bob);
    post("note to self", null);
    TimelineActivity screen = Robolectric.buildActivity(TimelineActivity.class,
        new Intent().putExtra(TimelineActivity.EXTRA_SHOW_TIMELINE, "friendsTimeline")).setup().get();
    View feed = screen.findViewById(R.id.timeline_act_container);
    LocalHttpServer.idleUntil(() -> !shown(feed, "note to self").isEmpty());
    assertTrue(shown(feed, "hello from alice").isEmpty());
    // Tapping the title, which reads "Following", opens the feed pop-up.
    shown(screen.getTitleBar(), "Following").get(0).performClick();
    ListView feeds = screen.getTitleBar().getPopUpWindow().getListView();
    // Position 1 in the pop-up is the feed titled "Timeline", which is the one selected next.
    assertEquals("Timeline", ((StatusPopWindowItem) feeds.getItemAtPosition(1)).mTitle);
    feeds.performItemClick(null, 1, 1);
    LocalHttpServer.idleUntil(() -> !shown(feed, "hello from alice").isEmpty());
    // After the switch the title bar shows "Timeline" exactly once, meaning the title was replaced
    // and not added.
    assertEquals(1, shown(screen.getTitleBar(), "Timeline").size());
  }

  @Test
  public void aVoteIsCastOnItsScreenAndShowsTheCounts() throws Exception {
    // The deadline is 3600000 ms, one hour after now, so the vote is still open while the test
    // casts it.
    String id = server.addVote(bob, "Team lunch?", System.currentTimeMillis() + 3600000, 1, 1, false, "Pizza", "Soup");
    VoteDetailActivity screen = Robolectric.buildActivity(VoteDetailActivity.class,
        new Intent().putExtra(Properties.voteID, id)).setup().get();
    ListView options = screen.findViewById(R.id.vote_listView);
    LocalHttpServer.idleUntil(() -> options.getAdapter() != null);
    // Positions count header views, so adding the header count selects the first option, Pizza.
    options.performItemClick(null, options.getHeaderViewsCount(), 0); // Pizza
    screen.findViewById(R.id.btnVote).performClick();
    LocalHttpServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // One vote out of one cast gives 100 percent, shown as this text on the Pizza row.
    LocalHttpServer.idleUntil(() -> !shown(options, "1 votes, 100%").isEmpty());
    assertEquals("1", ((TextView) screen.findViewById(R.id.txtCount)).getText().toString());
    // The server's own detail reply must also count one vote for the first option.
    assertEquals(1, new Vote(send(StatusBusinessPacket.getVoteDetailMessage(id)).mJsonObject).voteItemList.get(0).count);
  }

  @Test
  public void aProfileOpenedFromAnAtNameLinkShowsTheUser() throws Exception {
    // An at-name link is the name prefix followed by the user's name; the manifest must route it
    // to the profile screen.
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.NAME_URL + "Bob"));
    assertEquals(UserInfoFragmentActivity.class.getName(),
        RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
    UserInfoFragmentActivity profile = Robolectric.buildActivity(UserInfoFragmentActivity.class, link).setup().get();
    TextView network = profile.findViewById(R.id.showDept);
    // The profile is loaded from the server, and its department field shows the network that the
    // user was created with.
    LocalHttpServer.idleUntil(() -> StatusServerLogin.NETWORK.equals(network.getText().toString()));
  }
}
