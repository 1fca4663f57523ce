// Stand-in for the app's REST API server (urls.baseUrl): answers the app's calls under /api/ from data kept in memory.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.HashSet;
import java.util.UUID;

public class ApiServer {
    public static final String BUCKET = "pinglearn", AVATAR_FOLDER = "avatars";
    static final int PAGE = 10;
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final File avatars;
    public final List<Map<String, Object>> users = new ArrayList<>(), feedback = new ArrayList<>(),
            reports = new ArrayList<>(), messages = new ArrayList<>();
    public final Map<String, String> otps = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Random random = new Random();
    private int nextId = 1;
    public final StorageServer storage;

    public ApiServer(int port, File avatarFolder) throws IOException {
        avatars = avatarFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/" + BUCKET + "/" + AVATAR_FOLDER + "/", this::avatar);
        storage = new StorageServer(server, Files.createTempDirectory("pinglearn-storage").toFile());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        System.out.println("API stand-in on http://127.0.0.1:" + s.port() + "/api/");
    }

    private void avatar(HttpExchange ex) throws IOException {
        File f = avatars == null ? null : new File(avatars, new File(ex.getRequestURI().getPath()).getName());
        if (f == null || !f.isFile()) {
            send(ex, 404, new byte[0]);
        } else {
            send(ex, 200, Files.readAllBytes(f.toPath()));
        }
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(5);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> in = new HashMap<>();
        if (body.startsWith("{")) {
            in = gson.fromJson(body, Map.class);
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                in.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        Map<String, Object> out;
        synchronized (this) {
            out = answer(path, in);
        }
        if (out == null) {
            send(ex, 404, new byte[0]);
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json");
            send(ex, 200, gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return String.valueOf(((Number) v).longValue());
        return v == null ? "" : v.toString();
    }

    static Map<String, Object> reply(String status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    /** A user by id, phone (with or without its dialling code), e-mail, or the field key. */
    public Map<String, Object> find(String key, String value) {
        if (value.isEmpty()) return null;
        for (Map<String, Object> u : users) {
            if (key == null ? value.equals(u.get("id")) || value.equals(u.get("phone")) || value.equals(u.get("email"))
                    || value.equals(str(u, "cCode") + u.get("phone")) : value.equals(u.get(key))) return u;
        }
        return null;
    }

    private static Map<String, Object> withUser(Map<String, Object> out, Map<String, Object> user) {
        Map<String, Object> data = new LinkedHashMap<>(user);
        data.remove("password");
        out.put("token", data.remove("token"));
        out.put("data", data);
        return out;
    }

    private Map<String, Object> answer(String path, Map<String, Object> in) {
        String phone = str(in, "phone");
        Map<String, Object> user = find(null, str(in, "userId"));
        Map<String, Object> out = reply("success", "Done");
        switch (path) {
            case "signup/sendotp":
            case "sendotp":
                boolean known = find("phone", phone) != null || find("email", str(in, "email")) != null;
                if (phone.length() < 4) return reply("error", "Enter a valid mobile number");
                if (known == path.startsWith("signup")) {
                    return reply("error", known ? "This number or e-mail is already registered" : "No account with this number");
                }
                String otp = String.valueOf(1000 + random.nextInt(9000));
                otps.put(phone, otp);
                verified.remove(phone);
                System.out.println("OTP for " + str(in, "cCode") + " " + phone + ": " + otp);
                return reply("success", "OTP sent");
            case "signup/verifyotp":
            case "verifyotp":
                if (!otps.containsKey(phone) || !otps.get(phone).equals(str(in, "otp"))) return reply("error", "Wrong OTP");
                verified.add(phone);
                return reply("success", "OTP verified");
            case "signup":
                if (find("phone", phone) != null || find("email", str(in, "email")) != null) {
                    return reply("error", "This number or e-mail is already registered");
                }
                user = new LinkedHashMap<>();
                user.put("id", String.valueOf(nextId++));
                for (String k : Arrays.asList("firstName", "secondName", "phone", "cCode", "email", "password", "dob", "regToken")) {
                    user.put(k, str(in, k));
                }
                for (String k : Arrays.asList("grade", "city", "school")) {
                    user.put(k, "");
                }
                user.put("fbid", str(in, "fbId"));
                user.put("gid", str(in, "gId"));
                user.put("uniqueCode", "PL" + (1000 + users.size() + 1));
                Map<String, Object> referrer = find("uniqueCode", str(in, "referralCode"));
                user.put("coins", String.valueOf(referrer == null ? 10 : 60));
                user.put("blockingStatus", false);
                user.put("token", UUID.randomUUID().toString());
                users.add(user);
                out = reply("success", "Signed up");
                return withUser(out, user);
            case "login":
                String fbid = str(in, "fbid"), gid = str(in, "gid");
                user = !fbid.isEmpty() && !fbid.equals("1") ? find("fbid", fbid)
                        : !gid.isEmpty() && !gid.equals("1") ? find("gid", gid) : find(null, str(in, "username"));
                if (user == null) return reply("error", "No account found");
                if (!str(in, "username").isEmpty() && !user.get("password").equals(str(in, "password"))) {
                    return reply("error", "Wrong password");
                }
                user.put("regToken", str(in, "regToken"));
                out = reply("success", "Logged in");
                return withUser(out, user);
            case "forgot":
                user = find(null, str(in, "username"));
                if (user == null || !verified.remove(str(user, "phone"))) return reply("error", "Verify your number first");
                user.put("password", str(in, "password"));
                return reply("success", "Password changed");
            case "change":
                user = find(null, str(in, "username"));
                if (user == null || !user.get("password").equals(str(in, "password"))) return reply("error", "Old password is wrong");
                user.put("password", str(in, "newpassword"));
                return reply("success", "Password changed");
            case "userdetails":
                if (user == null) return reply("error", "No account found");
                for (String k : Arrays.asList("grade", "city", "school", "firstName", "lastName")) {
                    if (in.get(k) != null) user.put(k.equals("lastName") ? "secondName" : k, str(in, k));
                }
                return reply("success", "Details saved");
            case "feedback":
            case "report":
                Map<String, Object> entry = new LinkedHashMap<>(in);
                entry.put("id", String.valueOf(nextId++));
                entry.put("appversion", str(in, "app"));
                entry.put("response", "");
                (path.equals("report") ? reports : feedback).add(entry);
                return reply("success", path.equals("report") ? "Reported" : "Thank you for your feedback");
            case "feedback/view":
            case "report/view":
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> e : path.startsWith("report") ? reports : feedback) {
                    if (str(e, "userId").equals(str(in, "userId"))) list.add(e);
                }
                if (list.isEmpty()) return reply("error", "Nothing found");
                out.put("data", list);
                return out;
            case "sendmsg":
                Map<String, Object> m = new LinkedHashMap<>(in);
                m.put("_id", "m" + nextId++);
                m.put("sendTime", String.valueOf(System.currentTimeMillis()));
                messages.add(m);
                out = reply("success", "Sent");
                out.put("data", m);
                user = find(null, str(in, "stuId"));
                out.put("coins", user == null ? "0" : user.get("coins"));
                return out;
            case "message/page":
                long before = Long.parseLong(str(in, "sendTime"));
                List<Map<String, Object>> older = new ArrayList<>();
                for (Map<String, Object> msg : messages) {
                    if (str(msg, "stuId").equals(str(in, "userId")) && str(msg, "subId").equals(str(in, "subId"))
                            && Long.parseLong(str(msg, "sendTime")) < before) older.add(msg);
                }
                older.sort((a, b) -> Long.compare(Long.parseLong(str(b, "sendTime")), Long.parseLong(str(a, "sendTime"))));
                int from = (Math.max(1, Integer.parseInt(str(in, "page"))) - 1) * PAGE;
                if (from >= older.size()) return reply("error", "No more messages");
                out.put("data", older.subList(from, Math.min(older.size(), from + PAGE)));
                return out;
            case "recv":
                for (Object id : (List<?>) in.getOrDefault("msgId", Collections.emptyList())) {
                    for (Map<String, Object> msg : messages) {
                        if (msg.get("_id").equals(id)) {
                            msg.put("received", true);
                            if (in.get("seenBy") != null) msg.put("seenBy", str(in, "seenBy"));
                        }
                    }
                }
                return out;
            case "logout":
                if (user == null) return reply("error", "No account found");
                if (str(in, "regToken").equals(user.get("regToken"))) user.put("regToken", "");
                return reply("success", "Logged out");
            case "avtars":
                List<Map<String, String>> files = new ArrayList<>();
                String[] names = avatars == null ? null : avatars.list();
                if (names != null) {
                    Arrays.sort(names);
                    for (String n : names) files.add(Collections.singletonMap("url", n));
                }
                out.put("bucket", BUCKET);
                out.put("folder", AVATAR_FOLDER);
                out.put("data", files);
                return out;
            default:
                return null;
        }
    }
}
