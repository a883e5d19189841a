// Replacement for the app's own backend, which can't be had here: an in-process HTTP server keeping real state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;
import org.json.JSONObject;

public class Server {
    static final String PROP = "activatelocate.api.url", FAMILY = "Family_Weight";
    static final long DAY = 86_400_000L, TRIAL_DAYS = 14, OTP_TTL = 600_000L;
    static final Set<String> MULTIPART = Set.of("register", "sendOtp", "saveProfile", "standToOn", "chatNotification");
    static final Set<String> OPEN = Set.of("register", "sendOtp", "login", "logout", "forgotPassword", "resetPassword", "chatNotification", "invite", "deleteAccount");
    static final String[] PROFILE = "username surname nickName clientCode email mobile code number images gender age height weight eyeColor hairColor bloodGroup healthCondition serviceNumber jobProfile jobProfileStatus ethenticityType".split(" ");
    static final String EMPTY = "{favorite:[],safehouse:[],schedule:[],nearbyme:[],groupList:[],memberList:[],incidents:[],keywordData:[],addedMembersData:[],notificationList:[],count:0,getEmergencyContact:{seletedContacts:[]},response:'false',contacts:'',civilUnrest:'0',csRv:'0',terroristActivity:'0',highRiskArea:'0',agentAvailability:'0'}";
    static final String SETTINGS = "{disarmPin:'',alert:'25',contacts:'100',civilUnrest:'25',csRv:'25',terroristActivity:'25',highRiskArea:'25',activeLocateMe:'1',deviceSetting:'1',ravenT1:'0',agentAvailability:'0'}";
    static final String PLANS = "[{name:'Basic',monthlyPrice:'4.99',yearlyPrice:'49.99',planDescription:'Phone tree, track & trace, check-in and chat',addOn:[{name:'Phone tree',isNew:0},{name:'Track & trace',isNew:0},{name:'Check-in',isNew:0},{name:'SOS',isNew:1}]},"
            + "{name:'Middleweight',monthlyPrice:'9.99',yearlyPrice:'99.99',planDescription:'Basic plus maps & groups, SOS, STAND-TO and the Active Response Cell',addOn:[{name:'Maps & groups',isNew:0},{name:'SOS',isNew:0},{name:'STAND-TO',isNew:0},{name:'Geofence',isNew:1}]},"
            + "{name:'Overwatch',monthlyPrice:'14.99',yearlyPrice:'149.99',planDescription:'Middleweight plus geofences, safe houses and live location',addOn:[{name:'Geofence',isNew:0},{name:'Safe houses',isNew:0},{name:'Live location',isNew:0}]},"
            + "{name:'Family',monthlyPrice:'24.99',yearlyPrice:'249.99',planDescription:'Geofences and safe houses for you and four members',addOn:[{name:'Geofence',isNew:0},{name:'Safe houses',isNew:0},{name:'Four members',isNew:0}]}]";
    static final String[] KEYWORDS = {"Favourite Location", "Police", "Hospital", "Embassy", "Consulate"};
    static final String[] OPTIONS = {"Theft", "Assault", "Fire", "Accident", "Suspicious person", "Suspicious vehicle", "Civil unrest"};
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static class U {
        String id = UUID.randomUUID().toString(), pw = "", lat = "", lng = "", country = "", plan = "";
        long created = System.currentTimeMillis();
        boolean standTo, sos;
        JsonObject p = new JsonObject(), set = JsonParser.parseString(SETTINGS).getAsJsonObject(), geo;
        List<JsonObject> contacts = new ArrayList<>(), favs = new ArrayList<>(), houses = new ArrayList<>(), schedules = new ArrayList<>(), alerts = new ArrayList<>(), members = new ArrayList<>();
    }

    final HttpServer http;
    final String base;
    final Pubnub pubnub = new Pubnub("local", "local", "", true);
    final Random random = new Random();
    final List<U> users = new ArrayList<>();
    final Map<String, U> sessions = new HashMap<>();
    public final Map<String, String[]> otps = new HashMap<>(); // purpose + mobile: the code texted and when (the tests read it as the phone would)
    final Map<String, byte[]> files = new HashMap<>();
    final List<JsonObject> groups = new ArrayList<>(), reports = new ArrayList<>(), invitations = new ArrayList<>(), purchases = new ArrayList<>();
    JsonObject q;
    U u;
    int st;
    String msg;

