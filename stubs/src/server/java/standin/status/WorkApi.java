// Stand-in for the status server (GJHttpEngine): tasks and their todos, and mobile check-in (signs, check points, groups seeing my signs, reminders, Wi-Fi, device binding); state in Store.
package standin.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.status.StatusServer.Req;
import standin.status.Store.CheckPoint;
import standin.status.Store.Network;
import standin.status.Store.Sign;
import standin.status.Store.Status;
import standin.status.Store.Task;
import standin.status.Store.Todo;

class WorkApi {
  private static final String[] DAYS = {"Mon", "Tues", "Wednes", "Thrus", "Fri", "Satur", "Sun"};
  private final Store store;

  WorkApi(StatusServer server) {
    this.store = server.store;
    // tasks
    server.sns("POST", "/task/create.json", this::createTask);
    server.sns("POST", "/task/update.json", this::updateTask);
    server.sns("GET", "/task/show.json", r -> store.taskJson(task(r, r.need("id"))));
    server.sns("POST", "/task/delete.json", this::deleteTask);
    server.sns("POST", "/task/finish.json", r -> finish(r, true));
    server.sns("POST", "/task/unfinish.json", r -> finish(r, false));
    server.sns("POST", "/task/update_status.json", r -> {
      Task t = task(r, todo(r).taskId);
      if (!t.creatorId.equals(r.user.id)) throw new Fail(403, 40301, "only the creator closes a task");
      t.status = "50".equals(r.p("status")) ? 30 : 50; // the client sends the current status, the server switches it
      return Store.obj("success", true);
    });
    server.sns("POST", "/todo/update.json", r -> {
      Todo d = todo(r);
      Task t = store.tasks.get(d.taskId);
      if ("ignore".equals(r.p("actId"))) d.state = "ignore";
      else if (t.executors.containsKey(r.user.id)) setFinished(t, r.user.id, true);
      else d.state = "done";
      d.actId = r.p("actId");
      return Store.obj("success", true);
    });
    server.sns("GET", "/todo/list.json", this::todoList);
    // check-in
    server.sns("POST", "/attendance/sign.json", r -> Store.obj("success", true, "data", Store.signJson(sign(r, new Sign()))));
    server.sns("POST", "/attendance/update_sign.json", r -> Store.obj("success", true, "data", Store.signJson(sign(r, mySign(r)))));
    server.sns("GET", "/attendance/list.json", this::todaysSigns);
    server.sns("POST", "/attendance/delete_sign.json", r -> Store.obj("success", store.signs.remove(mySign(r).id) != null));
    server.sns("POST", "/attendance/share_content.json", r -> {
      Sign s = mySign(r);
      s.content = r.p("content");
      s.mbShare = r.p("mbShare");
      return Store.obj("success", true, "data", Store.signJson(s));
    });
    server.sns("GET", "/attendance/checkpoints.json", r -> {
      JsonArray out = new JsonArray();
      for (CheckPoint c : checkPoints(r)) out.add(Store.checkPointJson(c));
      return Store.obj("success", true, "data", out);
    });
    server.sns("POST", "/attendance/save_checkpoint.json", this::saveCheckPoint);
    server.sns("GET", "/attendance/wifi_sign_status.json", r -> Store.obj("success", true, "data",
        Store.obj("type", wifiStatus(r))));
    server.sns("POST", "/attendance/notify_admin.json", r -> {
      store.adminNotices.add(Store.obj("from", r.user.id, "network", r.network, "latitude", r.p("latitude"),
          "longitude", r.p("longitude"), "featurename", r.p("featurename"), "featurenamedetail", r.p("featurenamedetail"),
          "time", System.currentTimeMillis()));
      return Store.obj("success", true);
    });
    server.sns("GET", "/attendance/bind_device.json", r -> {
      String device = r.need("deviceId");
      boolean bound = r.user.signDevice == null || r.user.signDevice.equals(device);
      if (bound) r.user.signDevice = device;
      return Store.obj("success", true, "data", bound);
    });
    server.sns("GET", "/attendance/groups.json", r -> {
      JsonArray out = new JsonArray();
      for (String id : r.user.attendanceGroups) if (store.groups.containsKey(id)) out.add(Store.groupJson(store.groups.get(id)));
      return Store.obj("success", true, "groups", out);
    });
    server.sns("POST", "/attendance/set_groups.json", r -> {
      r.user.attendanceGroups.clear();
      for (String id : TimelineApi.ids(r.p("groupIds"))) {
        if (store.groups.containsKey(id) && store.groups.get(id).members.contains(r.user.id)) r.user.attendanceGroups.add(id);
      }
      return Store.obj("success", true);
    });
    server.sns("POST", "/attendance/delete_group.json", r -> Store.obj("success", r.user.attendanceGroups.remove(r.need("groupId"))));
    server.sns("GET", "/attendance/get_remind.json", r -> Store.obj("success", true, "data", r.user.remind));
    server.sns("POST", "/attendance/set_remind.json", r -> {
      JsonObject remind = Store.obj("startIsRemind", Boolean.parseBoolean(r.p("startIsRemind")),
          "endIsRemind", Boolean.parseBoolean(r.p("endIsRemind")), "startWorkRemind", r.p("startWorkRemind"),
          "endWorkRemind", r.p("endWorkRemind"));
      for (String day : DAYS) remind.addProperty("remindIn" + day, Boolean.parseBoolean(r.p("isRemindIn" + day)));
      r.user.remind = remind;
      return Store.obj("success", true);
    });
  }

