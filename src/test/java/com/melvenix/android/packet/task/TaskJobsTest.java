/*
 * Checks the task flow against a StatusServer started for each test, with Alice signed in first.
 * Tasks are created by packet, then read back either through packets or through the to-do and
 * discussion screens built with Robolectric. A task's discussion is carried as comments on the
 * status tied to the task, so the comment packets and the status comment list are reused for
 * tasks. Each test stops the server afterwards.
 */
package com.melvenix.android.packet.task;

import static com.melvenix.client.StatusServerLogin.send;
import static com.melvenix.client.StatusServerLogin.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.melvenix.android.domain.Comment;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Task;
import com.melvenix.android.packet.HttpClientUpdateCommentPacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.activity.TodoActivity;
import com.melvenix.android.ui.fragment.DiscussTaskFragment;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.R;
import com.melvenix.client.StatusServerLogin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.status.StatusServer;

/** Tasks against the status server: given to a colleague, listed for him, discussed, finished by him. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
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

  @Test
  public void taskGivenToAColleagueIsDiscussedAndFinishedByHim() throws Exception {
    // Bob is given as the executor, and the assertion below reads him back as the first executor.
    Task task = new Task(send(TaskBusinessPacket.createTask(null, "", null, "Write the report", "2030-01-31", "private", "", "",
        bob, alice)).mJsonObject);
    assertEquals("Bob", task.executors.get(0).user.screenName);
    signIn(server, bob);
    HttpClientUpdateCommentPacket comment = new HttpClientUpdateCommentPacket();
    // The comment goes to the task's statusId, which is where the task's discussion is kept.
    comment.mStatusID = task.statusId;
    comment.mText = "on it";
    send(comment);
    // The task is finished as Bob, the executor, so his executor entry is the one marked finished.
    send(TaskBusinessPacket.finishTask(task.id));
    Task shown = new Task(send(TaskBusinessPacket.getTask(task.id)).mJsonObject);
    assertTrue(shown.executors.get(0).isFinish);
    assertEquals("Write the report", shown.content);
    assertEquals("on it",
        Comment.constructComments(send(StatusBusinessPacket.getComments(task.statusId, new Paging(1, 20))).mJsonArray).get(0).text);
  }

  @Test
  public void theTaskListShowsAGivenTaskAndOpensItsDiscussion() throws Exception {
    Task task = new Task(send(TaskBusinessPacket.createTask(null, "", null, "Write the report", "2030-01-31", "private", "", "",
        bob, alice)).mJsonObject);
    signIn(server, bob);
    TodoActivity screen = Robolectric.buildActivity(TodoActivity.class).setup().get();
    ListView todos = screen.findViewById(R.id.todo_list);
    LocalHttpServer.idleUntil(() -> todos.getChildCount() > 0);
    // A row shows the creator's screen name, a spaced colon, and the task text.
    assertEquals("Alice : Write the report", ((TextView) todos.getChildAt(0).findViewById(R.id.work_content)).getText().toString());
    todos.getChildAt(0).findViewById(R.id.layout_workcontent).performClick();
    Intent opened = shadowOf(screen).getNextStartedActivity();
    // Tapping the row starts the discussion screen with the task id in the task_id extra.
    assertEquals(task.id, opened.getStringExtra("task_id"));
    DiscussTaskFragment discussion = Robolectric.buildActivity(DiscussTaskFragment.class, opened).setup().get();
    TextView content = discussion.findViewById(R.id.discuss_task_header_workContent);
    LocalHttpServer.idleUntil(() -> "Write the report".equals(content.getText().toString()));
  }

  @Test
  public void aCreatedTaskMarkedDoneInTheCreatedListShowsItCanBeReopened() throws Exception {
    send(TaskBusinessPacket.createTask(null, "", null, "Write the report", "2030-01-31", "private", "", "", bob, alice));
    TodoActivity screen = Robolectric.buildActivity(TodoActivity.class).setup().get();
    // Alice created the task, so it is listed under the created tab and not the one shown by
    // default.
    screen.findViewById(R.id.todo_tab_create).performClick();
    ListView todos = screen.findViewById(R.id.todo_list);
    LocalHttpServer.idleUntil(() -> todos.getChildCount() > 0);
    // The first child of the row's view_2 container is the done toggle, labelled with the action
    // it will take.
    View done = ((ViewGroup) todos.getChildAt(0).findViewById(R.id.view_2)).getChildAt(0);
    assertEquals("Mark as done", ((TextView) done.findViewById(R.id.wrok_footer_item_text)).getText().toString());
    done.performClick();
    // The row is looked up again on each try because the list may rebind it; the label flipping to
    // the reverse action shows the server accepted the change.
    LocalHttpServer.idleUntil(() -> "Mark as not done".equals(((TextView) ((ViewGroup) todos.getChildAt(0)
        .findViewById(R.id.view_2)).getChildAt(0).findViewById(R.id.wrok_footer_item_text)).getText().toString()));
  }
}
