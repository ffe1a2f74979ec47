// Stand-in for the messaging server (HttpRemoter): chat groups, messages, sending (text and files), reading, deleting, group settings, voice meetings, message search, the todo account's todos; state in memory (State).
package standin.messaging;

import static standin.messaging.State.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import standin.messaging.MessagingServer.Call;
import standin.messaging.MessagingServer.Fail;
import standin.messaging.MessagingServer.Raw;
import standin.messaging.State.Group;
import standin.messaging.State.Msg;
import standin.messaging.State.Person;
import standin.messaging.State.PubAccount;

class Chat {
  static final String TODO_ACCOUNT = "XT-10001";
  private final MessagingServer s;
  private final State st;

  Chat(MessagingServer s) {
    this.s = s;
    this.st = s.state;
  }

  void register() {
    // lists and messages
    s.emp("ecLite/convers/groupList.action", this::groupList);
    s.emp("ecLite/convers/public/groupList.action", this::publicGroupList);
    s.emp("ecLite/convers/groupInfo.action", c -> st.groupJson(group(c, c.p("groupId")), s.me(c)));
    s.emp("ecLite/convers/recordTimeline.action", this::timeline);
    s.emp("ecLite/convers/public/recordTimeline.action", this::timeline);
    s.emp("ecLite/convers/enterpriseUnCount.action", this::unCount);
    s.emp("ecLite/convers/messageReadList.action", this::readList);
    s.emp("ecLite/convers/search.action", this::search);
    // sending
    s.emp("ecLite/convers/send.action", this::send);
    s.emp("ecLite/convers/public/send.action", this::send);
    s.emp("ecLite/convers/sendFile.action", this::send);
    s.emp("ecLite/convers/public/sendFile.action", this::send);
    s.emp("ecLite/convers/forwardingMsg.action", this::send);
    s.emp("ecLite/convers/getFile.action", this::file);
    s.emp("ecLite/convers/public/getFile.action", this::file);
    s.emp("ecLite/convers/getImage.action", this::file);
    s.emp("ecLite/convers/public/getImage.action", this::file);
    // reading and deleting
    s.emp("ecLite/convers/markAllAsRead.action", this::markAllAsRead);
    s.emp("ecLite/convers/delMessage.action", this::delMessage);
    s.emp("ecLite/convers/delGroupRecord.action", c -> {
      group(c, c.p("groupId")).clearedAt.put(s.me(c).id, System.currentTimeMillis());
      return null;
    });
    // groups and their settings
    s.emp("ecLite/convers/createGroup.action", this::createGroup);
    s.emp("ecLite/convers/addGroupUser.action", this::addUsers);
    s.emp("ecLite/convers/delGroupUser.action", this::delUsers);
    s.emp("ecLite/convers/updateGroupName.action", this::rename);
    s.emp("ecLite/convers/togglePush.action", c -> toggle(c, 2));
    s.emp("ecLite/convers/toggleCollect.action", c -> toggle(c, 8));
    s.emp("ecLite/convers/transferManager.action", this::transferManager);
    s.emp("ecLite/convers/mcall.action", this::mcall);
  }

  // ---------- helpers ----------

  /** A group the caller may see. */
  private Group group(Call c, String id) {
    Group g = st.groups.get(id);
    if (g == null || !st.canSee(g, s.me(c))) throw new Fail(1, "The conversation does not exist");
    return g;
  }

  /** A group the caller may write to or change. */
  private Group memberGroup(Call c, String id) {
    Group g = group(c, id);
    if (!g.members.contains(s.me(c).id) && !st.managesPub(g, s.me(c))) throw new Fail(1, "You are not in this group");
    return g;
  }

  private Group newGroup(String eid, int type, List<String> members) {
    Group g = new Group();
    g.id = st.nextId("g");
    g.eid = eid;
    g.type = type;
    g.members.addAll(members);
    st.groups.put(g.id, g);
    return g;
  }

  /** The two-person conversation of a and b, made on first use. */
  private Group single(Person a, Person b) {
    if (a.id.equals(b.id)) throw new Fail(1, "You cannot write to yourself");
    for (Group g : st.groups.values()) {
      if (g.type == 1 && g.members.contains(a.id) && g.members.contains(b.id)) return g;
    }
    return newGroup(a.eid, 1, List.of(a.id, b.id));
  }

