// Stand-in for the status server (GJHttpEngine): statuses, timelines, comments, reposts, likes, favorites, topics, groups, votes and the inbox; state in Store.
package standin.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import standin.status.StatusServer.Req;
import standin.status.Store.Comment;
import standin.status.Store.Group;
import standin.status.Store.InboxItem;
import standin.status.Store.Status;
import standin.status.Store.Topic;
import standin.status.Store.User;
import standin.status.Store.Vote;

class TimelineApi {
  private final Store store;

  TimelineApi(StatusServer server) {
    this.store = server.store;
    // posting and reading statuses
    server.sns("POST", "/statuses/update.json", r -> store.statusJson(post(r, r.p("status"), null), r.user, r.base));
    server.sns("POST", "/attendance/share_sign.json", r -> store.statusJson(post(r, r.p("status"), null), r.user, r.base));
    server.sns("GET", "/statuses/friends_timeline.json",
        r -> timeline(r, s -> s.groupId.isEmpty() && (s.userId.equals(r.user.id) || r.user.following.contains(s.userId))));
    server.sns("GET", "/statuses/public_timeline.json", r -> timeline(r, s -> s.groupId.isEmpty()));
    server.sns("GET", "/statuses/notice_timeline.json", r -> timeline(r,
        s -> s.msgExtra != null && "bulletin".equals(s.msgExtra.get("type").getAsString())));
    server.sns("GET", "/statuses/hotcmt.json", this::hot);
    server.sns("GET", "/statuses/user_timeline.json", r -> timeline(r, s -> s.userId.equals(r.need("user_id"))));
    server.sns("GET", "/group/statuses/period_timeline.json", this::groupTimeline);
    server.sns("GET", "/trends/statuses.json", this::topicTimeline);
    server.sns("GET", "/statuses/show/{id}.json", this::show);
    server.sns("POST", "/statuses/destroy/{id}.json", this::destroy);
    server.sns("GET", "/statuses/counts.json", this::counts);
    // reposts and comments
    server.sns("POST", "/statuses/repost.json", this::repost);
    server.sns("GET", "/statuses/forwards/{id}.json", r -> timeline(r, s -> r.var(0).equals(s.retweetId)));
    server.sns("POST", "/statuses/comment.json", r -> store.commentJson(comment(r, visible(r, r.need("id")), r.p("comment"),
        r.p("cid"), r.p("fileids")), r.user, r.base));
    server.sns("GET", "/statuses/comments.json", this::comments);
    server.sns("POST", "/statuses/comments/destory/{id}.json", this::destroyComment);
    // likes and favorites
    server.sns("POST", "/like/create.json", r -> like(r, r.need("id"), true));
    server.sns("POST", "/like/destory/{id}.json", r -> like(r, r.var(0), false));
    server.sns("GET", "/like/likers.json", this::likers);
    server.sns("POST", "/favorites/create.json", r -> favorite(r, r.need("id"), true));
    server.sns("POST", "/favorites/destroy/{id}.json", r -> favorite(r, r.var(0), false));
    // topics
    server.sns("GET", "/trends.json", r -> topics(r, t -> t.followers.contains(r.need("user_id")), false));
    server.sns("GET", "/trends/recently.json", r -> topics(r, t -> t.lastUsed > 0, true));
    server.sns("GET", "/trends/search.json", r -> topics(r, t -> t.name.contains(r.need("q")), true));
    server.sns("POST", "/trends/follow.json", r -> {
      Topic t = store.topic(r.need("trend_name"));
      t.followers.add(r.user.id);
      return Store.obj("result", true, "topicid", t.id);
    });
    server.sns("POST", "/trends/destroy.json", r -> {
      for (Topic t : store.topics.values()) if (t.id.equals(r.need("trend_id"))) return Store.obj("result", t.followers.remove(r.user.id));
      return Store.obj("result", false);
    });
    // groups
    server.sns("GET", "/group/joined.json", r -> {
      List<JsonElement> out = new ArrayList<>();
      for (Group g : store.groups.values()) if (g.members.contains(r.user.id)) out.add(Store.groupJson(g));
      return Store.arr(StatusServer.pageNumber(out, r.i("page", 1), r.i("count", 20)));
    });
    server.sns("GET", "/group/members.json", r -> {
      List<JsonElement> out = new ArrayList<>();
      for (String id : member(r, r.need("group_id")).members) out.add(store.userJson(store.users.get(id)));
      return Store.obj("users", Store.arr(StatusServer.pageNumber(out, r.i("cursor", 1), r.i("count", 20))));
    });
    // votes
    server.sns("GET", "/vote/result/{id}.json", r -> store.voteJson(vote(r.var(0)), r.user));
    server.sns("POST", "/vote/vote.json", this::castVote);
    server.sns("POST", "/vote/share.json", r -> {
      Vote v = vote(r.need("id"));
      Status s = post(r, r.p("content").isEmpty() ? v.content : r.p("content"), null);
      s.msgExtra = Store.obj("type", "vote", "title", v.content, "refId", v.id, "properties", Store.obj());
      return store.statusJson(s, r.user, r.base);
    });
    // inbox
    server.sns("GET", "/inbox/list.json", this::inbox);
  }

