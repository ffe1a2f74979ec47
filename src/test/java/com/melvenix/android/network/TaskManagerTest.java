/*
 * Runs one task through the concurrent task manager and one through the serial task manager, then
 * waits for both to report. The first task's run must execute off the main looper's thread, and
 * its success must be delivered on that thread with the same data. The second task throws
 * AbsException from run, and the exception must arrive in fail with its message.
 */
package com.melvenix.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.client.LocalHttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local tasks run off the main thread and report back on it, success or failure. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

  @Test
  public void runsInBackgroundAndReportsOnMainLooper() throws Exception {
    final Thread[] threads = new Thread[2];
    // Slot 0 belongs to the concurrent task and slot 1 to the serial one; each slot holds the data
    // on success or the exception on failure.
    final Object[] outcome = new Object[2];
    TaskManager.runInConcurrentTaskManager("ok", new TaskManager.TaskRunnable<String>() {
      public void run(String data) { threads[0] = Thread.currentThread(); }
      public void success(String data) { threads[1] = Thread.currentThread(); outcome[0] = data; }
      public void fail(String data, AbsException e) { outcome[0] = e; }
    });
    TaskManager.runInSerialTaskManager("bad", new TaskManager.TaskRunnable<String>() {
      public void run(String data) throws AbsException { throw new AbsException("disk full"); }
      public void success(String data) { outcome[1] = data; }
      public void fail(String data, AbsException e) { outcome[1] = e; }
    });
    // Both outcomes are awaited together because the two managers run independently of each other.
    LocalHttpServer.idleUntil(() -> outcome[0] != null && outcome[1] != null);
    assertEquals("ok", outcome[0]);
    // The work ran on another thread, while success came back on the main looper's thread.
    assertNotEquals(Looper.getMainLooper().getThread(), threads[0]);
    assertSame(Looper.getMainLooper().getThread(), threads[1]);
    assertEquals("disk full", ((AbsException) outcome[1]).getMessage());
  }
}
