// Stand-in for the status server (GJHttpEngine): uploaded files, their download, favourites, forwarding, readers, the document lists, and QR images; state in Store.
package standin.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import javax.imageio.ImageIO;
import standin.status.StatusServer.Part;
import standin.status.StatusServer.Req;
import standin.status.Store.FileRec;
import standin.status.Store.User;

class FileApi {
  private final Store store;

  FileApi(StatusServer server) {
    this.store = server.store;
    server.sns("POST", "/multipart/upload.json", r -> {
      if (r.files.isEmpty()) throw new Fail(400, 40003, "file size is zero");
      return Store.obj("id", save(store, r.files.values().iterator().next(), r.user, r.network).id);
    });
    server.open("GET", "/{id}/filesvr/{id}", this::download);
    server.open("GET", "/public/qrcode", FileApi::qrcode);
    server.sns("POST", "/docrest/doc/user/stowfile.json", r -> {
      file(r.need("fileId")).stowedBy.add(r.user.id);
      return Store.obj("success", true);
    });
    server.root("POST", "/docrest/doc/user/forwardoc", r -> {
      file(r.need("fileId")).threads.addAll(TimelineApi.ids(r.need("fthreadIds")));
      return Store.obj("success", true);
    });
    server.root("POST", "/docrest/doc/user/showallreadusers", r -> {
      JsonArray readers = new JsonArray();
      for (String id : file(r.need("fileId")).downloads.keySet()) {
        User u = store.users.get(id);
        readers.add(Store.obj("name", u.name, "userId", u.id, "personId", u.personId, "photoUrl", u.image, "hasOpened", true));
      }
      return Store.obj("success", true, "data", readers);
    });
    // the document lists (messaging-server style: header openToken, JSON body, {success, error, errorCode, data} answer)
    server.open("POST", "/docrest/doc/user/showmydoc", r -> docs(r, this::mine));
    server.open("POST", "/docrest/doc/user/myDocs", r -> docs(r, this::uploads));
    server.open("POST", "/docrest/doc/user/showalluploadfile", r -> docs(r, this::ofGroup));
  }

  static FileRec save(Store store, Part p, User uploader, String network) {
    FileRec f = new FileRec();
    f.id = store.nextId();
    f.name = p.filename;
    f.type = p.type;
    f.data = p.data;
    f.uploaderId = uploader.id;
    f.network = network;
    f.time = System.currentTimeMillis();
    store.files.put(f.id, f);
    return f;
  }

  private FileRec file(String id) {
    FileRec f = store.files.get(id);
    if (f == null) throw new Fail(404, 40000, "no such file: " + id);
    return f;
  }

  /** the file's bytes; a signed-in reader is remembered (files are also fetched unsigned, e.g. as pictures) */
  private Object download(Req r) {
    FileRec f = file(r.var(1));
    if (r.user != null) f.downloads.put(r.user.id, System.currentTimeMillis());
    return f;
  }

  /** a PNG (width x height) of the QR code of "path", an address on this server when it begins with "/" */
  private static FileRec qrcode(Req r) throws Exception {
    String text = r.need("path");
    if (text.startsWith("/")) text = r.base + text;
    BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, r.i("width", 160), r.i("height", 160));
    BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
    for (int y = 0; y < m.getHeight(); y++) {
      for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    FileRec f = new FileRec();
    f.type = "image/png";
    f.data = png.toByteArray();
    return f;
  }

  // ---- document lists ----

  private Object docs(Req r, java.util.function.Function<Req, List<FileRec>> query) {
    String owner = store.openTokens.get(r.headers.getOrDefault("opentoken", ""));
    if (owner == null) return Store.obj("success", false, "error", "unknown openToken", "errorCode", 1, "data", null);
    r.user = store.users.get(owner);
    List<FileRec> found = query.apply(r);
    int size = Math.max(1, r.i("pageSize", 20));
    List<JsonElement> out = new ArrayList<>();
    for (FileRec f : StatusServer.pageNumber(found, r.i("pageIndex", 0) + 1, size)) out.add(doc(f, r.user));
    return Store.obj("success", true, "error", "", "errorCode", 0,
        "data", Store.obj("docBoxs", new JsonArray(), "docs", Store.arr(out)));
  }

  /** recent (uploaded or read by me), stow (my favourites) or download (read by me) */
  private List<FileRec> mine(Req r) {
    String type = r.p("type");
    String me = r.user.id;
    if ("stow".equals(type)) return sorted(r, f -> f.stowedBy.contains(me), f -> f.time);
    if ("download".equals(type)) return sorted(r, f -> f.downloads.containsKey(me), f -> f.downloads.get(me));
    return sorted(r, f -> f.uploaderId.equals(me) || f.downloads.containsKey(me), f -> Math.max(f.time, f.downloads.getOrDefault(me, 0L)));
  }

  /** my uploads (no folders), filtered by name */
  private List<FileRec> uploads(Req r) {
    String filter = r.p("filter");
    return sorted(r, f -> f.uploaderId.equals(r.user.id) && f.name.contains(filter), f -> f.time);
  }

  /** files forwarded into a chat group, optionally only those of one uploader */
  private List<FileRec> ofGroup(Req r) {
    String group = r.need("threadId"), uploader = r.p("dedicatorId");
    return sorted(r, f -> f.threads.contains(group) && (uploader.isEmpty() || f.uploaderId.equals(uploader)), f -> f.time);
  }

  /** newest first unless desc is false */
  private List<FileRec> sorted(Req r, Predicate<FileRec> filter, ToLongFunction<FileRec> time) {
    List<FileRec> out = new ArrayList<>();
    for (FileRec f : store.files.values()) if (filter.test(f)) out.add(f);
    out.sort((a, b) -> Long.compare(time.applyAsLong(b), time.applyAsLong(a)));
    if ("false".equals(r.p("desc"))) java.util.Collections.reverse(out);
    return out;
  }

  private JsonElement doc(FileRec f, User viewer) {
    User owner = store.users.get(f.uploaderId);
    int dot = f.name.lastIndexOf('.');
    return Store.obj("fileId", f.id, "fileName", f.name, "fileExt", dot < 0 ? "" : f.name.substring(dot + 1),
        "contentType", f.type, "length", f.data.length, "time", f.time,
        "uploadDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.time)), "encrypted", false,
        "isRead", f.downloads.containsKey(viewer.id), "isFolder", false, "ownerName", owner.name, "userId", owner.id,
        "personId", owner.personId, "userName", owner.name, "groupId", "", "threadId", String.join(",", f.threads),
        "messageId", "");
  }
}
