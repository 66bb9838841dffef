/*
 * Part of the replacement for the push service (wellevik.com/api/v2/): registers devices and gives
 * keys, keeps tokens, tags, channels, MSISDN pins, locations and sending statuses, checks the Basic
 * Authorization header, and answers with the status codes the SDK's tasks test for.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import stubserver.ReplacementServer.Reply;
import stubserver.ReplacementServer.Req;

/**
 * The push half of the server. Its maps are live: a test may read or change them between calls.
 */
public final class PushApi {

    /** An application: its key, the limited API key of its Basic credentials, and its channels. */
    public static final class App {
        public final String key;
        public final String apiKey;
        public final List<String> channels = new ArrayList<>();

        public App(String key, String apiKey, List<String> channels) {
            this.key = key;
            this.apiKey = apiKey;
            this.channels.addAll(channels);
        }
    }

    /** A registered device and what the SDK has sent for it. */
    public static final class Device {
        public final String key;
        public final String appKey;
        public JsonObject details;
        public String token;
        public String msisdn;
        /** The pin last sent for {@link #pinMsisdn}, until it is verified. */
        public String pin;
        public String pinMsisdn;
        public final Map<String, String> tags = new LinkedHashMap<>();
        public final List<String> channels = new ArrayList<>();
        public final List<JsonObject> locations = new ArrayList<>();
        final Date created = new Date();
        Date updated = created;

        Device(String key, String appKey, JsonObject details) {
            this.key = key;
            this.appKey = appKey;
            this.details = details;
        }
    }

    private static final String TAG_KEY = "^[A-Za-z0-9-_]{1,50}$";

    /** The name the channels' ETag goes under; an HTTP/2 server sends it as "etag". */
    public volatile String etagHeader = "ETag";

