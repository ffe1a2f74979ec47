// Stand-in for the messaging server (HttpRemoter): JSON reading and writing (gson), nothing kept.
package standin.messaging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;

final class Json {
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private Json() {
  }

  static String write(Object value) {
    return GSON.toJson(value);
  }

  /** Parses JSON text; text that is not JSON stays a plain string. */
  static Object parse(String text) {
    try {
      return JsonParser.parseString(text);
    } catch (Exception e) {
      return text;
    }
  }

  /** The strings of a JSON array text such as ["p1","p2"]; a plain "p1,p2" list is split at commas. */
  static List<String> strings(String text) {
    List<String> out = new ArrayList<>();
    if (text == null || text.trim().isEmpty()) return out;
    Object parsed = parse(text.trim());
    if (parsed instanceof JsonElement && ((JsonElement) parsed).isJsonArray()) {
      JsonArray a = ((JsonElement) parsed).getAsJsonArray();
      for (JsonElement e : a) out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
    } else {
      for (String s : text.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
    }
    return out;
  }
}