  /** The conversation of a person with a public account, made on first use. */
  private Group pubGroup(PubAccount a, Person p) {
    for (Group g : st.groups.values()) {
      if (a.id.equals(g.pubId) && g.members.contains(p.id)) return g;
    }
    Group g = newGroup(a.eid, 3, List.of(p.id));
    g.pubId = a.id;
    return g;
  }

  private Msg post(Group g, String fromId, String nickname, int type, String content) {
    Msg m = new Msg();
    m.id = st.nextId("m");
    m.groupId = g.id;
    m.fromId = fromId;
    m.nickname = nickname;
    m.msgType = type;
    m.content = content;
    g.msgs.add(m);
    g.updateTime = m.sendTime;
    st.msgs.put(m.id, m);
    return m;
  }

  private void systemMsg(Group g, String text) {
    post(g, "", "", 0, text);
  }

  private String names(List<String> ids) {
    List<String> names = new ArrayList<>();
    for (String id : ids) if (st.persons.containsKey(id)) names.add(st.persons.get(id).name);
    return String.join(", ", names);
  }

  // ---------- lists and messages ----------

  private Object groupList(Call c) {
    Person me = s.me(c);
    long since = State.parseTime(c.p("lastUpdateTime"));
    List<Object> list = new ArrayList<>();
    int unreadTotal = 0;
    for (Group g : st.groups.values()) {
      if (!g.members.contains(me.id) && !g.formerMembers.contains(me.id)) continue;
      unreadTotal += st.unread(g, me);
      if (g.updateTime >= since) list.add(st.groupJson(g, me));
    }
    // a public account I manage shows as one entry (type 5) over the conversations of its subscribers
    for (PubAccount a : st.pubAccounts.values()) {
      if (!a.managers.contains(me.id)) continue;
      Group newest = null;
      int unread = 0;
      for (Group g : st.groups.values()) {
        if (!a.id.equals(g.pubId)) continue;
        unread += st.unread(g, me);
        if (newest == null || g.updateTime > newest.updateTime) newest = g;
      }
      unreadTotal += unread;
      if (newest == null || newest.updateTime < since) continue;
      Map<String, Object> o = st.groupJson(newest, me);
      o.put("groupId", "pub-" + a.id);
      o.put("groupName", a.name);
      o.put("groupType", 5);
      o.put("unreadCount", unread);
      o.put("participant", List.of(st.pubJson(a, me)));
      list.add(o);
    }
    return obj("count", list.size(), "updateTime", State.time(System.currentTimeMillis()), "more", false,
        "unreadTotal", unreadTotal, "list", list);
  }

  private Object publicGroupList(Call c) {
    Person me = s.me(c);
    PubAccount a = st.pubAccounts.get(c.p("publicId"));
    if (a == null || !a.managers.contains(me.id)) throw new Fail(1, "You do not manage this public account");
    long since = State.parseTime(c.p("lastUpdateTime"));
    List<Object> list = new ArrayList<>();
    int unreadTotal = 0;
    for (Group g : st.groups.values()) {
      if (!a.id.equals(g.pubId)) continue;
      unreadTotal += st.unread(g, me);
      if (g.updateTime < since) continue;
      Map<String, Object> o = st.groupJson(g, me);
      o.put("manager", 0); // the account's own conversations, opened as chats
      list.add(o);
    }
    return obj("unreadTotal", unreadTotal, "count", list.size(), "updateTime", State.time(System.currentTimeMillis()),
        "list", list);
  }

  private Object timeline(Call c) {
    Person me = s.me(c);
    Group g = null;
    if (!c.p("groupId").isEmpty()) {
      g = group(c, c.p("groupId"));
    } else if (!c.p("userId").isEmpty()) {
      for (Group each : st.groups.values()) {
        if (each.type == 1 && each.members.contains(me.id) && each.members.contains(c.p("userId"))) g = each;
      }
    }
    long since = State.parseTime(c.p("lastUpdateTime"));
    List<Object> list = new ArrayList<>();
    if (g != null) {
      for (Msg m : st.visibleMsgs(g, me)) if (m.sendTime >= since || m.readChangeTime >= since) list.add(st.msgJson(m, me));
    }
    return obj("groupId", g == null ? c.p("groupId") : g.id, "updateTime", State.time(System.currentTimeMillis()),
        "list", list);
  }

