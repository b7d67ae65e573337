// Stand-in for the school's server behind MobappAPI.aspx (not the real server): the data it keeps.
// Loaded from the seed /schoolserver/seed.json on the classpath; the writes change it in place.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The school's tables (lookups, students, phone links, pages, notifications, absence, results,
 * polls, meetings, ...) as JSON rows, plus what the app sends that has no table of its own:
 * registration codes and push tokens by phone, and "student:notification" seen marks.
 */
final class SchoolData {
    private final JsonObject db;
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Set<String> seen = new HashSet<>();
    private int nextId = 1000;
    String lastUpdate;

    SchoolData() {
        InputStream in = SchoolData.class.getResourceAsStream("/schoolserver/seed.json");
        if (in == null)
            throw new IllegalStateException("seed /schoolserver/seed.json is not on the classpath");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonObject n : all("notifications"))
            for (JsonElement s : n.getAsJsonArray("seen"))
                seen.add(s.getAsInt() + ":" + num(n, "id"));
        touch();
    }

    /** Marks a change; every reply's lastupdate shows it. */
    void touch() {
        lastUpdate = now("yyyy-MM-dd HH:mm:ss");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    int newId() {
        return nextId++;
    }

    JsonObject object(String key) {
        return db.getAsJsonObject(key);
    }

    List<JsonObject> all(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table))
            rows.add(e.getAsJsonObject());
        return rows;
    }

    /** Rows whose field holds that value. */
    List<JsonObject> where(String table, String field, int value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : all(table))
            if (num(o, field) == value)
                rows.add(o);
        return rows;
    }

    JsonObject get(String table, int id) {
        for (JsonObject o : all(table))
            if (num(o, "id") == id)
                return o;
        return null;
    }

    void add(String table, JsonObject row) {
        db.getAsJsonArray(table).add(row);
    }

    void remove(String table, JsonObject row) {
        db.getAsJsonArray(table).remove(row);
    }

    JsonArray array(String key) {
        return db.getAsJsonArray(key);
    }

    /** A lookup's label in that language ("" for an unknown id). */
    String name(String table, int id, String lang) {
        JsonObject o = get(table, id);
        return o == null ? "" : label(o, lang);
    }

    JsonObject student(int id) {
        return get("students", id);
    }

    /** The children linked to a phone, as parent or follower. */
    List<JsonObject> studentsOf(String phone) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : all("links"))
            if (str(l, "phone").equals(phone) && student(num(l, "student")) != null)
                rows.add(student(num(l, "student")));
        return rows;
    }

    JsonObject link(String phone, int student) {
        for (JsonObject l : all("links"))
            if (str(l, "phone").equals(phone) && num(l, "student") == student)
                return l;
        return null;
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The "en"/"ar" label; English when the language has none. */
    static String label(JsonObject o, String lang) {
        return o.has(lang) ? str(o, lang) : str(o, "en");
    }

    /** A "<key>_en"/"<key>_ar" text. */
    static String text(JsonObject o, String key, String lang) {
        return o.has(key + "_" + lang) ? str(o, key + "_" + lang) : str(o, key + "_en");
    }

    static boolean has(JsonArray ids, int id) {
        for (JsonElement e : ids)
            if (e.getAsInt() == id)
                return true;
        return false;
    }
}
