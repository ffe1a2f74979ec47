// Stand-in for the status server (GJHttpEngine): direct messages in threads, and the recent contacts picked for mentions and messages; state in Store.
package standin.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import standin.status.StatusServer.Req;
import standin.status.Store.Dm;
import standin.status.Store.Thread;
import standin.status.Store.User;

class MessageApi {
  private final Store store;

  MessageApi(StatusServer server) {
    this.store = server.store;
    server.sns("POST", "/privatemessage/create.json", this::create);
    server.sns("POST", "/privatemessage/reply.json", r -> store.dmJson(send(r, thread(r)), r.user, r.base));
    server.sns("POST", "/privatemessage/add_participant.json", r -> {
      Thread t = thread(r);
      for (String id : TimelineApi.ids(r.need("user_ids"))) t.participants.add(store.user(id).id);
      return store.threadJson(t, r.user, r.base);
    });
    server.sns("GET", "/privatemessage/thread.json", r -> store.threadJson(thread(r), r.user, r.base));
    server.sns("GET", "/privatemessage/messages.json", this::messages);
    server.sns("GET", "/privatemessage/recentContacts.json", r -> Store.obj("success", true, "contacts", contacts(r)));
    server.sns("GET", "/privatemessage/recentContacts4mention.json", r -> Store.obj("success", true, "results", contacts(r)));
  }

  /** a thread the caller takes part in */
  private Thread thread(Req r) {
    Thread t = store.threads.get(r.need("thread_id"));
    if (t == null || !t.participants.contains(r.user.id)) throw new Fail(400, 40000, "no such thread");
    return t;
  }

  /** a new thread with the given users, opened by a first message; the answer is that message with the thread */
  private Object create(Req r) {
    Thread t = new Thread();
    t.id = store.nextId();
    t.creatorId = r.user.id;
    t.participants.add(r.user.id);
    for (String id : TimelineApi.ids(r.need("user_ids"))) t.participants.add(store.user(id).id);
    if (t.participants.size() < 2) throw new Fail(400, 40000, "nobody to write to");
    t.subject = r.p("text");
    store.threads.put(t.id, t);
    JsonObject out = store.dmJson(send(r, t), r.user, r.base);
    out.add("thread", store.threadJson(t, r.user, r.base));
    return out;
  }

  /** the posted message (text, fileids, latitude/longitude/address) in a thread; unread for the others */
  private Dm send(Req r, Thread t) {
    Dm m = new Dm();
    m.id = store.nextId();
    m.threadId = t.id;
    m.senderId = r.user.id;
    m.text = r.p("text");
    m.fileIds = TimelineApi.ids(r.p("fileids"));
    if (m.text.isEmpty() && m.fileIds.isEmpty()) throw new Fail(400, 40102, "empty message");
    if (!r.p("latitude").isEmpty()) {
      m.lat = r.d("latitude", -1);
      m.lon = r.d("longitude", -1);
      m.address = r.p("address");
    }
    m.created = Store.nowSec();
    t.messages.add(m);
    t.updated = System.currentTimeMillis();
    for (String p : t.participants) if (!p.equals(m.senderId)) t.unread.merge(p, 1, Integer::sum);
    return m;
  }

  /** messages newer than since_id or older than max_id, newest first; the caller has now read the thread */
  private Object messages(Req r) {
    Thread t = thread(r);
    List<Dm> newestFirst = new ArrayList<>();
    for (Dm m : t.messages) newestFirst.add(0, m);
    JsonArray out = new JsonArray();
    for (Dm m : StatusServer.page(newestFirst, r, m -> Long.parseLong(m.id))) out.add(store.dmJson(m, r.user, r.base));
    t.unread.put(r.user.id, 0);
    return out;
  }

  /** people of my latest threads, then those I follow, then my colleagues */
  private JsonArray contacts(Req r) {
    Set<String> ids = new LinkedHashSet<>();
    List<Thread> threads = new ArrayList<>(store.threads.values());
    threads.sort((a, b) -> Long.compare(b.updated, a.updated));
    for (Thread t : threads) if (t.participants.contains(r.user.id)) ids.addAll(t.participants);
    ids.addAll(r.user.following);
    for (User u : store.users.values()) if (u.networks.contains(r.network)) ids.add(u.id);
    ids.remove(r.user.id);
    JsonArray out = new JsonArray();
    for (String id : ids) out.add(store.userJson(store.users.get(id)));
    return out;
  }
}
