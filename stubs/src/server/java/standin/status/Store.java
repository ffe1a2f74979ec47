// Stand-in for the status server (GJHttpEngine): the in-memory state (users, tokens, networks, statuses, comments, files, groups, topics, votes, inbox, direct messages, tasks, check-ins, invites, release) and its JSON forms.
package standin.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Everything the server knows. All access happens under the server's lock (one request at a time). */
class Store {

  // ---- records ----

  static class User {
    String id, login, password, name, email = "", image = "", personId = "", openId = ""; // person / open id: messaging-server account
    final Set<String> networks = new LinkedHashSet<>(); // first = default network
    final Set<String> following = new LinkedHashSet<>();
    final Set<String> favorites = new LinkedHashSet<>(); // status ids
    final Map<String, String> devices = new LinkedHashMap<>(); // push: device id -> device token
    final Set<String> attendanceGroups = new LinkedHashSet<>(); // groups that see my check-ins
    JsonObject remind = new JsonObject(); // check-in reminder settings
    String signDevice; // device bound for check-in
  }

  static class Network {
    String id, name, eid, type; // type COMPANY or TEAM
    final Set<String> admins = new LinkedHashSet<>();
  }

  static class Status {
    String id, userId, network, text, groupId = "", address = "", retweetId;
    long created, updated;
    double lat = -1, lon = -1;
    List<String> fileIds = new ArrayList<>();
    JsonObject msgExtra; // {type, title, refId} for shared votes, tasks
    boolean listed = true; // false: reachable by id only (private task discussions)
    final Map<String, Long> likers = new LinkedHashMap<>();
  }

  static class Comment {
    String id, statusId, userId, text, replyToId;
    long created;
    List<String> fileIds = new ArrayList<>();
  }

  static class FileRec {
    String id, name, type, uploaderId, network;
    byte[] data;
    long time;
    final Set<String> stowedBy = new LinkedHashSet<>();
    final Map<String, Long> downloads = new LinkedHashMap<>(); // user id -> time
    final Set<String> threads = new LinkedHashSet<>(); // chat groups it was forwarded to
  }

  static class Group {
    String id, name, description = "", network;
    final Set<String> members = new LinkedHashSet<>();
  }

  static class Topic {
    String id, name;
    long lastUsed;
    final Set<String> followers = new LinkedHashSet<>();
  }

  static class Vote {
    String id, content, creatorId;
    long deadline;
    int min = 1, max = 1;
    boolean canRevote, deleted;
    final Map<String, String> options = new LinkedHashMap<>(); // option id -> text
    final Map<String, List<String>> picks = new LinkedHashMap<>(); // user id -> option ids
  }

  /** one line of a user's inbox: comments on / mentions in one status */
  static class InboxItem {
    String id, ownerId, statusId, type, senderId, feedText;
    long updateTime;
    int unread;
  }

  static class Thread {
    String id, subject, creatorId;
    long updated;
    final Set<String> participants = new LinkedHashSet<>();
    final List<Dm> messages = new ArrayList<>();
    final Map<String, Integer> unread = new LinkedHashMap<>();
  }

  static class Dm {
    String id, threadId, senderId, text, address = "";
    long created;
    double lat = -1, lon = -1;
    List<String> fileIds = new ArrayList<>();
  }

  static class Task {
    String id, content, creatorId, leaderId = "", needFinishDate, statusId, visibility, groupId, origContent = "", origUserName = "";
    long created;
    int status = 30; // 30 open, 50 finished
    final Map<String, Boolean> executors = new LinkedHashMap<>(); // user id -> finished
  }

  static class Todo {
    String id, taskId, userId, state = "undo", actId = "";
  }

  static class Sign {
    String id, userId, network, featurename = "", featurenamedetail = "", attendSetId = "", photoIds = "", remark = "",
        clockInType = "", mbShare, content, ssid = "", bssid = "";
    long time;
    double lat = -1, lon = -1;
    int status;
  }

  static class CheckPoint {
    String id, network, positionName = "", address = "";
    double lat, lng;
    int offset = 200;
    JsonArray wifis = new JsonArray();
  }

  static class Invite {
    String token, inviterId, eid, phone, name, sourceType;
    boolean needsApproval;
    long created;
  }

  // ---- state ----