  // ---- tasks ----

  /** a task the caller created, leads, executes, or may see through its discussion status */
  private Task task(Req r, String id) {
    Task t = store.tasks.get(id);
    if (t == null) throw new Fail(400, 40000, "task does not exist: " + id);
    Status s = store.statuses.get(t.statusId);
    boolean seen = t.creatorId.equals(r.user.id) || t.executors.containsKey(r.user.id) || (s != null && s.listed
        && (s.groupId.isEmpty() || store.groups.get(s.groupId).members.contains(r.user.id)));
    if (!seen) throw new Fail(403, 40301, "not your task");
    return t;
  }

  private Todo todo(Req r) {
    Todo d = store.todos.get(r.need("todoId"));
    if (d == null || !d.userId.equals(r.user.id)) throw new Fail(400, 40000, "no such todo");
    return d;
  }

  /** executors (and the leader, if given) from the request; keeps the finished flags of those already there */
  private void setPeople(Req r, Task t) {
    Map<String, Boolean> before = new LinkedHashMap<>(t.executors);
    t.executors.clear();
    t.leaderId = r.p("directorId");
    List<String> ids = TimelineApi.ids(r.p("executorIds"));
    if (!t.leaderId.isEmpty() && !ids.contains(t.leaderId)) ids.add(0, t.leaderId);
    for (String id : ids) {
      store.user(id);
      t.executors.put(id, before.getOrDefault(id, false));
      addTodo(t, id);
    }
  }

  private void addTodo(Task t, String userId) {
    for (Todo d : store.todos.values()) if (d.taskId.equals(t.id) && d.userId.equals(userId)) return;
    Todo d = new Todo();
    d.id = store.nextId();
    d.taskId = t.id;
    d.userId = userId;
    store.todos.put(d.id, d);
  }

  /** a task with its discussion status (private tasks: reachable by id only; public: in the group or the network) */
  private Object createTask(Req r) {
    Task t = new Task();
    t.id = store.nextId();
    t.content = r.need("content");
    t.creatorId = r.user.id;
    t.needFinishDate = r.p("needFinishDate");
    t.visibility = r.p("visibility");
    t.created = System.currentTimeMillis();
    Status source = store.statuses.get(r.p("sourceId"));
    if (source != null) {
      t.origContent = source.text;
      t.origUserName = store.users.get(source.userId).name;
    }
    Status s = new Status();
    s.id = store.nextId();
    s.userId = r.user.id;
    s.network = r.network;
    s.text = t.content;
    s.created = s.updated = Store.nowSec();
    s.fileIds = TimelineApi.ids(r.p("fileIds"));
    s.listed = !"private".equals(t.visibility);
    if (s.listed && store.groups.containsKey(r.p("groupId"))) s.groupId = r.p("groupId");
    s.msgExtra = Store.obj("type", "TaskNew", "title", t.content, "refId", t.id, "properties", Store.obj());
    store.statuses.put(s.id, s);
    t.statusId = s.id;
    t.groupId = s.groupId;
    setPeople(r, t);
    addTodo(t, r.user.id);
    store.tasks.put(t.id, t);
    return store.taskJson(t);
  }