    private final Map<String, App> mApps = new LinkedHashMap<>();
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    private final Map<String, String> mSendingStatuses = new LinkedHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    PushApi(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("applications")) {
            JsonObject a = e.getAsJsonObject();
            List<String> channels = new ArrayList<>();
            for (JsonElement c : a.getAsJsonArray("channels")) channels.add(c.getAsString());
            App app = new App(a.get("key").getAsString(), a.get("apiKey").getAsString(), channels);
            mApps.put(app.key, app);
        }
    }

    /** Applications by key. */
    public synchronized Map<String, App> apps() {
        return mApps;
    }

    /** Registered devices by key; a deleted device is gone from here. */
    public synchronized Map<String, Device> devices() {
        return mDevices;
    }

    /** Last reported status by sending key. */
    public synchronized Map<String, String> sendingStatuses() {
        return mSendingStatuses;
    }

    synchronized Reply handle(Req req, String path) {
        String[] p = path.split("/");
        App caller = authorizedApp(req);
        if (caller == null) {
            return Reply.error(401, "Missing or wrong credentials.");
        }
        // sendings/{device_key}/status
        if (p.length == 3 && p[0].equals("sendings") && p[2].equals("status") && req.method.equals("PUT")) {
            Device d = mDevices.get(p[1]);
            if (d == null || !d.appKey.equals(caller.key)) return Reply.error(404, "Device not found.");
            for (JsonElement e : req.body.getAsJsonArray("statuses")) {
                JsonObject s = e.getAsJsonObject();
                mSendingStatuses.put(s.get("sending_key").getAsString(), s.get("status").getAsString());
            }
            return Reply.empty(204);
        }
        if (p.length < 3 || !p[0].equals("applications") || !p[1].equals(caller.key)) {
            return Reply.error(p.length >= 2 && p[0].equals("applications") ? 401 : 404, "No such path for this application.");
        }
        // applications/{application_key}/channels
        if (p.length == 3 && p[2].equals("channels") && req.method.equals("GET")) {
            String etag = "\"" + Integer.toHexString(caller.channels.hashCode()) + "\"";
            if (etag.equals(req.headers.get("If-None-Match"))) {
                return Reply.empty(304).header(etagHeader, etag);
            }
            JsonObject data = new JsonObject();
            data.add("channels", strings(caller.channels));
            return success(200, data).header(etagHeader, etag);
        }
        if (!p[2].equals("devices")) {
            return Reply.error(404, "No such path.");
        }
        // applications/{application_key}/devices
        if (p.length == 3) {
            if (!req.method.equals("POST")) return Reply.error(405, "Method not allowed.");
            Device d = new Device(newKey(), caller.key, req.body);
            mDevices.put(d.key, d);
            return success(201, deviceData(d));
        }
        Device d = mDevices.get(p[3]);
        if (d == null || !d.appKey.equals(caller.key)) {
            return Reply.error(404, "Device not found.");
        }
        String sub = p.length > 4 ? p[4] : "";
        switch (req.method + " " + sub) {
            case "GET ":
                return success(200, deviceData(d));
            case "PUT ":
                d.details = req.body;
                d.updated = new Date();
                return success(200, deviceData(d));
            case "PUT token": {
                String token = string(req.body, "token");
                if (token == null) return Reply.error(400, "A token is required.");
                d.token = token;
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                return success(200, data);
            }
            case "DELETE token":
                d.token = null;
                return Reply.empty(204);
            case "POST msisdn-pin": {
                String msisdn = string(req.body, "msisdn");
                if (msisdn == null || !msisdn.matches("\\+?[0-9]{6,15}")) return Reply.error(400, "A valid msisdn is required.");
                d.pinMsisdn = msisdn;
                d.pin = String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000));
                // The pin would go out by SMS; here it is printed and kept on the device.
                System.out.println("Push service: verification pin for " + msisdn + " is " + d.pin);
                JsonObject data = new JsonObject();
                data.addProperty("msisdn", msisdn);
                return success(200, data);
            }
            case "PUT msisdn": {
                String msisdn = string(req.body, "msisdn");
                if (d.pin == null || !d.pin.equals(string(req.body, "pin")) || !d.pinMsisdn.equals(msisdn)) {
                    return Reply.error(422, "Wrong verification pin.");
                }
                d.msisdn = msisdn;
                d.pin = null;
                d.pinMsisdn = null;
                JsonObject data = new JsonObject();
                data.addProperty("msisdn", msisdn);
                return success(200, data);
            }
            case "DELETE msisdn":
                d.msisdn = null;
                return Reply.empty(204);
            case "PUT tags": {
                // The tags sent replace the device's; those breaking the key or value rules are dropped.
                d.tags.clear();
                JsonObject tags = req.body.has("tags") ? req.body.getAsJsonObject("tags") : new JsonObject();
                for (Map.Entry<String, JsonElement> e : tags.entrySet()) {
                    String value = e.getValue().isJsonNull() ? null : e.getValue().getAsString();
                    if (e.getKey().matches(TAG_KEY) && (value == null || value.length() <= 255)) d.tags.put(e.getKey(), value);
                }
                JsonObject out = new JsonObject();
                d.tags.forEach(out::addProperty);
                JsonObject data = new JsonObject();
                data.add("tags", out);
                return success(200, data);
            }
            case "PUT location": {
                JsonObject l = location(req.body);
                if (l == null) return Reply.error(400, "A location needs lat and lon.");
                d.locations.add(l);
                return success(200, l.deepCopy());
            }
            case "PUT channels": {
                // Only the application's own channels can be subscribed to.
                d.channels.clear();
                JsonArray out = new JsonArray();
                for (JsonElement e : req.body.getAsJsonArray("channels")) {
                    String name = e.getAsString();
                    if (caller.channels.contains(name) && !d.channels.contains(name)) {
                        d.channels.add(name);
                        JsonObject c = new JsonObject();
                        c.addProperty("id", String.valueOf(caller.channels.indexOf(name) + 1));
                        c.addProperty("device_id", d.key);
                        c.addProperty("channel", name);
                        out.add(c);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("channels", out);
                return success(200, data);
            }
            default:
                return Reply.error(404, "No such path.");
        }
    }

    /** The application named by the Basic credentials ("Basic " + Base64 of "appKey:apiKey"), or null. */
    private App authorizedApp(Req req) {
        String header = req.headers.get("Authorization");
        if (header == null || !header.startsWith("Basic ")) return null;
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        App app = colon < 0 ? null : mApps.get(decoded.substring(0, colon));
        return app != null && app.apiKey.equals(decoded.substring(colon + 1)) ? app : null;
    }

    private JsonObject deviceData(Device d) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject data = new JsonObject();
        data.addProperty("key", d.key);
        data.addProperty("token", d.token);
        data.addProperty("alias", string(d.details, "alias"));
        data.addProperty("identifier", string(d.details, "identifier"));
        data.addProperty("active", 1);
        data.addProperty("created", utc.format(d.created));
        data.addProperty("updated", utc.format(d.updated));
        return data;
    }

    private String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject location(JsonObject in) {
        JsonElement lat = in.get("lat");
        JsonElement lon = in.get("lon");
        if (lat == null || lon == null) return null;
        JsonObject l = new JsonObject();
        l.addProperty("lat", lat.getAsDouble());
        l.addProperty("lon", lon.getAsDouble());
        l.addProperty("timestamp", in.has("timestamp") ? in.get("timestamp").getAsLong() : System.currentTimeMillis());
        return l;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static String string(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static Reply success(int status, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("data", data);
        return Reply.json(status, o);
    }
}
