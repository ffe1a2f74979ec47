/*
 * Exercises contacts features against a fresh MessagingStandIn created before each test and closed
 * after it. Some tests send request and response objects through remote() and check the decoded
 * fields. Others build a screen with Robolectric, click its views and wait for the result. The two
 * profile tests cut the device's network, so the profile screen must fill itself from data already
 * on the phone: the user's own record or the list entry passed in the intent.
 */
package com.dornemex.eas.eclite.message;

import static com.melvenix.client.MessagingStandIn.remote;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.PersonAllSearchActivity;
import com.dornemex.eas.eclite.ui.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.MessagingStandIn;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Contacts jobs against the messaging stand-in: org tree, person info and favourites, search (text and T9 keys). */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
  /**
   * Replaced for every test, so people, groups and favourites added in one test never reach
   * another.
   */
  private MessagingStandIn standIn;

  @Before
  public void start() throws Exception {
    standIn = new MessagingStandIn();
  }

  @After
  public void stop() {
    standIn.close();
  }

  @Test
  public void theOrgTreeLeadsFromTheRootToTheColleagues() throws Exception {
    OrgTreeInfoRequest root = new OrgTreeInfoRequest();
    // An empty org id asks for the top level of the tree.
    root.setOrgId("");
    OrgTreeInfoResponse top = remote(root, new OrgTreeInfoResponse());
    assertEquals("Sales", top.getChildren().get(0).name);

    OrgTreeInfoRequest sales = new OrgTreeInfoRequest();
    // The child id from the first answer drives the second request, so this checks that the tree
    // can be walked down from the root, not just read at one level.
    sales.setOrgId(top.getChildren().get(0).id);
    OrgTreeInfoResponse salesDept = remote(sales, new OrgTreeInfoResponse());
    assertEquals("North", salesDept.getChildren().get(0).name);
    // personCount is compared as the string "2", the form in which the response holds it.
    assertEquals("2", salesDept.getChildren().get(0).personCount);
    assertEquals(standIn.aliceId, salesDept.getPersonIds().get(0));
  }

  @Test
  public void aFavouriteColleagueShowsSoInHisPersonInfo() throws Exception {
    FavoriteRequest fav = new FavoriteRequest();
    fav.setUserId(standIn.bobId);
    // Flag 1 is what this test sends to mark Bob as a favourite; the marking is then checked
    // through his person info.
    fav.setFlag(1);
    assertTrue(remote(fav, new FavoriteResponse()).isOk());

    PersonInfoRequest info = new PersonInfoRequest();
    info.setPersonId(standIn.bobId);
    PersonInfoResponse bob = remote(info, new PersonInfoResponse());
    assertEquals("Bob", bob.getName());
    assertEquals("North", bob.getDepartment());
    // Masks bit 4 of the status, so the check passes whatever the other bits hold; for example a
    // status of 5 gives 5 & 4 = 4.
    assertEquals(4, bob.getStatus() & 4);
  }

  @Test
  public void myProfileOfflineShowsMyDepartmentAndJobAndItsDutyRowWaitsForThePersonInfo() {
    // Set on the local Me record before launch; with the network off, this is the only place the
    // profile can take the department and job from.
    Me.get().department = "North";
    Me.get().jobTitle = "Engineer";
    Application app = RuntimeEnvironment.getApplication();
    // A null active network makes the device look offline to the screen.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Intent mine = new Intent(app, XTUserInfoFragmentActivity.class).putExtra("userId", Me.get().id);
    XTUserInfoFragmentActivity profile = Robolectric.buildActivity(XTUserInfoFragmentActivity.class, mine).setup().get();
    // Lets work the screen posted during setup run before its views are searched.
    ShadowLooper.idleMainLooper(200, MILLISECONDS);
    ArrayList<View> shown = new ArrayList<>();
    // Collects views under departmentInfo whose text contains "Engineer"; exactly one must show
    // it.
    profile.findViewById(com.melvenix.client.R.id.departmentInfo).findViewsWithText(shown, "Engineer", View.FIND_VIEWS_WITH_TEXT);
    assertEquals(1, shown.size());
    // Offline, the person info never arrives, so tapping the duty row must start no other screen.
    profile.findViewById(com.melvenix.client.R.id.dept_duty_layout).performClick();
    assertNull(shadowOf(profile).getNextStartedActivity());
  }

  @Test
  public void aColleaguesProfileOfflineShowsTheDepartmentAndJobOfHisListEntry() {
    // Passed as the "header" extra so the profile can draw from this entry alone while offline.
    PersonDetail bob = new PersonDetail(); // as the contact list hands him on: no department list yet
    bob.id = standIn.bobId;
    bob.name = "Bob";
    bob.department = "North";
    bob.jobTitle = "Clerk";
    bob.hasOpened = 1;
    Application app = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Intent his = new Intent(app, XTUserInfoFragmentActivity.class).putExtra("userId", bob.id).putExtra("header", bob);
    XTUserInfoFragmentActivity profile = Robolectric.buildActivity(XTUserInfoFragmentActivity.class, his).setup().get();
    ShadowLooper.idleMainLooper(200, MILLISECONDS);
    ArrayList<View> shown = new ArrayList<>();
    profile.findViewById(com.melvenix.client.R.id.departmentInfo).findViewsWithText(shown, "Clerk", View.FIND_VIEWS_WITH_TEXT);
    assertEquals(1, shown.size());
  }

  @Test
  public void theServerSearchFindsAColleagueByName() throws Exception {
    AppPrefs.setIsNetworkOrgTreeInfo(true);
    OrgSerchPersonRequest search = new OrgSerchPersonRequest();
    search.setWord("car");
    search.setBegin(0);
    OrgSerchPersonResponse found = remote(search, new OrgSerchPersonResponse());
    assertEquals(1, found.getPersonDetails().size());
    assertEquals(standIn.carolId, ((PersonDetail) found.getPersonDetails().get(0)).id);
  }

  @Test
  public void t9KeysListTheMatchingColleague() throws Exception {
    PersonAllSearchActivity search = Robolectric.buildActivity(PersonAllSearchActivity.class).setup().get();
    // Switches input from the system keyboard to the on-screen digit keys that the loop below
    // presses.
    search.findViewById(R.id.HideKeyBoard).performClick(); // from the system keyboard to the T9 keys
    ShadowLooper.idleMainLooper(200, MILLISECONDS);
    for (int key : new int[] {R.id.btn_0, R.id.btn_0, R.id.btn_0, R.id.btn_2}) {
      search.findViewById(key).performClick(); // Carol's phone ends in 0002
    }
    ListView list = search.findViewById(R.id.person_all_list_view);
    // Results arrive asynchronously, so the test idles until the list holds exactly one row before
    // reading it.
    LocalHttpServer.idleUntil(() -> list.getChildCount() == 1);
    assertEquals("Carol", ((TextView) list.getChildAt(0).findViewById(R.id.TextName)).getText().toString());
  }
}