  private Object updateTask(Req r) {
    Task t = task(r, r.need("id"));
    if (!t.creatorId.equals(r.user.id) && !t.leaderId.equals(r.user.id)) throw new Fail(403, 40301, "only the creator or leader");
    if (!r.p("content").isEmpty()) t.content = r.p("content");
    if (!r.p("needFinishDate").isEmpty()) t.needFinishDate = r.p("needFinishDate");
    if (!r.p("executorIds").isEmpty()) setPeople(r, t);
    return store.taskJson(t);
  }

  private Object deleteTask(Req r) {
    Task t = task(r, todo(r).taskId);
    if (!t.creatorId.equals(r.user.id)) throw new Fail(403, 40301, "only the creator deletes a task");
    store.tasks.remove(t.id);
    store.todos.values().removeIf(d -> d.taskId.equals(t.id));
    store.statuses.remove(t.statusId);
    return Store.obj("success", true);
  }

  /** the caller's part is done (or not); the task is finished when every executor is */
  private Object finish(Req r, boolean done) {
    Task t = task(r, r.need("id"));
    if (!t.executors.containsKey(r.user.id)) throw new Fail(403, 40301, "not an executor of this task");
    setFinished(t, r.user.id, done);
    return Store.obj("success", true);
  }

  /** the executor's part is done (or not): his todo moves to the done (or undo) list */
  private void setFinished(Task t, String userId, boolean done) {
    t.executors.put(userId, done);
    t.status = t.executors.containsValue(false) ? 30 : 50;
    for (Todo d : store.todos.values()) if (d.taskId.equals(t.id) && d.userId.equals(userId)) d.state = done ? "done" : "undo";
  }

  /** the caller's todos of one list, newest first: undo, done, ignore (tasks given to him) or create (tasks he created) */
  private Object todoList(Req r) {
    String type = r.need("type");
    List<JsonElement> out = new ArrayList<>();
    for (Todo d : store.todos.values()) {
      Task t = store.tasks.get(d.taskId);
      if (!d.userId.equals(r.user.id)) continue;
      if ("create".equals(type) ? t.creatorId.equals(d.userId) : t.executors.containsKey(d.userId) && type.equals(d.state)) {
        out.add(0, todoJson(d, t));
      }
    }
    return Store.arr(out);
  }

  /** a todo as the task list shows it, with the buttons it can still be answered with */
  private JsonObject todoJson(Todo d, Task t) {
    Store.User from = store.users.get(t.creatorId);
    JsonArray actions = new JsonArray();
    if (!"done".equals(d.state)) actions.add(Store.obj("actId", "done", "title", "Done"));
    if ("undo".equals(d.state)) actions.add(Store.obj("actId", "ignore", "title", "Ignore"));
    return Store.obj("todoId", d.id, "title", t.needFinishDate.isEmpty() ? "Task" : "Task, due " + t.needFinishDate,
        "contentHead", from.name, "content", t.content, "fromType", "task", "fromId", t.id, "fromUser", store.userJson(from),
        "actions", actions, "updateDate", t.created, "taskStatus", String.valueOf(t.status),
        "taskCommentCount", store.commentCount(t.statusId));
  }

  // ---- check-in ----

  private List<CheckPoint> checkPoints(Req r) {
    List<CheckPoint> out = new ArrayList<>();
    for (CheckPoint c : store.checkPoints.values()) if (c.network.equals(r.network)) out.add(c);
    return out;
  }