  // ---- statuses ----

  /** a new status of the caller in the network of the request (group_id, lat/long, address, fileids as posted) */
  Status post(Req r, String text, String retweetId) {
    List<String> fileIds = ids(r.p("fileids"));
    if (text.isEmpty() && fileIds.isEmpty() && retweetId == null) throw new Fail(400, 40102, "empty status");
    for (String id : fileIds) if (!store.files.containsKey(id)) throw new Fail(400, 40003, "no such file: " + id);
    Status s = new Status();
    s.id = store.nextId();
    s.userId = r.user.id;
    s.network = r.network;
    s.text = text;
    s.created = s.updated = Store.nowSec();
    s.fileIds = fileIds;
    s.retweetId = retweetId;
    if (!r.p("group_id").isEmpty()) s.groupId = member(r, r.p("group_id")).id;
    s.address = r.p("address");
    if (!r.p("lat").isEmpty()) {
      s.lat = r.d("lat", -1);
      s.lon = r.d("long", -1);
    }
    store.statuses.put(s.id, s);
    store.touchTopics(text, System.currentTimeMillis());
    for (User u : store.mentioned(text)) notify(u, s, "Metion", r.user, text);
    return s;
  }

  static List<String> ids(String commaList) {
    List<String> out = new ArrayList<>();
    for (String id : commaList.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
    return out;
  }

  /** the group, if the caller is one of its members */
  Group member(Req r, String groupId) {
    Group g = store.groups.get(groupId);
    if (g == null || !g.members.contains(r.user.id)) throw new Fail(403, 40009, "not a member of group " + groupId);
    return g;
  }

  /** a status the caller may see */
  Status visible(Req r, String id) {
    Status s = store.status(id);
    if (!s.groupId.isEmpty()) member(r, s.groupId);
    return s;
  }

  /** the caller's visible statuses of the request's network that pass the filter, newest first */
  private List<Status> newestFirst(Req r, Predicate<Status> filter) {
    List<Status> out = new ArrayList<>();
    for (Status s : store.statuses.values()) {
      Group g = store.groups.get(s.groupId);
      boolean canSee = s.listed && (s.groupId.isEmpty() || (g != null && g.members.contains(r.user.id)));
      if (canSee && Objects.equals(s.network, r.network) && filter.test(s)) out.add(0, s);
    }
    return out;
  }

  private JsonArray render(List<Status> list, Req r) {
    List<JsonElement> out = new ArrayList<>();
    for (Status s : list) out.add(store.statusJson(s, r.user, r.base));
    return Store.arr(out);
  }

  /** statuses paged by id (since_id / max_id / count / page) */
  private Object timeline(Req r, Predicate<Status> filter) {
    return render(StatusServer.page(newestFirst(r, filter), r, s -> Long.parseLong(s.id)), r);
  }

  /** the most commented statuses, by page */
  private Object hot(Req r) {
    List<Status> list = newestFirst(r, s -> s.groupId.isEmpty() && store.commentCount(s.id) > 0);
    list.sort(Comparator.comparingInt((Status s) -> store.commentCount(s.id)).reversed());
    return render(StatusServer.pageNumber(list, r.i("page", 1), r.i("count", 20)), r);
  }

  /** a group's statuses by last update; since_id / max_id are update times (ms) */
  private Object groupTimeline(Req r) {
    String groupId = member(r, r.need("group_id")).id;
    List<Status> list = newestFirst(r, s -> s.groupId.equals(groupId));
    list.sort(Comparator.comparingLong((Status s) -> s.updated).reversed());
    return render(StatusServer.page(list, r, s -> s.updated), r);
  }

  /** statuses naming #topic# (the client sends the name URL-encoded once more) */
  private Object topicTimeline(Req r) {
    String tag = "#" + URLDecoder.decode(r.need("trend_name"), StandardCharsets.UTF_8) + "#";
    String groupId = r.p("group_id");
    return timeline(r, s -> s.text.contains(tag) && (groupId.isEmpty() ? s.groupId.isEmpty() : s.groupId.equals(groupId)));
  }

  /** one status; opening it from the inbox marks that inbox line read */
  private Object show(Req r) {
    Status s = visible(r, r.var(0));
    for (InboxItem i : store.inbox.values()) if (i.id.equals(r.p("inboxid")) && i.ownerId.equals(r.user.id)) i.unread = 0;
    return store.statusJson(s, r.user, r.base);
  }

  private Object destroy(Req r) {
    Status s = store.status(r.var(0));
    if (!s.userId.equals(r.user.id)) throw new Fail(403, 40301, "not your status");
    Object out = store.statusJson(s, r.user, r.base);
    store.statuses.remove(s.id);
    store.comments.values().removeIf(c -> c.statusId.equals(s.id));
    store.inbox.values().removeIf(i -> i.statusId.equals(s.id));
    return out;
  }

  private Object counts(Req r) {
    JsonArray out = new JsonArray();
    for (String id : ids(r.p("ids"))) {
      out.add(Store.obj("reposts_count", store.repostCount(id), "comments_count", store.commentCount(id),
          "likes_count", store.statuses.containsKey(id) ? store.statuses.get(id).likers.size() : 0));
    }
    return out;
  }

  // ---- reposts and comments ----

  /** forwards a status (the new one points at the first original); is_comment=3 also comments on it */
  private Object repost(Req r) {
    Status original = visible(r, r.need("id"));
    String rootId = original.retweetId != null && store.statuses.containsKey(original.retweetId) ? original.retweetId : original.id;
    String text = r.p("status");
    r.params.remove("group_id");
    r.params.remove("fileids");
    Status s = post(r, text, rootId);
    if ("3".equals(r.p("is_comment")) && !text.isEmpty()) comment(r, original, text, "", "");
    return store.statusJson(s, r.user, r.base);
  }

  /** a comment on a status or a reply to one of its comments; forward=1 also forwards the status */
  Comment comment(Req r, Status s, String text, String replyToId, String fileIds) {
    if (text.isEmpty() && fileIds.isEmpty()) throw new Fail(400, 40102, "empty comment");
    Comment replied = replyToId.isEmpty() ? null : store.comments.get(replyToId);
    if (!replyToId.isEmpty() && replied == null) throw new Fail(400, 40002, "comment does not exist: " + replyToId);
    Comment c = new Comment();
    c.id = store.nextId();
    c.statusId = s.id;
    c.userId = r.user.id;
    c.text = text;
    c.replyToId = replied == null ? null : replied.id;
    c.created = Store.nowSec();
    c.fileIds = ids(fileIds);
    store.comments.put(c.id, c);
    s.updated = c.created;
    notify(store.users.get(s.userId), s, "Comment", r.user, text);
    if (replied != null) notify(store.users.get(replied.userId), s, "Comment", r.user, text);
    for (User u : store.mentioned(text)) notify(u, s, "Metion", r.user, text);
    if ("1".equals(r.p("forward"))) {
      r.params.remove("group_id");
      r.params.remove("fileids");
      post(r, text, s.retweetId != null ? s.retweetId : s.id);
    }
    return c;
  }

  private Object comments(Req r) {
    Status s = visible(r, r.need("id"));
    List<Comment> list = new ArrayList<>();
    for (Comment c : store.comments.values()) if (c.statusId.equals(s.id)) list.add(0, c);
    List<JsonElement> out = new ArrayList<>();
    for (Comment c : StatusServer.page(list, r, c -> Long.parseLong(c.id))) out.add(store.commentJson(c, r.user, r.base));
    return Store.arr(out);
  }

  private Object destroyComment(Req r) {
    Comment c = store.comments.get(r.var(0));
    if (c == null) throw new Fail(400, 40002, "comment does not exist");
    Status s = store.statuses.get(c.statusId);
    if (!c.userId.equals(r.user.id) && (s == null || !s.userId.equals(r.user.id))) throw new Fail(403, 40301, "not your comment");
    Object out = store.commentJson(c, r.user, r.base);
    store.comments.remove(c.id);
    return out;
  }

  // ---- likes and favorites ----

  private Object like(Req r, String id, boolean on) {
    Status s = visible(r, id);
    if (on) s.likers.put(r.user.id, System.currentTimeMillis());
    else s.likers.remove(r.user.id);
    return store.statusJson(s, r.user, r.base);
  }

  /** who liked a status, latest first (each as a status-like object: id, user, created_at) */
  private Object likers(Req r) {
    Status s = visible(r, r.need("ref_id"));
    List<JsonElement> out = new ArrayList<>();
    for (Map.Entry<String, Long> e : s.likers.entrySet()) {
      out.add(0, Store.obj("id", e.getKey(), "created_at", Store.date(e.getValue()),
          "user", store.userJson(store.users.get(e.getKey()))));
    }
    return Store.arr(StatusServer.pageNumber(out, r.i("page", 1), r.i("count", 20)));
  }

  private Object favorite(Req r, String id, boolean on) {
    Status s = visible(r, id);
    if (on) r.user.favorites.add(s.id);
    else r.user.favorites.remove(s.id);
    return store.statusJson(s, r.user, r.base);
  }

  // ---- topics ----

  private Object topics(Req r, Predicate<Topic> filter, boolean recentFirst) {
    List<Topic> list = new ArrayList<>();
    for (Topic t : store.topics.values()) if (filter.test(t)) list.add(t);
    if (recentFirst) list.sort(Comparator.comparingLong((Topic t) -> t.lastUsed).reversed());
    List<JsonElement> out = new ArrayList<>();
    for (Topic t : StatusServer.pageNumber(list, r.i("page", 1), r.i("count", 20))) out.add(Store.obj("id", t.id, "name", t.name));
    return Store.arr(out);
  }

  // ---- votes ----

  private Vote vote(String id) {
    Vote v = store.votes.get(id);
    if (v == null || v.deleted) throw new Fail(404, 40000, "404: the vote was deleted");
    return v;
  }

  private Object castVote(Req r) {
    Vote v = vote(r.need("id"));
    if (System.currentTimeMillis() > v.deadline) throw new Fail(400, 40000, "the vote has ended");
    List<String> picked = ids(r.need("optionIds"));
    for (String id : picked) if (!v.options.containsKey(id)) throw new Fail(400, 40000, "no such option: " + id);
    if (picked.size() < v.min || picked.size() > v.max) throw new Fail(400, 40000, "pick " + v.min + " to " + v.max + " options");
    if (v.picks.containsKey(r.user.id) && !v.canRevote) throw new Fail(400, 40000, "already voted");
    v.picks.put(r.user.id, picked);
    return store.voteJson(v, r.user);
  }

  // ---- inbox ----

  /** a line in the owner's inbox for a status: comments on it ("Comment") or mentions in it ("Metion") */
  void notify(User owner, Status s, String type, User sender, String text) {
    if (owner == null || owner.id.equals(sender.id)) return;
    InboxItem i = store.inbox.computeIfAbsent(owner.id + "/" + s.id + "/" + type, k -> {
      InboxItem n = new InboxItem();
      n.id = store.nextId();
      n.ownerId = owner.id;
      n.statusId = s.id;
      n.type = type;
      return n;
    });
    i.senderId = sender.id;
    i.feedText = text;
    i.updateTime = System.currentTimeMillis();
    i.unread++;
  }

  private Object inbox(Req r) {
    List<String> types = Arrays.asList(r.p("type").split(","));
    long since = (long) r.d("since_time", 0), max = r.p("max_time").isEmpty() ? Long.MAX_VALUE : (long) r.d("max_time", 0);
    List<InboxItem> list = new ArrayList<>();
    for (InboxItem i : store.inbox.values()) {
      if (i.ownerId.equals(r.user.id) && types.contains(i.type) && i.updateTime > since && i.updateTime < max) list.add(i);
    }
    list.sort(Comparator.comparingLong((InboxItem i) -> i.updateTime).reversed());
    JsonArray items = new JsonArray();
    for (InboxItem i : StatusServer.pageNumber(list, 1, 20)) {
      Status s = store.statuses.get(i.statusId);
      Group g = store.groups.get(s.groupId);
      items.add(Store.obj("id", i.id, "refId", s.id, "refUserName", store.users.get(s.userId).name, "content", s.text,
          "unReadCount", i.unread, "unRead", i.unread > 0, "updateTime", i.updateTime,
          "latestFeed", Store.obj("content", i.feedText, "groupId", s.groupId, "groupName", g == null ? "" : g.name,
              "type", i.type, "senderUser", store.userJson(store.users.get(i.senderId)))));
    }
    return Store.obj("items", items);
  }
}