    public static Server start() {
        try {
            return new Server();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Server() throws Exception {
        URL url = new URL(System.getProperty(PROP, "http://localhost:8787/"));
        http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        base = "http://" + url.getHost() + ":" + http.getAddress().getPort() + "/";
        System.setProperty(PROP, base);
        files.put("icon.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        http.createContext("/", this::serve);
        http.start();
        pubnub.subscribe("server", new Callback() {
            @Override
            public void successCallback(String channel, Object message) {
                onPubnub(JsonParser.parseString(message.toString()).getAsJsonObject());
            }
        });
    }

    public void stop() {
        http.stop(0);
    }

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1), type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] out = files.get(path.replaceFirst("^files/", ""));
        try {
            if (!path.startsWith("files/")) {
                JsonObject req = new JsonObject();
                Map<String, byte[]> up = new HashMap<>();
                byte[] body = ex.getRequestBody().readAllBytes();
                boolean multipart = type != null && type.startsWith("multipart/form-data");
                if (multipart != MULTIPART.contains(path) || !multipart && (type == null || !type.startsWith("application/json"))) out = null;
                else {
                    if (multipart) {
                        MultipartReader r = new MultipartReader(ResponseBody.create(body, MediaType.get(type)));
                        for (MultipartReader.Part part; (part = r.nextPart()) != null; ) {
                            String cd = part.headers().get("Content-Disposition");
                            String name = cd.replaceFirst("(?s).*?; name=\"([^\"]*)\".*", "$1");
                            if (cd.contains("filename=")) up.put(name, part.body().readByteArray());
                            else req.addProperty(name, part.body().readUtf8());
                        }
                    } else req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject res = handle(path, req, up);
                    out = res == null ? null : res.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            if (out != null) ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        }
        ex.close();
    }

    synchronized JsonObject handle(String path, JsonObject req, Map<String, byte[]> up) {
        q = req;
        st = 1;
        msg = "success";
        u = sessions.get(s("sessionToken"));
        if (u == null && !OPEN.contains(path))
            return o("responseStatus", 0, "responseMsgCode", "Your session has ended, please log in again", "responseInvalid", 1, "responseData", JsonParser.parseString(EMPTY));
        JsonObject d = new JsonObject();
        String m = s("mobile");
        U x;
        JsonObject g;
        switch (path) {
            case "register", "sendOtp" -> {
                boolean taken = users.stream().anyMatch(y -> str(y.p, "mobile").equals(m) || !s("email").isEmpty() && str(y.p, "email").equalsIgnoreCase(s("email")));
                if (taken) fail("This mobile number or email is already registered");
                else if (!s("requestType").equals("3")) d = otp("signup", m);
                else if (wrong("signup" + m)) fail("Please Enter Correct OTP");
                else if (otps.remove("signup" + m) == null) fail("Please verify your mobile number first");
                else {
                    users.add(u = new U());
                    for (String k : PROFILE) u.p.addProperty(k, s(k));
                    u.p.addProperty("rating", "1");
                    u.p.add("passport", o("passportNumber", "", "validFrom", "", "validTo", ""));
                    u.p.addProperty("images", up.containsKey("profile_image") ? store(up.get("profile_image")) : "");
                    u.pw = s("password");
                    locate(u, s("latitude"), s("longitude"));
                    d = login();
                    msg = "Account created";
                }
            }
            case "login" -> {
                x = find(m);
                if (x == null || !x.pw.equals(s("password"))) fail("Invalid mobile number or password");
                else {
                    u = x;
                    locate(u, s("latitude"), s("longitude"));
                    d = login();
                    msg = "Login successful";
                }
            }
            case "logout" -> sessions.remove(s("sessionToken"));
            case "deleteAccount" -> {
                if (u != null) {
                    users.remove(u);
                    sessions.values().removeIf(y -> y == u);
                    groups.removeIf(y -> str(y, "ownerId").equals(u.id));
                    for (JsonObject y : groups) y.getAsJsonArray("members").remove(new JsonPrimitive(u.id));
                }
            }
            case "forgotPassword" -> {
                if (find(m) == null) fail("This mobile number is not registered");
                else d = otp("reset", m);
            }
            case "resetPassword" -> {
                x = find(m);
                if (x != null && wrong("reset" + m)) fail("Please Enter Correct OTP");
                else if (x == null || otps.remove("reset" + m) == null) fail("Please verify your mobile number first");
                else {
                    x.pw = s("password");
                    while (sessions.values().remove(x)) ;
                    msg = "Password changed, please log in";
                }
            }
            case "changePassword" -> {
                if (!u.pw.equals(s("oldPassword"))) fail("Old password is incorrect");
                else {
                    u.pw = s("newPassword");
                    msg = "Password changed";
                }
            }
            case "plans" -> d.add("plans", JsonParser.parseString(PLANS));
            case "saveProfile" -> {
                for (String k : PROFILE) if (q.has(k) && !k.matches("email|mobile|code|number|images")) u.p.addProperty(k, s(k));
                u.p.addProperty("username", s("name"));
                u.p.add("passport", o("passportNumber", s("passportNumber"), "validFrom", day(s("fromDate")), "validTo", day(s("toDate"))));
                if (up.containsKey("profile_image")) u.p.addProperty("images", store(up.get("profile_image")));
                d.add("profile", profile(u));
                msg = "Profile saved";
            }
            case "profile" -> d.add("profile", profile(u));
            case "saveContacts", "updateContacts" -> {
                u.contacts.clear();
                for (JsonElement e : q.getAsJsonArray("contacts")) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject old = first(u.contacts, "mobile", str(c, "mobile"));
                    JsonArray ao = old == null ? new JsonArray() : old.getAsJsonArray("accessOption");
                    for (JsonElement a : c.getAsJsonArray("accessOption")) if (!ao.contains(a)) ao.add(a.getAsInt());
                    if (old == null) u.contacts.add(old = new JsonObject());
                    old.add("name", c.get("name"));
                    old.add("mobile", c.get("mobile"));
                    old.add("accessOption", ao);
                }
                msg = "Contacts saved";
            }
            case "contacts" -> {
                JsonArray l = new JsonArray();
                String a = s("accessOption");
                for (JsonObject c : u.contacts)
                    if (!a.matches("[123]") || c.getAsJsonArray("accessOption").contains(new JsonPrimitive(Integer.parseInt(a)))) {
                        x = find(str(c, "mobile"));
                        JsonObject e = c.deepCopy();
                        e.addProperty("userId", x == null ? "" : x.id);
                        e.addProperty("image", x == null ? "" : str(x.p, "images"));
                        e.addProperty("lattitude", x == null ? "" : x.lat);
                        e.addProperty("longitude", x == null ? "" : x.lng);
                        l.add(e);
                    }
                d.add("getEmergencyContact", o("seletedContacts", l));
            }
            case "standToOn", "sos" -> {
                // tc 113 during an SOS, or with a recording, is the SOS's recording (AudioService): it goes with the SOS alert
                boolean rec = path.equals("standToOn") && (u.sos || up.containsKey("audio_file")), on = !rec && (path.equals("standToOn") || s("enable").equals("1"));
                if (path.equals("sos")) u.sos = on;
                else if (!rec) u.standTo = true;
                String audio = up.containsKey("audio_file") ? store(up.get("audio_file")) : "";
                if (on) for (U c : watchers(u, 0)) alert(c, u, path.equals("sos") ? "sos" : "standto", path.equals("sos") ? "SOS Emergency" : "STAND-TO", name(u) + (path.equals("sos") ? " needs help" : " is in STAND-TO mode"), audio);
                if (rec && !audio.isEmpty()) for (U c : watchers(u, 0)) c.alerts.stream().filter(a -> str(a.getAsJsonObject("data"), "type").equals("sos") && str(a.getAsJsonObject("data"), "sender_id").equals(u.id))
                        .reduce((a, b) -> b).ifPresent(a -> a.addProperty("audioUrl", audio));
                msg = on || rec ? "enabled" : "disabled";
            }
            case "standToOff" -> {
                u.standTo = false;
                msg = "disabled";
            }
            case "sosState" -> {
                if (!s("countryName").isEmpty()) u.country = s("countryName");
                d.add("otp", o("screenLock", u.sos, "standTo", u.standTo));
            }
            case "alerts", "alertCount" -> {
                JsonArray l = new JsonArray();
                int n = 0;
                for (int i = u.alerts.size() - 1; i >= 0; i--) {
                    JsonObject a = u.alerts.get(i);
                    l.add(a.deepCopy());
                    if (str(a, "readStatus").equals("0")) n++;
                    if (path.equals("alerts")) a.addProperty("readStatus", "1");
                }
                d = o("count", n, "notificationList", l);
            }
            case "chatNotification" -> {
                x = byId(s("replier_id"));
                U from = byId(s("sender_id"));
                if (x == null || from == null) fail("Unknown user");
                else alert(x, from, "chat", "New message", s("sender_name") + ": " + s("file_upload"), "");
            }
            case "invite" -> {
                invitations.add(o("phone", s("phone"), "requesterId", u == null ? "" : u.id, "createdAt", ISO.format(Instant.now())));
                System.out.println("SMS to " + s("phone") + ": you are invited to join the app to share your safety phone tree");
                msg = "(invitation sent)";
            }
            case "purchase" -> {
                if (s("orderId").isEmpty() || s("purchaseToken").isEmpty() || !s("planName").matches("(Light|Middle|Heavy|Family)_Weight")) {
                    fail("No purchase to record");
                    d.addProperty("response", "false");
                } else {
                    purchases.add(q.deepCopy());
                    purchases.get(purchases.size() - 1).addProperty("userId", u.id);
                    u.plan = s("planName");
                    d.addProperty("response", "true");
                    msg = "Subscription saved";
                }
            }
            case "addMember" -> {
                if (!u.plan.equals(FAMILY)) fail("planRequired");
                else if (m.equals(str(u.p, "mobile")) || first(u.members, "mobile", m) != null || owner(find(m)) != null) fail("notAllowed");
                else if (u.members.size() >= 4) fail("limitReached");
                else {
                    u.members.add(o("_id", UUID.randomUUID().toString(), "name", s("name"), "mobile", m, "email", s("email")));
                    msg = "memberAdded";
                }
            }
            case "members" -> d.add("addedMembersData", arr(u.members));
            case "removeMember" -> {
                if (!u.members.removeIf(y -> str(y, "_id").equals(s("memberId")))) fail("Member not found");
                else msg = "Member removed";
            }
            case "keywords", "incidentOptions" -> {
                JsonArray l = new JsonArray();
                for (String k : path.equals("keywords") ? KEYWORDS : OPTIONS) l.add(o("name", k, "image", base + "files/icon.png"));
                d.add("keywordData", l);
            }
            case "settings" -> d = u.set.deepCopy();
            case "saveSettings" -> {
                for (String k : u.set.keySet()) if (!s(k).isEmpty()) u.set.addProperty(k, s(k));
                msg = "settingUpdated";
            }
            case "saveFavourite", "saveSafeHouse" -> {
                (path.equals("saveFavourite") ? u.favs : u.houses).add(o("_id", UUID.randomUUID().toString(), "userId", u.id, "locationName", s("locationName"), "phone", s("phone"), "lattitude", s("lattitude"), "longitude", s("longitude")));
                msg = path.equals("saveFavourite") ? "Location saved" : "dataSaved";
            }
            case "favourites" -> d.add("favorite", arr(u.favs));
            case "safeHouses" -> d.add("safehouse", arr(u.houses));
            case "deleteFavourite", "deleteSafeHouse" -> {
                if (!(path.equals("deleteFavourite") ? u.favs : u.houses).removeIf(y -> str(y, "_id").equals(s("_id")))) fail("Location not found");
                else msg = path.equals("deleteFavourite") ? "deleted" : "dataSaved";
            }
            case "saveSchedule" -> {
                u.schedules.add(o("_id", UUID.randomUUID().toString(), "userId", u.id, "date", day(s("date")), "arrival_time", s("arrival_time"), "departure_time", s("departure_time"),
                        "location_name", s("location_name"), "lattitude", s("lattitude"), "longitude", s("longitude"), "utcOffset", s("utcOffset"), "isActive", false));
                msg = "Schedule saved";
            }
            case "schedules" -> d.add("schedule", arr(u.schedules.stream().filter(y -> str(y, "date").equals(day(s("date")))).toList()));
            case "scheduleDates" -> {
                JsonArray l = new JsonArray();
                u.schedules.stream().map(y -> str(y, "date")).distinct().forEach(y -> l.add(o("date", y)));
                d.add("schedule", l);
            }
            case "upcomingSchedule" -> d.add("schedule", arr(u.schedules.stream().filter(y -> str(y, "date").compareTo(LocalDate.now().toString()) >= 0)
                    .sorted(Comparator.comparing((JsonObject y) -> str(y, "date")).reversed()).toList()));
            case "checkIn" -> {
                g = first(u.schedules, "_id", s("scheduleId"));
                if (g == null) fail("Schedule not found");
                else {
                    g.addProperty("isActive", true);
                    for (U c : watchers(u, 0)) alert(c, u, "checkin", "Check-in", name(u) + " checked in at " + str(g, "location_name"), "");
                    msg = "Checked in";
                }
            }
            case "saveGeofence" -> {
                u.geo = o("_id", u.geo == null ? UUID.randomUUID().toString() : str(u.geo, "_id"), "userId", u.id, "locationName", s("locationName"), "locationRadius", s("locationRadius"),
                        "lattitude", s("lattitude"), "longitude", s("longitude"), "alertStatus", s("alertStatus"), "reqType", s("reqType"));
                watchers(u, 3).forEach(this::pushGeofences);
                msg = "Geofence saved";
            }
            case "geofence" -> {
                if (u.geo == null) fail("noGeofence");
                else d.add("geo", u.geo);
            }
            case "deleteGeofence" -> {
                if (u.geo == null) fail("noGeofence");
                else {
                    u.geo = null;
                    watchers(u, 3).forEach(this::pushGeofences);
                    msg = "Geofence deleted";
                }
            }
            case "geofenceEvent" -> {
                x = byId(s("userId"));
                if (x == null || x.geo == null || !str(x.geo, "_id").equals(s("geofenceId"))) fail("Geofence not found");
                else alert(x, u, "geofence", "Geofence " + s("alertStatus"), name(u) + (s("alertStatus").equals("Enter") ? " entered " : " left ") + str(x.geo, "locationName"), "");
            }
            case "nearby" -> {
                JsonArray l = new JsonArray();
                int r = Integer.parseInt(str(u.set, "contacts").isEmpty() ? "100" : str(u.set, "contacts"));
                for (U y : users)
                    if (y != u && !y.lat.isEmpty() && (r >= 100 ? y.country.equals(u.country) : !u.lat.isEmpty() && miles(u, y) <= r))
                        l.add(o("_id", y.id, "username", str(y.p, "username"), "mobile", str(y.p, "mobile"), "images", str(y.p, "images"), "latitude", Double.parseDouble(y.lat), "longitude", Double.parseDouble(y.lng)));
                d.add("nearbyme", l);
            }
            case "saveGroup" -> {
                g = s("groupId").isEmpty() ? o("_id", UUID.randomUUID().toString(), "ownerId", u.id) : first(groups, "_id", s("groupId"));
                if (g == null || !str(g, "ownerId").equals(u.id)) fail("Group not found");
                else {
                    JsonArray l = new JsonArray();
                    l.add(u.id);
                    for (JsonElement e : q.getAsJsonArray("members")) if (byId(e.getAsString()) != null && !l.contains(e)) l.add(e);
                    g.addProperty("groupName", s("groupName"));
                    g.add("members", l);
                    if (!groups.contains(g)) groups.add(g);
                    d = o("_id", str(g, "_id"), "groupName", s("groupName"));
                    msg = "Group saved";
                }
            }
            case "groups" -> {
                JsonArray l = new JsonArray();
                for (JsonObject y : mine()) l.add(o("_id", str(y, "_id"), "groupName", str(y, "groupName")));
                d.add("groupList", l);
            }
            case "groupMembers", "groupNotification" -> {
                g = mine().stream().filter(y -> str(y, "_id").equals(s("groupId"))).findFirst().orElse(null);
                JsonArray l = new JsonArray();
                if (g == null) fail("Group not found");
                else for (JsonElement e : g.getAsJsonArray("members")) {
                    x = byId(e.getAsString());
                    if (path.equals("groupMembers")) l.add(o("_id", x.id, "id", x.id, "name", name(x), "images", str(x.p, "images"), "latitude", x.lat, "longitude", x.lng, "isMember", true));
                    else if (x != u) alert(x, u, "group", str(g, "groupName"), name(u) + ": " + s("message"), "");
                }
                d.add("memberList", l);
            }
            case "shareLocation" -> {
                x = byId(s("otherUserId"));
                if (x == null) fail("processFailed");
                else {
                    alert(x, u, "location", "Live location", name(u) + " shared a live location", "");
                    publish(x.id, o("sender", u.id, "content", o("latitude", u.lat, "longitude", u.lng)));
                    msg = "Live location shared";
                }
            }
            case "incidents" -> {
                JsonArray l = new JsonArray();
                for (JsonObject y : reports)
                    if (y.has("latitude")) l.add(o("type", str(y, "topic"), "title", str(y, "topic"), "locationName", str(y, "address"), "incidentDetails", str(y, "comment"), "burnTime", str(y, "createdAt"),
                            "impact", "", "recommendation", "", "casualities", "", "icon", base + "files/icon.png", "lattitude", str(y, "latitude"), "longitude", str(y, "longitude")));
                d.add("incidents", l);
            }
            case "arcTopic", "arcLocation" -> {
                JsonObject y = q.deepCopy();
                y.remove("sessionToken");
                y.addProperty("userId", u.id);
                y.addProperty("createdAt", ISO.format(Instant.now()));
                reports.add(y);
                locate(u, s("latitude"), s("longitude"));
                msg = "Sent to the Active Response Cell";
            }
            default -> {
                return null;
            }
        }
        return o("responseStatus", st, "responseMsgCode", msg, "responseInvalid", 0, "responseData", d);
    }

    synchronized void onPubnub(JsonObject m) {
        U x = byId(str(m, "userId"));
        if (x == null) return;
        if (str(m, "rq_tp").equals("1")) {
            locate(x, str(m, "lt"), str(m, "lg"));
            pushGeofences(x);
        } else if (!x.lat.isEmpty()) publish(str(m, "chn"), o("sender", x.id, "content", o("latitude", x.lat, "longitude", x.lng)));
    }

    void pushGeofences(U x) {
        JsonArray l = new JsonArray();
        for (U y : users) if (y.geo != null && watchers(y, 3).contains(x)) l.add(y.geo);
        publish(x.id, o("content", l));
    }

    void publish(String channel, JsonObject m) {
        try {
            pubnub.publish(channel, new JSONObject(m.toString()), new Callback() {
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject login() {
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        JsonObject r = o("sessionToken", token, "profile", profile(u), "pubnubPublishKey", "local", "pubnubSubscribeKey", "local", "pubnubChannel", u.id, "serverChannel", "server");
        U a = find(System.getProperty("activatelocate.admin", ""));
        if (a != null && a != u) o("adminId", a.id, "adminName", name(a), "adminImage", str(a.p, "images")).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return r;
    }

    JsonObject profile(U x) {
        U ow = owner(x);
        String plan = ow == null ? x.plan : ow.plan;
        JsonObject r = x.p.deepCopy();
        r.addProperty("_id", x.id);
        r.addProperty("isMember", String.valueOf(ow != null));
        r.addProperty("subscriptionPlan", plan);
        r.addProperty("subscriptionPlanStatus", String.valueOf(!plan.isEmpty()));
        r.addProperty("disarmPin", str(x.set, "disarmPin"));
        r.addProperty("trialPlanExpired", plan.isEmpty() && System.currentTimeMillis() - x.created > TRIAL_DAYS * DAY);
        return r;
    }

    JsonObject otp(String purpose, String mobile) {
        String[] o = otps.get(purpose + mobile);
        if (o == null || System.currentTimeMillis() - Long.parseLong(o[1]) > OTP_TTL) {
            otps.put(purpose + mobile, o = new String[]{String.format("%04d", random.nextInt(10000)), String.valueOf(System.currentTimeMillis())});
            System.out.println("SMS to " + mobile + ": your verification code is " + o[0]);
        }
        msg = "OTP sent to " + mobile;
        return new JsonObject(); // the code goes by SMS alone: the app sends back the one typed, as "otp"
    }

    /** Whether a code was texted for [key] (purpose + mobile) and the request's "otp" is not that code. */
    boolean wrong(String key) {
        String[] o = otps.get(key);
        return o != null && !o[0].equals(s("otp"));
    }

    void alert(U to, U from, String type, String title, String message, String audio) {
        to.alerts.add(o("_id", UUID.randomUUID().toString(), "readStatus", "0", "audioUrl", audio, "createdAt", ISO.format(Instant.now()), "data", o("type", type, "title", title, "message", message,
                "sender_id", from.id, "sender_name", name(from), "sender_mobile", str(from.p, "mobile"), "sender_lattitude", from.lat, "sender_longitude", from.lng, "image", str(from.p, "images"))));
    }

    List<U> watchers(U x, int access) {
        List<U> l = new ArrayList<>();
        for (JsonObject c : x.contacts) {
            U y = find(str(c, "mobile"));
            if (y != null && (access == 0 || c.getAsJsonArray("accessOption").contains(new JsonPrimitive(access)))) l.add(y);
        }
        return l;
    }

    List<JsonObject> mine() {
        return groups.stream().filter(y -> y.getAsJsonArray("members").contains(new JsonPrimitive(u.id))).toList();
    }

    U owner(U x) {
        return x == null ? null : users.stream().filter(y -> first(y.members, "mobile", str(x.p, "mobile")) != null).findFirst().orElse(null);
    }

    U find(String mobile) {
        return users.stream().filter(y -> str(y.p, "mobile").equals(mobile)).findFirst().orElse(null);
    }

    U byId(String id) {
        return users.stream().filter(y -> y.id.equals(id)).findFirst().orElse(null);
    }

    void locate(U x, String lat, String lng) {
        if (!lat.isEmpty() && !lng.isEmpty()) {
            x.lat = lat;
            x.lng = lng;
        }
    }

    String store(byte[] b) {
        String n = UUID.randomUUID() + ".bin";
        files.put(n, b);
        return base + "files/" + n;
    }

    void fail(String m) {
        st = 0;
        msg = m;
    }

    String s(String k) {
        return str(q, k);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String name(U x) {
        return (str(x.p, "username") + " " + str(x.p, "surname")).trim();
    }

    static String day(String d) {
        try {
            return LocalDate.parse(d, DateTimeFormatter.ofPattern("y-M-d")) + "T00:00:00.000Z";
        } catch (Exception e) {
            return d;
        }
    }

    static double miles(U a, U b) {
        double la = Math.toRadians(Double.parseDouble(a.lat)), lb = Math.toRadians(Double.parseDouble(b.lat)), dl = Math.toRadians(Double.parseDouble(b.lng) - Double.parseDouble(a.lng));
        return 3958.8 * Math.acos(Math.min(1, Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(dl)));
    }

    static JsonObject first(List<JsonObject> l, String k, String v) {
        return l.stream().filter(y -> str(y, k).equals(v)).findFirst().orElse(null);
    }

    static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            r.add((String) kv[i], v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n) : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(String.valueOf(v)));
        }
        return r;
    }
}