  private Sign mySign(Req r) {
    Sign s = store.signs.get(r.need("id"));
    if (s == null || !s.userId.equals(r.user.id)) throw new Fail(400, 40000, "no such sign");
    return s;
  }

  /** records (or updates) a sign with the posted fields and finds the check point it was made at */
  private Sign sign(Req r, Sign s) {
    if (s.id == null) {
      s.id = store.nextId();
      s.userId = r.user.id;
      s.network = r.network;
      s.time = r.p("clockInTime").isEmpty() ? System.currentTimeMillis() : (long) r.d("clockInTime", 0);
      store.signs.put(s.id, s);
    }
    if (!r.p("latitude").isEmpty()) {
      s.lat = r.d("latitude", -1);
      s.lon = r.d("longitude", -1);
    }
    if (r.params.containsKey("featurename")) s.featurename = r.p("featurename");
    if (r.params.containsKey("featurenamedetail")) s.featurenamedetail = r.p("featurenamedetail");
    if (r.params.containsKey("remark")) s.remark = r.p("remark");
    if (r.params.containsKey("photoIds")) s.photoIds = r.p("photoIds");
    if (r.params.containsKey("clockInType")) s.clockInType = r.p("clockInType");
    if (r.params.containsKey("ssid")) s.ssid = r.p("ssid");
    if (r.params.containsKey("bssid")) s.bssid = r.p("bssid");
    List<CheckPoint> points = checkPoints(r);
    s.attendSetId = "";
    s.status = points.isEmpty() ? 2 : 0;
    for (CheckPoint c : points) {
      boolean wifi = false;
      for (JsonElement w : c.wifis) wifi |= !s.bssid.isEmpty() && s.bssid.equalsIgnoreCase(w.getAsJsonObject().get("bssid").getAsString());
      if (wifi || (s.lat != -1 && metres(s.lat, s.lon, c.lat, c.lng) <= c.offset)) {
        s.status = 1;
        s.attendSetId = c.id;
        if (s.featurename.isEmpty()) s.featurename = c.positionName;
        break;
      }
    }
    if (s.status == 0 && "auto".equals(s.clockInType) && !s.ssid.isEmpty()) s.status = 3;
    return s;
  }

  static double metres(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
    double a = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  /** the caller's signs of today, newest first */
  private Object todaysSigns(Req r) {
    Calendar day = Calendar.getInstance();
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    List<Sign> list = new ArrayList<>();
    for (Sign s : store.signs.values()) if (s.userId.equals(r.user.id) && s.time >= day.getTimeInMillis()) list.add(s);
    list.sort((a, b) -> Long.compare(b.time, a.time));
    JsonArray out = new JsonArray();
    for (Sign s : list) out.add(Store.signJson(s));
    return Store.obj("success", true, "data", Store.obj("time", System.currentTimeMillis(), "signs", out));
  }

  /** administrators of the network set its check points: new when id is empty */
  private Object saveCheckPoint(Req r) {
    Network n = store.networks.get(r.network);
    if (n == null || !n.admins.contains(r.user.id)) return Store.obj("success", false, "error", "only administrators set check points");
    CheckPoint c = store.checkPoints.get(r.p("id"));
    if (c == null) {
      c = new CheckPoint();
      c.id = store.nextId();
      c.network = r.network;
      store.checkPoints.put(c.id, c);
    }
    c.positionName = r.p("positionName");
    c.address = r.p("address");
    c.lat = r.d("lat", 0);
    c.lng = r.d("lng", 0);
    c.offset = r.i("offset", 200);
    c.wifis = r.p("wifis").isEmpty() ? new JsonArray() : JsonParser.parseString(r.p("wifis")).getAsJsonArray();
    return Store.obj("success", true, "data", Store.checkPointJson(c));
  }

  /** 0: no check point, 1: check points without Wi-Fi, 2: a check point has Wi-Fi */
  private int wifiStatus(Req r) {
    List<CheckPoint> points = checkPoints(r);
    if (points.isEmpty()) return 0;
    for (CheckPoint c : points) if (c.wifis.size() > 0) return 2;
    return 1;
  }
}