  /** For each of the caller's persons: groups changed since updateTime, unread messages, address book time. */
  private Object unCount(Call c) {
    State.Session session = s.session(c);
    long since = State.parseTime(c.p("updateTime"));
    List<Object> out = new ArrayList<>();
    for (String id : Json.strings(c.p("userId"))) {
      Person p = st.persons.get(id);
      if (p == null || !session.openId.equals(p.openId)) continue;
      boolean changed = false;
      int unread = 0;
      for (Group g : st.groups.values()) {
        if (!st.canSee(g, p)) continue;
        changed |= g.updateTime >= since;
        unread += st.unread(g, p);
      }
      out.add(obj("userId", p.id, "flag", changed, "unreadCount", unread,
          "addressBookLastUpdateTime", State.time(st.companies.get(p.eid).addressBookTime)));
    }
    return out;
  }

  /** Who has not yet read my messages in groups of several persons, for the messages whose reading changed. */
  private Object readList(Call c) {
    Person me = s.me(c);
    long since = State.parseTime(c.p("lastUpdateTime"));
    List<Object> list = new ArrayList<>();
    for (Group g : st.groups.values()) {
      if (g.type != 2 || !g.members.contains(me.id)) continue;
      for (Msg m : g.msgs) {
        if (!m.fromId.equals(me.id) || m.readChangeTime < since) continue;
        List<String> unread = new ArrayList<>();
        for (String id : g.members) if (!id.equals(me.id) && !m.readBy.contains(id)) unread.add(id);
        list.add(obj("msgId", m.id, "groupId", g.id, "unreadCount", unread.size(), "unreadUserIds", unread));
      }
    }
    return obj("updateTime", State.time(System.currentTimeMillis()), "list", list);
  }

