// Stand-in for the school's server endpoint MobappAPI.aspx (not the real server): a small working
// replacement on NanoHTTPD + Gson that runs every procedure the app calls on the data in
// SchoolData, keeps what the app sends, and serves the school's and the uploaded files.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import static schoolserver.SchoolData.label;
import static schoolserver.SchoolData.num;
import static schoolserver.SchoolData.str;
import static schoolserver.SchoolData.text;

/**
 * The school server: GET/POST /MobappAPI.aspx?SPname=&lt;procedure&gt;&amp;@param=..., multipart
 * uploads in POST bodies, and GET /files/&lt;name&gt;. Bound to 127.0.0.1.
 * Tests: {@code SchoolServer s = SchoolServer.start(0); s.url(); s.reset(); s.stop();}
 */
public final class SchoolServer {
    private final NanoHTTPD http;
    private final Path uploads;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private SchoolData data;
    private boolean log;

    private SchoolServer(int port) throws IOException {
        uploads = Files.createTempDirectory("schoolserver-files");
        data = new SchoolData();
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return handle(session);
            }
        };
    }

    /** Starts a server on that port (0 = a free one, kept through halt and resume). */
    public static SchoolServer start(int port) throws IOException {
        if (port == 0)
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        SchoolServer server = new SchoolServer(port);
        server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    /** "http://127.0.0.1:PORT/", the app's welnotra.main_url. */
    public String url() {
        return "http://127.0.0.1:" + http.getListeningPort() + "/";
    }

    /** Reloads the seed, dropping everything the app wrote (uploads too). */
    public synchronized void reset() throws IOException {
        data = new SchoolData();
        clearUploads();
    }

    /** Stops answering, as a server that cannot be reached, until resume. */
    public void halt() {
        http.stop();
    }

    public void resume() throws IOException {
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public void stop() {
        http.stop();
        try {
            clearUploads();
            Files.deleteIfExists(uploads);
        } catch (IOException ignored) {
        }
    }

    /** The last code made at registration for a phone (digits only), or null. */
    public synchronized String code(String phone) {
        return data.codes.get(phone(phone));
    }

    /** The push token GetToken stored for a phone, or null. */
    public synchronized String token(String phone) {
        return data.tokens.get(phone(phone));
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.log = true;
        System.out.println(server.url());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private Response handle(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (uri.startsWith("/files/"))
                return file(uri.substring("/files/".length()));
            if (!uri.equalsIgnoreCase("/MobappAPI.aspx"))
                return error(Response.Status.NOT_FOUND, "no such page: " + uri);
            Map<String, String> temp = new TreeMap<>();
            if (session.getMethod() == NanoHTTPD.Method.POST)
                session.parseBody(temp);
            // keys arrive decoded (%40lang -> @lang); the query string's value comes first
            Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet())
                if (!e.getValue().isEmpty())
                    p.putIfAbsent(e.getKey().trim(), e.getValue().get(0));
            String procedure = p.containsKey("SPname") ? p.get("SPname").trim() : "";
            Map<String, Object> reply;
            synchronized (this) {
                Map<String, List<String>> files = saveUploads(temp, session.getParameters());
                reply = run(procedure.toLowerCase(), p, files);
            }
            if (log)
                System.out.println(session.getMethod() + " " + procedure + " " + p + " -> "
                        + (reply == null ? "404" : reply.get("state")));
            if (reply == null)
                return error(Response.Status.NOT_FOUND, "unknown procedure: " + procedure);
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK,
                    "application/json; charset=utf-8", gson.toJson(reply));
        } catch (Exception e) {
            return error(Response.Status.INTERNAL_ERROR, e.toString());
        }
    }

    private Response error(Response.Status status, String message) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8",
                gson.toJson(row("error", message)));
    }

    private Response file(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9._-]+"))
            return error(Response.Status.NOT_FOUND, "no such file");
        Path uploaded = uploads.resolve(name);
        InputStream in = Files.exists(uploaded) ? Files.newInputStream(uploaded)
                : SchoolServer.class.getResourceAsStream("/schoolserver/files/" + name);
        if (in == null)
            return error(Response.Status.NOT_FOUND, "no such file: " + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = in) {
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; )
                out.write(buf, 0, n);
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mime = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
                : ext.equals("txt") ? "text/plain; charset=utf-8" : ext.equals("pdf") ? "application/pdf"
                : ext.equals("mp3") ? "audio/mpeg" : ext.equals("3gp") ? "audio/3gpp" : "application/octet-stream";
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime,
                new ByteArrayInputStream(out.toByteArray()), out.size());
    }

    /**
     * Keeps the uploaded parts under their own (cleaned) file names. NanoHTTPD names the first file
     * part by its field ("@file_path") and each later one by field + part count ("@file_path1",
     * "@voice_path2"); the last parameter value under that name is the part's file name.
     */
    private Map<String, List<String>> saveUploads(Map<String, String> temp,
            Map<String, List<String>> params) throws IOException {
        List<String> keys = new ArrayList<>();
        for (String key : temp.keySet())
            if (key.startsWith("@"))
                keys.add(key);
        keys.sort(Comparator.comparingInt(k -> k.matches(".*\\d") ? toInt(k.replaceAll(".*\\D", "")) : 0));
        Map<String, List<String>> saved = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String key : keys) {
            List<String> names = params.get(key);
            String original = names == null || names.isEmpty() ? "upload" : names.get(names.size() - 1);
            String name = original.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            if (name.isEmpty() || name.startsWith("."))
                name = "upload" + name;
            for (int n = 2; Files.exists(uploads.resolve(name)); n++)
                name = n + "_" + name.replaceAll("^\\d+_", "");
            Files.copy(Paths.get(temp.get(key)), uploads.resolve(name));
            String field = key.replaceAll("\\d+$", "");
            if (!saved.containsKey(field))
                saved.put(field, new ArrayList<String>());
            saved.get(field).add(name);
        }
        return saved;
    }

    private void clearUploads() throws IOException {
        try (java.util.stream.Stream<Path> files = Files.list(uploads)) {
            for (Object f : files.toArray())
                Files.deleteIfExists((Path) f);
        }
    }

    // ---- the procedures ----

    private Map<String, Object> run(String procedure, Map<String, String> p,
            Map<String, List<String>> files) {
        SchoolData d = data;
        String lang = "ar".equalsIgnoreCase(p.get("@lang")) ? "ar" : "en";
        JsonObject st = d.student(toInt(first(p, "@student_id", "@studentid", "@Pk_studentid", "@UserID")));
        int sid = st == null ? -1 : num(st, "id");
        Map<String, Object> r;
        switch (procedure) {
            case "mobapp.registration_lookups": {
                r = new LinkedHashMap<>();
                r.put("countries", lookups(d.all("countries"), lang, "id", "name", "code"));
                r.put("providers", lookups(d.all("providers"), lang, "id", "name", "code"));
                List<Object> types = new ArrayList<>();
                for (JsonObject t : d.all("regtypes"))
                    types.add(row("id", num(t, "id"), "en", str(t, "en"), "ar", str(t, "ar")));
                r.put("regtype", types);
                return r;
            }
            case "mobapp.userregisteration": {
                // @mobile = country code + provider code + number, without "+"
                String mobile = phone(p.get("@mobile"));
                JsonObject country = d.get("countries", toInt(p.get("@countryID")));
                String provider = p.containsKey("@ProviderID") ? p.get("@ProviderID").trim() : "";
                boolean knownProvider = false;
                for (JsonObject o : d.all("providers"))
                    knownProvider |= str(o, "code").equals(provider);
                List<JsonObject> kids = d.studentsOf(mobile);
                if (country == null || !knownProvider || kids.isEmpty()
                        || !mobile.startsWith(phone(str(country, "code")) + provider)) {
                    r = reply("fail");
                    r.put("students", list());
                    r.put("code_sent_to_mobile", list());
                    return r;
                }
                String code = String.valueOf(1000 + random.nextInt(9000));
                d.codes.put(mobile, code);
                r = reply("success");
                r.put("students", students(kids));
                r.put("code_sent_to_mobile", list(row("column1", code)));
                return r;
            }
            case "mobapp.get_students": {
                String phone = phone(p.get("@phone"));
                List<JsonObject> kids = d.studentsOf(phone);
                // the admin's simulation may give a student id instead of a phone
                if (kids.isEmpty() && d.student(toInt(phone)) != null)
                    kids = Collections.singletonList(d.student(toInt(phone)));
                r = reply(kids.isEmpty() ? "fail" : "success");
                r.put("students", students(kids));
                return r;
            }
            case "mobapp.gettoken": {
                String phone = phone(p.get("@Phonenumber"));
                String token = p.containsKey("@tokenid") ? p.get("@tokenid").trim() : "";
                if (phone.isEmpty() || token.isEmpty())
                    return reply("fail");
                d.tokens.put(phone, token);
                return reply("success");
            }
            case "dbo.mobapp_userpagesnew": {
                List<Object> table = new ArrayList<>();
                if (st != null)
                    for (JsonObject o : d.all("pages"))
                        if (!o.has("students") || visible(o, sid)) // a page with "students" is only theirs
                            table.add(row("id", num(o, "id"), "name", str(o, "en"), "namear", str(o, "ar"),
                                    "icon", host() + "files/" + str(o, "icon"), "otherlist", num(o, "otherlist")));
                r = reply(null);
                r.put("table", table);
                return r;
            }
            case "mobapp.get_notificationsnew": {
                Set<Integer> filter = null;
                if (p.containsKey("@FilterIDs") && !p.get("@FilterIDs").trim().isEmpty()) {
                    filter = new TreeSet<>();
                    for (String f : p.get("@FilterIDs").split(","))
                        filter.add(toInt(f));
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject n : d.all("notifications"))
                    if (visible(n, sid) && (filter == null || filter.contains(num(n, "pageid"))))
                        list.add(n);
                newestFirst(list, "date");
                List<Object> items = new ArrayList<>();
                for (JsonObject n : list) {
                    List<String> names = new ArrayList<>(), links = new ArrayList<>();
                    for (JsonElement f : n.getAsJsonArray("files")) {
                        names.add(f.getAsString());
                        links.add(fileUrl(f.getAsString()));
                    }
                    items.add(row("id", num(n, "id"), "date", str(n, "date"), "text", text(n, "text", lang),
                            "linkname", String.join(",", names), "link", String.join(",", links),
                            "type", names.isEmpty() ? "text" : "file", "video", "", "voice_link", "",
                            "pageid", num(n, "pageid"), "msgcatid", num(n, "msgcatid"),
                            "adminreadstatus", d.seen.contains(sid + ":" + num(n, "id")) ? "1" : "0"));
                }
                r = reply(items.isEmpty() ? "no_notifications" : "success");
                r.put("notifications", items);
                return r;
            }
            case "mobapp.see_notification": {
                JsonObject n = d.get("notifications", toInt(p.get("@notification_id")));
                if (n == null || !visible(n, sid))
                    return reply("fail");
                d.seen.add(sid + ":" + num(n, "id"));
                d.touch();
                return reply("success");
            }
            case "mobapp_userpages_otherlist": {
                List<Object> table = new ArrayList<>();
                if (st != null)
                    for (JsonObject o : d.where("subpages", "menu", toInt(p.get("@MenuId"))))
                        table.add(row("id", String.valueOf(num(o, "id")), "name", str(o, "en"),
                                "namear", str(o, "ar")));
                r = reply(null);
                r.put("table", table);
                return r;
            }
            case "mobapp.about_app":
            case "mobapp.about_school": {
                boolean app = procedure.endsWith("about_app");
                JsonObject o = d.object(app ? "about_app" : "about_school");
                r = reply(null);
                r.put("table", app || st != null ? list(row("title", label(o, lang),
                        "details", text(o, "text", lang), "pic", fileUrl(str(o, "pic")))) : list());
                return r;
            }
            case "mobapp.get_absence": {
                int[] count = new int[4];
                for (JsonObject a : d.where("absence", "student", sid))
                    count[Math.min(3, Math.max(1, num(a, "type")))]++;
                r = reply(st == null ? "fail" : "success");
                r.put("students_abscense", st == null ? list() : list(row("normal", count[1],
                        "escape_classes", count[2], "escape_days", count[3])));
                return r;
            }
            case "mobapp.get_absence_details": {
                int type = toInt(p.get("@type"));
                List<JsonObject> days = new ArrayList<>();
                for (JsonObject a : d.where("absence", "student", sid))
                    if (type <= 0 || num(a, "type") == type)
                        days.add(a);
                newestFirst(days, "date");
                List<Object> items = new ArrayList<>();
                for (JsonObject a : days) {
                    int day = LocalDate.parse(str(a, "date")).getDayOfWeek().getValue() % 7 + 1;
                    items.add(row("id", num(a, "id"), "date", str(a, "date"),
                            "day", d.name("days", day, lang), "details", label(a, lang)));
                }
                r = reply(items.isEmpty() ? "no_data" : "success");
                r.put("students_abscense", items);
                return r;
            }
            case "mobapp.get_accounts": {
                List<Object> items = new ArrayList<>();
                for (JsonObject a : d.where("accounts", "student", sid))
                    items.add(row("id", num(a, "id"), "title", label(a, lang)));
                r = reply(items.isEmpty() ? "no_data" : "success");
                r.put("accounts", items);
                return r;
            }
            case "mobapp.get_accounts_details": {
                JsonObject a = d.get("accounts", toInt(p.get("@account_id")));
                if (a == null || st == null || num(a, "student") != sid) {
                    r = reply("no_accounts_details");
                    r.put("accounts_details", list(row("state", "no_accounts_details")));
                    r.put("account_detail_is", list());
                    return r;
                }
                int paid = 0;
                List<Object> bills = new ArrayList<>();
                for (JsonElement e : a.getAsJsonArray("bills")) {
                    JsonObject b = e.getAsJsonObject();
                    paid += num(b, "value");
                    bills.add(row("billno", str(b, "no"), "paymentvalue", String.valueOf(num(b, "value"))));
                }
                int after = num(a, "total") - num(a, "discount");
                r = reply("success");
                r.put("accounts_details", list(row("total", num(a, "total"), "discount", num(a, "discount"),
                        "after_discount", after, "total_paid", paid, "remain", String.valueOf(after - paid),
                        "state", "success")));
                r.put("account_detail_is", bills);
                return r;
            }
            case "mobapp.update_user_lookups": {
                r = reply(null);
                r.put("relgion", lookups(d.all("religions"), lang, "pk_relgnid", "relgion"));
                r.put("nationalities", lookups(d.all("nationalities"), lang, "id", "name"));
                r.put("education_types", lookups(d.all("edutypes"), lang, "id", "name"));
                r.put("education_kinds", lookups(d.all("edukinds"), lang, "id", "name"));
                r.put("stages", lookups(d.all("stages"), lang, "id", "name"));
                List<Object> years = new ArrayList<>();
                for (JsonElement y : d.array("years"))
                    years.add(row("id", y.getAsInt(), "name", y.getAsInt()));
                r.put("years", years);
                r.put("busname", lookups(d.all("buslines"), lang, "busid", "bus"));
                List<Object> jobs = new ArrayList<>();
                for (JsonObject j : d.all("jobs"))
                    jobs.add(row("pk_jobid", num(j, "id"), "job_en", str(j, "en"), "job_ar", str(j, "ar")));
                r.put("parentjobs", jobs);
                r.put("genders", lookups(d.all("genders"), lang, "pk_genderid", "gender"));
                r.put("busdirection", lookups(d.all("busdirections"), lang, "id", "busdirection"));
                r.put("certification", lookups(d.all("certifications"), lang, "pk_certificationid", "certification"));
                return r;
            }
            case "dbo.drpdwn_classes": {
                // @fk_schoolID carries the language; "null" or other non-numbers filter nothing
                String classLang = "ar".equalsIgnoreCase(p.get("@fk_schoolID")) ? "ar" : "en";
                List<Object> table = new ArrayList<>();
                for (JsonObject c : d.all("classes"))
                    if (matches(c, "type", p.get("@fk_typeID")) && matches(c, "kind", p.get("@fk_kindid"))
                            && matches(c, "stage", p.get("@FK_stageID")) && matches(c, "grade", p.get("@grade")))
                        table.add(row("pk_classid", num(c, "id"), "classname", label(c, classLang)));
                r = reply(null);
                r.put("table", table);
                return r;
            }
            case "mobapp.update_student_details":
                if (st == null)
                    return reply("fail");
                update(d, st, p, files);
                d.touch();
                r = reply("success");
                r.put("image", fileUrl(str(st, "pic")));
                return r;
            case "mobapp.get_time_table": {
                List<JsonObject> rows = st == null ? new ArrayList<JsonObject>()
                        : d.where("timetable", "class", num(st, "class"));
                rows.sort(Comparator.comparingInt(o -> num(o, "day")));
                List<Object> days = new ArrayList<>();
                for (JsonObject t : rows)
                    days.add(row("id", num(t, "day"), "day", d.name("days", num(t, "day"), lang)));
                r = reply(days.isEmpty() ? "no_data" : "success");
                r.put("time_table", days);
                return r;
            }
            case "mobapp.getlectures": {
                // @day is the day's name (either language) from get_time_table, or its id
                String day = p.containsKey("@day") ? p.get("@day").trim() : "";
                List<Object> items = new ArrayList<>();
                if (st != null)
                    for (JsonObject t : d.where("timetable", "class", num(st, "class"))) {
                        JsonObject dd = d.get("days", num(t, "day"));
                        if (!day.equalsIgnoreCase(str(dd, "en")) && !day.equals(str(dd, "ar"))
                                && toInt(day) != num(dd, "id"))
                            continue;
                        JsonArray subjects = t.getAsJsonArray("subjects");
                        for (int i = 0; i < subjects.size(); i++) {
                            JsonObject s = d.get("subjects", subjects.get(i).getAsInt());
                            items.add(row("id", i + 1, "subject", label(s, lang), "class", String.valueOf(i + 1),
                                    "teachers", text(s, "teacher", lang)));
                        }
                    }
                r = reply(items.isEmpty() ? "no_data" : "success");
                r.put("time_table_details", items);
                return r;
            }
            case "mobapp.get_exams_table": {
                List<JsonObject> rows = st == null ? new ArrayList<JsonObject>()
                        : d.where("exams", "stage", num(st, "stage"));
                rows.sort(Comparator.comparing(o -> str(o, "date")));
                List<Object> items = new ArrayList<>();
                for (JsonObject e : rows)
                    items.add(row("id", num(e, "id"), "title", d.name("subjects", num(e, "subject"), lang),
                            "date", str(e, "date"), "time", str(e, "time"), "notes", text(e, "text", lang)));
                r = reply(items.isEmpty() ? "no_data" : "success");
                r.put("exams_table", items);
                return r;
            }
            case "mobapp.exams_result": {
                List<Object> items = new ArrayList<>();
                for (JsonObject e : d.where("results", "student", sid))
                    items.add(row("id", String.valueOf(num(e, "id")),
                            "subjectname", d.name("subjects", num(e, "subject"), lang),
                            "mingrade", str(e, "min"), "maxgrade", str(e, "max"), "grade", str(e, "grade"),
                            "level", str(e, "level"), "notes", ""));
                r = reply(items.isEmpty() ? "no_data" : "success");
                r.put("examresults", items);
                return r;
            }
            case "mobapp.get_asked_opinions": {
                List<JsonObject> polls = new ArrayList<>();
                for (JsonObject o : d.all("polls"))
                    if (visible(o, sid))
                        polls.add(o);
                newestFirst(polls, "date");
                List<Object> items = new ArrayList<>();
                for (JsonObject o : polls) {
                    JsonObject v = vote(d, num(o, "id"), sid);
                    items.add(row("voteid", num(o, "id"), "name", label(o, lang),
                            "keyoptions", text(o, "options", lang), "votedate", str(o, "date"),
                            "attachedfile", fileUrl(str(o, "file")), "departmentid", num(o, "department"),
                            "departmentname", d.name("departments", num(o, "department"), lang),
                            "parentmobile", str(st, "parent"), "replytype", 0, "voted", v != null,
                            "votechoice", v == null ? "" : option(o, str(v, "choice"), lang),
                            "userfile", v == null ? "" : fileUrl(str(v, "file")),
                            "uservoicefile", v == null ? "" : fileUrl(str(v, "voice"))));
                }
                r = reply(items.isEmpty() ? "no_data" : "success");
                r.put("asked_opinions", items);
                return r;
            }
            case "mobapp.answer_vote": {
                JsonObject poll = d.get("polls", toInt(p.get("@voteid")));
                String option = p.containsKey("@option") ? p.get("@option").trim() : "";
                if (poll == null || !visible(poll, sid) || option.isEmpty()
                        || !Arrays.asList(text(poll, "options", "en").split(",")).contains(option(poll, option, "en")))
                    return reply("fail");
                if (vote(d, num(poll, "id"), sid) != null)
                    return reply("already_voted");
                JsonObject v = new JsonObject();
                v.addProperty("poll", num(poll, "id"));
                v.addProperty("student", sid);
                v.addProperty("choice", option);
                v.addProperty("message", p.containsKey("@message") ? p.get("@message") : "");
                v.addProperty("file", firstFile(files, "@file_path"));
                v.addProperty("voice", firstFile(files, "@voice_path"));
                v.addProperty("date", SchoolData.now("yyyy-MM-dd HH:mm"));
                d.add("votes", v);
                d.touch();
                return reply("success");
            }
            case "mobapp.get_old_meetings":
            case "mobapp.get_suggestion_opinion": {
                boolean meetings = procedure.endsWith("meetings");
                List<JsonObject> rows = d.where(meetings ? "meetings" : "suggestions", "student", sid);
                newestFirst(rows, "date");
                List<Object> items = new ArrayList<>();
                for (JsonObject m : rows) {
                    Map<String, Object> item = row("id", num(m, "id"), "name", str(m, "message"),
                            "date", str(m, "date"), "departmentid", num(m, "department"),
                            "department", d.name("departments", num(m, "department"), lang),
                            "reply", str(m, "reply"), "responsefile", fileUrl(str(m, "replyfile")),
                            "userfile", fileUrl(str(m, "file")), "uservoicefile", fileUrl(str(m, "voice")),
                            "phone", str(st, "parent"));
                    if (!meetings) {
                        item.put("type", num(m, "type"));
                        item.put("replytype", 0);
                    }
                    items.add(item);
                }
                r = reply(items.isEmpty() ? "no_data" : "success");
                r.put(meetings ? "get_old_meetings" : "suggestion_opinions", items);
                return r;
            }
            case "mobapp.ask_for_meeting_lookups": {
                r = reply("success");
                List<Object> items = new ArrayList<>();
                for (JsonObject o : d.all("departments"))
                    items.add(row("id", num(o, "id"), "name", str(o, "en"), "namear", str(o, "ar")));
                r.put("deparemtns", items);
                return r;
            }
            case "mobapp.ask_for_meeting":
            case "mobapp.send_suggestion_opinion": {
                boolean meeting = procedure.endsWith("meeting");
                JsonObject dep = d.get("departments", toInt(p.get("@department_id")));
                int type = toInt(p.get("@type"));
                if (st == null || dep == null || (!meeting && type != 0 && type != 1))
                    return reply("fail");
                JsonObject m = new JsonObject();
                m.addProperty("id", d.newId());
                m.addProperty("student", sid);
                if (!meeting)
                    m.addProperty("type", type);
                m.addProperty("department", num(dep, "id"));
                m.addProperty("message", p.containsKey("@message") ? p.get("@message") : "");
                m.addProperty("date", SchoolData.now("yyyy-MM-dd HH:mm"));
                m.addProperty("reply", "");
                m.addProperty("replyfile", "");
                m.addProperty("file", firstFile(files, "@file_path"));
                m.addProperty("voice", firstFile(files, "@voice_path"));
                d.add(meeting ? "meetings" : "suggestions", m);
                d.touch();
                return reply("success");
            }
            case "mobapp.cancel_metting": {
                int id = toInt(p.get("@metting_id"));
                for (String table : new String[]{"meetings", "suggestions"}) {
                    JsonObject m = d.get(table, id);
                    if (m != null && num(m, "student") == sid) {
                        d.remove(table, m);
                        d.touch();
                        return reply("success");
                    }
                }
                return reply("fail");
            }
            case "mobapp.get_followers": {
                List<Object> items = new ArrayList<>();
                for (JsonObject l : d.where("links", "student", sid))
                    if (l.get("follower").getAsBoolean())
                        items.add(row("id", num(l, "id"), "phone", str(l, "phone")));
                // an empty list is still "success", so the screen clears after the last delete
                r = reply(st == null ? "fail" : "success");
                r.put("followers", items);
                return r;
            }
            case "mobapp.add_follower": {
                String phone = phone(p.get("@phonenumber"));
                if (st == null || !phone.matches("\\d{6,15}"))
                    return reply("fail");
                if (d.link(phone, sid) != null)
                    return reply("exists");
                JsonObject l = new JsonObject();
                l.addProperty("id", d.newId());
                l.addProperty("phone", phone);
                l.addProperty("student", sid);
                l.addProperty("follower", true);
                d.add("links", l);
                d.touch();
                return reply("success");
            }
            case "mobapp.delete_follower": {
                // also used by a parent's own phone to stop following a child
                JsonObject l = d.link(phone(p.get("@phonenumber")), sid);
                if (l == null)
                    return reply("fail");
                d.remove("links", l);
                d.touch();
                return reply("success");
            }
            case "mobapp.get_opinions_subjects": {
                List<Object> items = new ArrayList<>();
                for (JsonObject s : d.all("subjects"))
                    for (JsonObject o : d.where("opinions", "student", sid))
                        if (num(o, "subject") == num(s, "id")) {
                            items.add(row("pk_subjectid", num(s, "id"), "subjectname", label(s, lang),
                                    "link", fileUrl(str(s, "icon"))));
                            break;
                        }
                r = reply(items.isEmpty() ? "no_data" : "success");
                r.put("opinions_subjects", items);
                return r;
            }
            case "mobapp.get_teacher_opinions": {
                int subject = toInt(p.get("@subject_id"));
                List<Object> items = new ArrayList<>();
                for (JsonObject o : d.where("opinions", "student", sid))
                    if (num(o, "subject") == subject)
                        items.add(row("id", num(o, "id"), "title", label(o, lang), "text", text(o, "text", lang)));
                r = reply(items.isEmpty() ? "no_data" : "success");
                r.put("teacher_opinions", items);
                return r;
            }
            default:
                return null;
        }
    }

    /** MobApp.update_student_details: keeps each value the app sent that fits its lookup. */
    private void update(SchoolData d, JsonObject st, Map<String, String> p, Map<String, List<String>> files) {
        String name = p.get("@name");
        if (name != null && !name.trim().isEmpty())
            st.addProperty(name.matches(".*[\\u0600-\\u06FF].*") ? "ar" : "en", name.trim());
        setRef(d, st, "gender", p.get("@type_id"), "genders");
        setRef(d, st, "religion", p.get("@religion_id"), "religions");
        setRef(d, st, "nationality", p.get("@nationality_id"), "nationalities");
        setRef(d, st, "type", p.get("@education_type_id"), "edutypes");
        setRef(d, st, "kind", p.get("@education_kind_id"), "edukinds");
        setRef(d, st, "stage", p.get("@stageid"), "stages");
        setRef(d, st, "class", p.get("@class"), "classes");
        setRef(d, st, "busline", p.get("@buss_Line"), "buslines");
        setRef(d, st, "busdirection", p.get("@buss_direction"), "busdirections");
        for (JsonElement y : d.array("years"))
            if (y.getAsInt() == toInt(p.get("@year")))
                st.addProperty("grade", y.getAsInt());
        for (String who : new String[]{"mother", "father"}) {
            String other = p.get(who.equals("mother") ? "@MotherJobOther" : "@FatherJobOther");
            if ("0".equals(p.get("@" + who + "_job")) && other != null && !other.trim().isEmpty()) {
                st.addProperty(who + "job", 0);
                st.addProperty(who + "jobother", other.trim());
            } else
                setRef(d, st, who + "job", p.get("@" + who + "_job"), "jobs");
        }
        setText(st, "govid", p.get("@ssn"));
        setText(st, "address", p.get("@address"));
        setText(st, "landline", p.get("@hot_number"));
        setText(st, "mail", p.get("@email"));
        setText(st, "mothername", p.get("@mother_Name"));
        setText(st, "mothermobile", p.get("@mother_mobile"));
        String mobile = phone(p.get("@mobile_number"));
        if (mobile.matches("\\d{6,15}"))
            st.addProperty("parent", mobile);
        // the app sends yyyy-MM-dd or yyyy-M-d and reads dd/MM/yyyy back
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
            in.setLenient(false);
            st.addProperty("birthdate", new SimpleDateFormat("dd/MM/yyyy").format(in.parse(p.get("@birthdate"))));
        } catch (ParseException | NullPointerException ignored) {
        }
        String picture = firstFile(files, "@file_path");
        if (!picture.isEmpty())
            st.addProperty("pic", picture);
    }

    private static void setRef(SchoolData d, JsonObject st, String field, String value, String table) {
        int id = toInt(value);
        if (value != null && value.trim().matches("\\d+") && d.get(table, id) != null)
            st.addProperty(field, id);
    }

    private static void setText(JsonObject st, String field, String value) {
        if (value != null && !value.equals("null"))
            st.addProperty(field, value.trim());
    }

    // ---- helpers ----

    private List<Object> students(List<JsonObject> kids) {
        SchoolData d = data;
        List<Object> rows = new ArrayList<>();
        for (JsonObject s : kids) {
            int religion = num(s, "religion"), nationality = num(s, "nationality"), stage = num(s, "stage"),
                    bus = num(s, "busline");
            rows.add(row("id", num(s, "id"), "name", str(s, "en"), "name_ar", str(s, "ar"),
                    "picpath", fileUrl(str(s, "pic")), "parentmobile", str(s, "parent"),
                    "isadmin", num(s, "isadmin"), "birthdate", str(s, "birthdate"),
                    "fk_genderid", num(s, "gender"), "gender", d.name("genders", num(s, "gender"), "en"),
                    "genderar", d.name("genders", num(s, "gender"), "ar"),
                    "fk_religionid", religion, "relgn", d.name("religions", religion, "en"),
                    "relgnar", d.name("religions", religion, "ar"),
                    "nationalityid", String.valueOf(nationality),
                    "nationality", d.name("nationalities", nationality, "en"),
                    "nationality_ar", d.name("nationalities", nationality, "ar"),
                    "fk_edutypeid", num(s, "type"), "edu_type", d.name("edutypes", num(s, "type"), "en"),
                    "fk_edukindid", num(s, "kind"), "edu_kind", d.name("edukinds", num(s, "kind"), "en"),
                    "fk_stageid", stage, "stage", d.name("stages", stage, "en"),
                    "stagear", d.name("stages", stage, "ar"), "grade", num(s, "grade"),
                    "pk_classid", num(s, "class"), "classname", d.name("classes", num(s, "class"), "en"),
                    "busline", bus, "busnameen", d.name("buslines", bus, "en"),
                    "busnamear", d.name("buslines", bus, "ar"), "busdirection", num(s, "busdirection"),
                    "fk_motherjobid", num(s, "motherjob"), "motherjoben", job(d, s, "mother", "en"),
                    "motherjobar", job(d, s, "mother", "ar"), "fk_fatherjobid", num(s, "fatherjob"),
                    "fatherjoben", job(d, s, "father", "en"), "fatherjobar", job(d, s, "father", "ar"),
                    "mothername", str(s, "mothername"), "parentmail", str(s, "mail"),
                    "parentlandline", str(s, "landline"), "emergncynumber", str(s, "landline"),
                    "govstudentid", str(s, "govid"), "address", str(s, "address"),
                    "schoolname", label(d.object("school"), "en"), "schoolnamear", label(d.object("school"), "ar")));
        }
        return rows;
    }

    private static String job(SchoolData d, JsonObject s, String who, String lang) {
        int id = num(s, who + "job");
        return id == 0 ? str(s, who + "jobother") : d.name("jobs", id, lang);
    }

    /** Lookup rows as {idKey: id, nameKey: label[, "code": code]}. */
    private static List<Object> lookups(List<JsonObject> rows, String lang, String idKey, String nameKey,
            String... extra) {
        List<Object> items = new ArrayList<>();
        for (JsonObject o : rows) {
            Map<String, Object> item = row(idKey, num(o, "id"), nameKey, label(o, lang));
            for (String k : extra)
                item.put(k, str(o, k));
            items.add(item);
        }
        return items;
    }

    private static JsonObject vote(SchoolData d, int poll, int student) {
        for (JsonObject v : d.where("votes", "poll", poll))
            if (num(v, "student") == student)
                return v;
        return null;
    }

    /** A poll's option in that language (kept as sent when it is no option). */
    private static String option(JsonObject poll, String choice, String lang) {
        for (String l : new String[]{"en", "ar"}) {
            int i = Arrays.asList(text(poll, "options", l).split(",")).indexOf(choice);
            if (i >= 0)
                return text(poll, "options", lang).split(",")[i];
        }
        return choice;
    }

    /** A row meant for some students ([] = all) is visible to a known student among them. */
    private static boolean visible(JsonObject o, int sid) {
        JsonArray to = o.getAsJsonArray("students");
        return sid >= 0 && (to.size() == 0 || SchoolData.has(to, sid));
    }

    private static boolean matches(JsonObject o, String field, String filter) {
        return filter == null || !filter.trim().matches("\\d+") || num(o, field) == toInt(filter);
    }

    private static void newestFirst(List<JsonObject> rows, String dateKey) {
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, dateKey)).thenComparingInt(o -> num(o, "id"))
                .reversed());
    }

    private Map<String, Object> reply(String state) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (state != null)
            r.put("state", list(row("state", state)));
        r.put("lastupdate", list(row("datetime", data.lastUpdate)));
        return r;
    }

    private String host() {
        return "127.0.0.1:" + http.getListeningPort() + "/";
    }

    private String fileUrl(String name) {
        return name.isEmpty() ? "" : "http://" + host() + "files/" + name;
    }

    private static String firstFile(Map<String, List<String>> files, String key) {
        return files.containsKey(key) ? files.get(key).get(0) : "";
    }

    /** Digits only: the app strips "+", the seed keeps none. */
    static String phone(String value) {
        return value == null ? "" : value.replaceAll("[^0-9]", "");
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys)
            if (p.containsKey(k))
                return p.get(k);
        return null;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