  final Map<String, User> users = new LinkedHashMap<>();
  final Map<String, String> tokens = new LinkedHashMap<>(); // access token -> user id
  final Map<String, String> secrets = new LinkedHashMap<>(); // access token -> token secret
  final Map<String, String> openTokens = new LinkedHashMap<>(); // messaging-server openToken -> user id (document lists)
  final Map<String, Network> networks = new LinkedHashMap<>();
  final Map<String, Status> statuses = new LinkedHashMap<>();
  final Map<String, Comment> comments = new LinkedHashMap<>();
  final Map<String, FileRec> files = new LinkedHashMap<>();
  final Map<String, Group> groups = new LinkedHashMap<>();
  final Map<String, Topic> topics = new LinkedHashMap<>(); // by name
  final Map<String, Vote> votes = new LinkedHashMap<>();
  final Map<String, InboxItem> inbox = new LinkedHashMap<>();
  final Map<String, Thread> threads = new LinkedHashMap<>();
  final Map<String, Task> tasks = new LinkedHashMap<>();
  final Map<String, Todo> todos = new LinkedHashMap<>();
  final Map<String, Sign> signs = new LinkedHashMap<>();
  final Map<String, CheckPoint> checkPoints = new LinkedHashMap<>();
  final Map<String, Invite> invites = new LinkedHashMap<>();
  final List<JsonObject> adminNotices = new ArrayList<>(); // "please set a check point" notices
  final Map<String, Integer> pubStats = new LinkedHashMap<>(); // public-account opens / message reads
  JsonObject release; // the current app release (version check)
  private long seq = 1000;

  String nextId() {
    return String.valueOf(++seq);
  }

  /** times of statuses are whole seconds, as their dates carry no milliseconds */
  static long nowSec() {
    return System.currentTimeMillis() / 1000 * 1000;
  }

  User user(String id) {
    User u = users.get(id);
    if (u == null) throw new Fail(400, 40008, "user does not exist: " + id);
    return u;
  }

  Status status(String id) {
    Status s = statuses.get(id);
    if (s == null) throw new Fail(400, 40001, "status does not exist: " + id);
    return s;
  }

  User byLogin(String login) {
    for (User u : users.values()) if (login != null && (login.equalsIgnoreCase(u.login) || login.equalsIgnoreCase(u.email))) return u;
    return null;
  }

  User byName(String name) {
    for (User u : users.values()) if (u.name.equals(name)) return u;
    return null;
  }

  Network network(User u) {
    return u.networks.isEmpty() ? null : networks.get(u.networks.iterator().next());
  }

  /** users mentioned as @name in a text */
  List<User> mentioned(String text) {
    List<User> found = new ArrayList<>();
    Matcher m = Pattern.compile("@([^\\s@:：,，]+)").matcher(text == null ? "" : text);
    while (m.find()) {
      User u = byName(m.group(1));
      if (u != null && !found.contains(u)) found.add(u);
    }
    return found;
  }

  /** topics named as #name# in a text (created on first use) */
  void touchTopics(String text, long time) {
    Matcher m = Pattern.compile("#([^#]+)#").matcher(text == null ? "" : text);
    while (m.find()) topic(m.group(1)).lastUsed = time;
  }

  Topic topic(String name) {
    return topics.computeIfAbsent(name, n -> {
      Topic t = new Topic();
      t.id = nextId();
      t.name = n;
      return t;
    });
  }

  int commentCount(String statusId) {
    int n = 0;
    for (Comment c : comments.values()) if (c.statusId.equals(statusId)) n++;
    return n;
  }

  int repostCount(String statusId) {
    int n = 0;
    for (Status s : statuses.values()) if (statusId.equals(s.retweetId)) n++;
    return n;
  }

  // ---- JSON forms (the fields the app reads) ----

  static final String DATE = "EEE MMM dd HH:mm:ss z yyyy";