  /** type 4 = chat messages, 5 = files, 6 = public-account messages; page from 1. */
  private Object search(Call c) {
    Person me = s.me(c);
    String word = c.p("word").toLowerCase(Locale.ROOT);
    int type = Integer.parseInt(c.p("type").isEmpty() ? "4" : c.p("type"));
    int page = Math.max(1, c.p("page").isEmpty() ? 1 : Integer.parseInt(c.p("page")));
    int count = c.p("count").isEmpty() ? 20 : Integer.parseInt(c.p("count"));
    List<Msg> found = new ArrayList<>();
    for (Group g : st.groups.values()) {
      if (!st.canSee(g, me) || (type == 6) != (g.pubId != null)) continue;
      for (Msg m : st.visibleMsgs(g, me)) {
        boolean isFile = m.msgType == 8 || m.msgType == 10;
        String text = isFile && m.param != null ? m.param : m.content;
        if ((type == 5) == isFile && text.toLowerCase(Locale.ROOT).contains(word)) found.add(m);
      }
    }
    Collections.reverse(found);
    List<Object> list = new ArrayList<>();
    for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) list.add(st.msgJson(found.get(i), me));
    return obj("hasMore", found.size() > page * count, "list", list);
  }

  // ---------- sending ----------

  /** send / sendFile / forwardingMsg, to a group, to a person (groupId blank) or to / as a public account. */
  private Object send(Call c) {
    Person me = s.me(c);
    Group g;
    String fromId = me.id;
    String nickname = me.name;
    PubAccount pub = c.p("publicId").isEmpty() ? null : st.pubAccounts.get(c.p("publicId"));
    if (!c.p("publicId").isEmpty() && pub == null) throw new Fail(1, "The public account does not exist");
    if (pub != null && pub.managers.contains(me.id) && !c.p("groupId").isEmpty()) {
      g = group(c, c.p("groupId")); // a manager answers as the account
      fromId = pub.id;
      nickname = pub.name;
    } else if (pub != null) {
      g = pubGroup(pub, me);
    } else if (!c.p("groupId").isEmpty()) {
      g = memberGroup(c, c.p("groupId"));
    } else {
      Person to = st.persons.get(c.p("toUserId"));
      if (to == null || to.deleted) throw new Fail(1, "The person does not exist");
      g = single(me, to);
    }
    if (!g.members.contains(me.id) && !fromId.equals(g.pubId)) throw new Fail(1, "You are not in this group");
    for (Msg old : g.msgs) { // a message sent again (same client id) is stored once
      if (!c.p("clientMsgId").isEmpty() && c.p("clientMsgId").equals(old.clientMsgId) && old.fromId.equals(fromId)) {
        return obj("groupId", g.id, "msgId", old.id, "sendTime", State.time(old.sendTime), "fileId", old.fileId);
      }
    }
    Msg m = post(g, fromId, nickname, Integer.parseInt(c.p("msgType").isEmpty() ? "2" : c.p("msgType")), c.p("content"));
    m.msgLen = c.p("msgLen").isEmpty() ? m.content.length() : Integer.parseInt(c.p("msgLen"));
    m.clientMsgId = c.p("clientMsgId");
    m.param = c.p("param").isEmpty() ? null : c.p("param");
    if (c.params.containsKey("isOriginalPic")) m.isOriginalPic = c.p("isOriginalPic");
    Msg source = st.msgs.get(c.p("mgsIds"));
    byte[] file = c.files.get("upload");
    if (file == null && source != null && st.canSee(st.groups.get(source.groupId), me)) {
      file = source.file;
      if (m.param == null) m.param = source.param;
    }
    if (file != null) {
      m.file = file;
      m.fileId = st.nextId("f");
      Object param = Json.parse(m.param == null ? "{}" : m.param);
      if (param instanceof JsonElement && ((JsonElement) param).isJsonObject()) {
        JsonObject o = ((JsonElement) param).getAsJsonObject();
        o.addProperty("file_id", m.fileId);
        o.addProperty("fileId", m.fileId);
        if (!o.has("size")) o.addProperty("size", file.length);
        m.param = o.toString();
      }
    }
    if (!c.p("notifyTo").isEmpty()) {
      Object param = Json.parse(m.param == null ? "{}" : m.param);
      if (param instanceof JsonElement && ((JsonElement) param).isJsonObject()) {
        JsonObject o = ((JsonElement) param).getAsJsonObject();
        o.addProperty("notifyTo", c.p("notifyTo"));
        o.addProperty("notifyType", c.p("notifyType").isEmpty() ? 0 : Integer.parseInt(c.p("notifyType")));
        m.param = o.toString();
      }
    }
    return obj("groupId", g.id, "msgId", m.id, "sendTime", State.time(m.sendTime), "fileId", m.fileId);
  }

  /** The bytes of a voice, image or file message, as they were uploaded. */
  private Object file(Call c) {
    Person me = s.me(c);
    Msg m = st.msgs.get(c.p("msgId"));
    if (m == null || m.file == null || !st.canSee(st.groups.get(m.groupId), me)) throw new Fail(1, "The file does not exist");
    return new Raw(m.file, "application/octet-stream");
  }

  // ---------- reading and deleting ----------

  private Object markAllAsRead(Call c) {
    Person me = s.me(c);
    Group g = group(c, c.p("groupId"));
    long now = System.currentTimeMillis();
    for (Msg m : g.msgs) {
      if (m.readBy.add(me.id)) m.readChangeTime = now;
    }
    return null;
  }

  private Object delMessage(Call c) {
    Person me = s.me(c);
    Msg m = st.msgs.get(c.p("msgId"));
    Group g = m == null ? null : st.groups.get(m.groupId);
    if (g == null || !st.canSee(g, me)) throw new Fail(1, "The message does not exist");
    m.deletedFor.add(me.id);
    return null;
  }

  /** A todo of the person: a message (type 6, one text item) of the todo account, made on first use. */
  Msg todo(Person p, String title, String text) {
    PubAccount a = st.pubAccounts.get(TODO_ACCOUNT);
    if (a == null) {
      a = new PubAccount();
      a.id = TODO_ACCOUNT;
      a.eid = p.eid;
      a.name = "To-do";
      a.canUnsubscribe = false;
      st.pubAccounts.put(a.id, a);
    }
    Msg m = post(pubGroup(a, p), a.id, a.name, 6, title);
    m.param = Json.write(obj("model", "1", "todoNotify", true,
        "list", List.of(obj("title", title, "text", text, "date", State.time(m.sendTime)))));
    m.todoStatus = "undo";
    return m;
  }

  // ---------- groups and their settings ----------

  private Object createGroup(Call c) {
    Person me = s.me(c);
    List<String> ids = new ArrayList<>();
    ids.add(me.id);
    for (String id : Json.strings(c.p("userIds"))) {
      Person p = st.persons.get(id);
      if (p == null || p.deleted || !p.eid.equals(me.eid)) throw new Fail(1, "A person does not exist");
      if (!ids.contains(id)) ids.add(id);
    }
    if (ids.size() < 2) throw new Fail(1, "Choose at least one colleague");
    Group g = ids.size() == 2 ? single(me, st.persons.get(ids.get(1))) : newGroup(me.eid, 2, ids);
    if (g.type == 2) {
      g.managers.add(me.id);
      g.name = names(ids);
      systemMsg(g, me.name + " created the group with " + names(ids.subList(1, ids.size())));
    }
    return st.groupJson(g, me);
  }

  private Object addUsers(Call c) {
    Person me = s.me(c);
    Group g = memberGroup(c, c.p("groupId"));
    if (g.type != 2) throw new Fail(1, "Persons can only be added to a group");
    List<String> added = new ArrayList<>();
    for (String id : Json.strings(c.p("userIds"))) {
      Person p = st.persons.get(id);
      if (p == null || p.deleted) throw new Fail(1, "A person does not exist");
      if (!g.members.contains(id)) {
        g.members.add(id);
        g.formerMembers.remove(id);
        g.clearedAt.put(id, System.currentTimeMillis()); // new members do not see the older history
        added.add(id);
      }
    }
    if (!added.isEmpty()) systemMsg(g, me.name + " added " + names(added));
    return null;
  }

  private Object delUsers(Call c) {
    Person me = s.me(c);
    Group g = memberGroup(c, c.p("groupId"));
    List<String> ids = Json.strings(c.p("userIds"));
    boolean quitting = ids.size() == 1 && ids.get(0).equals(me.id);
    if (!quitting && !g.managers.contains(me.id)) throw new Fail(1, "Only the group manager can remove members");
    for (String id : ids) {
      if (g.members.remove(id)) g.formerMembers.add(id);
      g.managers.remove(id);
    }
    if (g.managers.isEmpty() && !g.members.isEmpty()) g.managers.add(g.members.get(0));
    systemMsg(g, quitting ? me.name + " left the group" : me.name + " removed " + names(ids));
    return null;
  }

  private Object rename(Call c) {
    Person me = s.me(c);
    Group g = memberGroup(c, c.p("groupId"));
    if (c.p("groupName").trim().isEmpty()) throw new Fail(1, "The name is empty");
    g.name = c.p("groupName").trim();
    systemMsg(g, me.name + " renamed the group to " + g.name);
    return null;
  }

  /** Sets or clears one bit of the caller's status of the group (2 = push on, 8 = saved to contacts). */
  private Object toggle(Call c, int bit) {
    Person me = s.me(c);
    Group g = group(c, c.p("groupId"));
    int status = g.status.getOrDefault(me.id, 3);
    g.status.put(me.id, "1".equals(c.p("status")) ? status | bit : status & ~bit);
    g.updateTime = System.currentTimeMillis();
    return null;
  }

  private Object transferManager(Call c) {
    Person me = s.me(c);
    Group g = memberGroup(c, c.p("groupId"));
    if (!g.managers.contains(me.id)) throw new Fail(1, "Only the group manager can hand the group over");
    List<String> ids = Json.strings(c.p("managerIds"));
    for (String id : ids) if (!g.members.contains(id)) throw new Fail(1, "The new manager is not in the group");
    g.managers.clear();
    g.managers.addAll(ids);
    g.updateTime = System.currentTimeMillis();
    return obj("managerIds", new ArrayList<>(g.managers));
  }

  /** Voice meeting started (status 1) or ended (0) in a group; the caller organises it. */
  private Object mcall(Call c) {
    Person me = s.me(c);
    Group g = memberGroup(c, c.p("groupId"));
    boolean running = "1".equals(c.p("status"));
    if (running && g.mcallStatus == 0) {
      g.mcallCreator = me.id;
      g.mcallStartTime = System.currentTimeMillis();
      g.channelId = c.p("channelId");
    }
    if (running && me.id.equals(g.mcallCreator)) g.micDisable = "1".equals(c.p("micDisable")) ? 1 : 0; // organiser only
    if (!running) g.micDisable = 0;
    g.mcallStatus = running ? 1 : 0;
    g.updateTime = System.currentTimeMillis();
    return null;
  }
}