  static String date(long ms) {
    return new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date(ms));
  }

  static String dateMs(long ms) {
    return new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS z yyyy", Locale.ENGLISH).format(new Date(ms));
  }

  /** {k1: v1, k2: v2, ...}; values are JSON elements, strings, numbers, booleans or null */
  static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
    return o;
  }

  static JsonElement el(Object v) {
    if (v == null) return JsonNull.INSTANCE;
    if (v instanceof JsonElement) return (JsonElement) v;
    if (v instanceof Number) return new JsonPrimitive((Number) v);
    if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
    return new JsonPrimitive(v.toString());
  }

  static JsonArray arr(List<? extends JsonElement> items) {
    JsonArray a = new JsonArray();
    for (JsonElement e : items) a.add(e);
    return a;
  }

  static String fileUrl(String base, FileRec f) {
    return base + "/" + f.network + "/filesvr/" + f.id;
  }

  JsonObject userJson(User u) {
    Network n = network(u);
    int statusCount = 0, followers = 0, topicCount = 0;
    for (Status s : statuses.values()) if (s.userId.equals(u.id) && s.listed) statusCount++;
    for (User o : users.values()) if (o.following.contains(u.id)) followers++;
    for (Topic t : topics.values()) if (t.followers.contains(u.id)) topicCount++;
    return obj("id", u.id, "screen_name", u.name, "profile_image_url", u.image, "email", u.email,
        "companyName", n == null ? "" : n.name,
        "domain", n == null ? "" : n.id, "partnerType", 0, "followers_count", followers, "friends_count", u.following.size(),
        "statuses_count", statusCount, "favourites_count", u.favorites.size(), "topic_count", topicCount,
        "publicUser", false, "teamUser", n != null && "TEAM".equals(n.type), "defaultNetworkType", n == null ? "" : n.type,
        "xtOpenId", u.openId);
  }

  /** pictures (images) and attachment (other files) of a list of file ids */
  void putFiles(JsonObject o, List<String> fileIds, String base) {
    JsonArray pictures = new JsonArray(), attachment = new JsonArray();
    for (String id : fileIds) {
      FileRec f = files.get(id);
      if (f == null) continue;
      String url = fileUrl(base, f);
      if (f.type.startsWith("image/")) {
        pictures.add(obj("original_pic", url, "thumbnail_pic", url, "bmiddle_pic", url, "fileId", f.id, "fileName", f.name,
            "contentType", f.type));
      } else {
        attachment.add(obj("fileId", f.id, "fileName", f.name, "fileSize", f.data.length, "fileTime", f.time, "url", url));
      }
    }
    o.add("pictures", pictures);
    o.add("attachment", attachment);
  }

  JsonObject statusJson(Status s, User viewer, String base) {
    JsonObject o = obj("id", s.id, "text", s.text, "created_at", date(s.created), "update_at", date(s.updated),
        "favorited", viewer != null && viewer.favorites.contains(s.id),
        "user", userJson(users.get(s.userId)), "group_id", s.groupId, "group_name",
        groups.containsKey(s.groupId) ? groups.get(s.groupId).name : "", "address", s.address,
        "reposts_count", repostCount(s.id), "comments_count", commentCount(s.id), "likes_count", s.likers.size());
    if (s.lat != -1) {
      o.addProperty("latitude", s.lat);
      o.addProperty("longitude", s.lon);
    }
    if (s.msgExtra != null) o.add("msgExtra", s.msgExtra);
    Status original = s.retweetId == null ? null : statuses.get(s.retweetId);
    if (original != null) o.add("retweeted_status", statusJson(original, viewer, base));
    putFiles(o, s.fileIds, base);
    return o;
  }

  JsonObject commentJson(Comment c, User viewer, String base) {
    Status s = statuses.get(c.statusId);
    Comment replied = c.replyToId == null ? null : comments.get(c.replyToId);
    User to = replied != null ? users.get(replied.userId) : s == null ? null : users.get(s.userId);
    JsonObject o = obj("id", c.id, "text", c.text, "created_at", date(c.created),
        "in_reply_to_status_id", c.statusId, "in_reply_to_user_id", to == null ? "" : to.id,
        "in_reply_to_screen_name", to == null ? "" : to.name, "in_reply_to_comment_text", replied == null ? "" : replied.text,
        "in_reply_to_status_text", s == null ? "" : s.text, "user", userJson(users.get(c.userId)));
    if (s != null) o.add("status", statusJson(s, viewer, base));
    putFiles(o, c.fileIds, base);
    return o;
  }

  static JsonObject groupJson(Group g) {
    return obj("id", g.id, "name", g.name, "description", g.description);
  }

  JsonObject voteJson(Vote v, User viewer) {
    JsonArray items = new JsonArray();
    for (Map.Entry<String, String> o : v.options.entrySet()) {
      int count = 0;
      for (List<String> p : v.picks.values()) if (p.contains(o.getKey())) count++;
      items.add(obj("id", o.getKey(), "content", o.getValue(), "count", count));
    }
    List<String> mine = viewer == null ? null : v.picks.get(viewer.id);
    return obj("id", v.id, "content", v.content, "status", v.deleted ? "0" : "1", "participantCount", v.picks.size(),
        "deadline", v.deadline, "maxVoteItemCount", v.max, "minVoteItemCount", v.min, "canRevote", v.canRevote,
        "end", System.currentTimeMillis() > v.deadline, "ownItemIdList", mine == null ? "" : String.join(",", mine),
        "userId", v.creatorId, "user", userJson(users.get(v.creatorId)), "voteItems", items);
  }

  JsonObject dmJson(Dm m, User viewer, String base) {
    Thread t = threads.get(m.threadId);
    User sender = users.get(m.senderId);
    User recipient = viewer != null && !viewer.id.equals(m.senderId) ? viewer : null; // a reader sees himself as recipient
    for (String p : t.participants) if (recipient == null && !p.equals(m.senderId)) recipient = users.get(p);
    if (recipient == null) recipient = sender;
    // the viewer's unread messages are the last ones of the thread
    int unreadCount = viewer == null ? 0 : t.unread.getOrDefault(viewer.id, 0);
    boolean unread = viewer != null && !viewer.id.equals(m.senderId) && t.messages.indexOf(m) >= t.messages.size() - unreadCount;
    JsonObject o = obj("id", m.id, "text", m.text, "sender_id", sender.id, "recipient_id", recipient.id,
        "created_at", date(m.created), "sender_screen_name", sender.name, "recipient_screen_name", recipient.name,
        "thread_id", t.id, "unread", unread, "system", false, "address", m.address, "participantCount", t.participants.size(),
        "sender", userJson(sender), "recipient", userJson(recipient));
    if (m.lat != -1) {
      o.addProperty("latitude", m.lat);
      o.addProperty("longitude", m.lon);
    }
    putFiles(o, m.fileIds, base);
    return o;
  }

  JsonObject threadJson(Thread t, User viewer, String base) {
    JsonArray people = new JsonArray(), photos = new JsonArray();
    for (String p : t.participants) {
      people.add(userJson(users.get(p)));
      photos.add(users.get(p).image);
    }
    JsonObject o = obj("id", t.id, "total", t.messages.size(), "subject", t.subject,
        "unread", t.unread.getOrDefault(viewer.id, 0), "participantCount", t.participants.size(),
        "isMyThread", viewer.id.equals(t.creatorId), "multi", t.participants.size() > 2, "update_at", dateMs(t.updated),
        "participants", people, "participants_photo", photos);
    if (!t.messages.isEmpty()) o.add("last", dmJson(t.messages.get(t.messages.size() - 1), viewer, base));
    return o;
  }

  JsonObject taskJson(Task t) {
    JsonArray executors = new JsonArray();
    for (Map.Entry<String, Boolean> e : t.executors.entrySet()) {
      executors.add(obj("user", userJson(users.get(e.getKey())), "isDirector", e.getKey().equals(t.leaderId),
          "isFinish", e.getValue()));
    }
    JsonObject o = obj("id", t.id, "content", t.content, "createDate", t.created, "createUser", userJson(users.get(t.creatorId)),
        "executors", executors, "needFinishDate", t.needFinishDate, "statusId", t.statusId, "origContent", t.origContent,
        "origUserName", t.origUserName);
    if (users.containsKey(t.leaderId)) o.add("leader", userJson(users.get(t.leaderId)));
    return o;
  }

  static JsonObject signJson(Sign s) {
    JsonObject o = obj("id", s.id, "clockInTime", s.time, "featurename", s.featurename, "featurenamedetail", s.featurenamedetail,
        "latitude", s.lat, "longitude", s.lon, "status", s.status, "attendSetId", s.attendSetId, "photoIds", s.photoIds,
        "remark", s.remark, "clockInType", s.clockInType, "extraRemark", "");
    if (s.mbShare != null) o.addProperty("mbShare", s.mbShare);
    if (s.content != null) o.addProperty("content", s.content);
    return o;
  }

  static JsonObject checkPointJson(CheckPoint c) {
    return obj("id", c.id, "lat", c.lat, "lng", c.lng, "positionName", c.positionName, "address", c.address,
        "offset", c.offset, "wifis", c.wifis);
  }
}
