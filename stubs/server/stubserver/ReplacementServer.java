/*
 * A replacement for the news API (www.news-site.example/api/mobileapp/3.0/, with versions.txt,
 * advertisements.txt and the splash images) and for the push service (wellevik.com/api/v2/):
 * one small HTTP server on 127.0.0.1 that answers every path the app and the push SDK call,
 * from its own data set (data.json beside this file) and the state that the calls build.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves {@code /api/mobileapp/3.0/…} and {@code /mobile/app/android/…} (news) and {@code /api/v2/…}
 * (push) on one port. Start it with {@link #start(int)} or {@code main}. It speaks plain HTTP/1.1,
 * one request per connection, on its own socket rather than the JDK's HttpServer, because that one
 * rewrites header names ("ETag" goes out as "Etag") and the push SDK looks the ETag up by its exact
 * name.
 */
public final class ReplacementServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String NEWS_PREFIX = "/api/mobileapp/3.0/";
    static final String PUSH_PREFIX = "/api/v2/";

    private final ServerSocket mSocket;
    private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "replacement-server");
        t.setDaemon(true);
        return t;
    });
    private final NewsApi mNews;
    private final PushApi mPush;

    private ReplacementServer(ServerSocket socket, JsonObject data) {
        mSocket = socket;
        mNews = new NewsApi(data.getAsJsonObject("news"));
        mPush = new PushApi(data.getAsJsonObject("push"));
        mPool.execute(() -> {
            while (!mSocket.isClosed()) {
                try {
                    Socket client = mSocket.accept();
                    mPool.execute(() -> serve(client));
                } catch (IOException e) {
                    // Closed by stop().
                }
            }
        });
    }

    /** Starts the server on 127.0.0.1 with the bundled data set; port 0 takes any free port. */
    public static ReplacementServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        JsonObject data = loadData();
        return new ReplacementServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), data);
    }

    /** For example {@code http://127.0.0.1:8089}: the value for the {@code local.server} property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mSocket.getLocalPort();
    }

    public void stop() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // Already closed.
        }
        mPool.shutdownNow();
    }

    /** The news data set and its calls. */
    public NewsApi news() {
        return mNews;
    }

    /** The push service's applications, devices and sending statuses. */
    public PushApi push() {
        return mPush;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Replacement server for the news API and the push service at " + s.baseUrl());
        System.out.println("Run the app with -Dlocal.server=" + s.baseUrl());
        // The server's threads are daemons (so tests end freely); here the main thread keeps it up.
        Thread.currentThread().join();
    }

    /** data.json from the source folder under the working directory. */
    static JsonObject loadData() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "server", "stubserver", "data.json"))) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // Requests and replies.

    /** One parsed request: method, path, decoded query, JSON body (never null) and headers. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final JsonObject body;
        final Map<String, String> headers;

        Req(String method, URI uri, Map<String, String> headers, byte[] content) {
            this.method = method;
            this.headers = headers;
            path = uri.getPath();
            String raw = uri.getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    String key = i < 0 ? pair : pair.substring(0, i);
                    String value = i < 0 ? "" : pair.substring(i + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            String text = new String(content, StandardCharsets.UTF_8).trim();
            JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }

        String query(String name) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        int queryInt(String name, int fallback) {
            try {
                return Integer.parseInt(query(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** "http://host:port" as the client reached this server, for links to its own images. */
        String origin() {
            String host = headers.get("Host");
            return "http://" + (host != null ? host : "127.0.0.1");
        }
    }

    /** One reply: status code, content type, body bytes (null for none) and extra headers. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(JsonElement json) {
            return new Reply(200, "text/plain; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty(int status) {
            return new Reply(status, null, null);
        }

        static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", message);
            return json(status, o);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Reads one request from the connection, answers it and closes the connection. */
    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // A header name sent twice keeps only its last value, whereas HTTP lets repeated
            // fields be combined into one comma-separated value.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            String length = headers.get("Content-Length");
            // Only a Content-Length body is read, so a chunked request body, which an HTTP/1.1
            // server has to accept, arrives here as empty content and becomes an empty JSON
            // object.
            byte[] content = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
            String method = requestLine[0];
            Reply reply;
            try {
                reply = dispatch(new Req(method, new URI(requestLine[1]), headers, content));
            } catch (Exception e) {
                reply = Reply.error(400, "Bad request: " + e);
            }
            boolean noBody = reply.body == null || method.equals("HEAD") || reply.status == 204 || reply.status == 304;
            StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + " " + reason(reply.status) + "\r\n");
            reply.headers.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
            if (reply.type != null) head.append("Content-Type: ").append(reply.type).append("\r\n");
            head.append("Content-Length: ").append(noBody ? 0 : reply.body.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!noBody) out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // A broken connection: nothing to answer.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("Connection closed.");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 422: return "Unprocessable Entity";
            default: return "Status";
        }
    }

    private Reply dispatch(Req req) throws IOException {
        String path = req.path;
        if (path.startsWith(NEWS_PREFIX)) {
            return mNews.handle(req, path.substring(NEWS_PREFIX.length()));
        } else if (path.equals("/mobile/app/android/advertisements.txt")) {
            return mNews.advertisements(req);
        } else if (path.startsWith("/mobile/app/android/images/") || path.startsWith("/images/")) {
            return image(path.substring(path.lastIndexOf('/') + 1));
        } else if (path.startsWith(PUSH_PREFIX)) {
            return mPush.handle(req, path.substring(PUSH_PREFIX.length()));
        }
        return Reply.error(404, "No such path.");
    }

    /**
     * A PNG of one solid colour made from the file name, so each picture differs; splash images
     * (the advertisement's file name prefix) are portrait, thumbnails small, the rest 16:9.
     */
    private Reply image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_.-]+\\.(png|jpg|jpeg)")) {
            return Reply.error(404, "No such image.");
        }
        String splash = mNews.splashPrefix();
        int w = 640, h = 360;
        if (splash != null && name.startsWith(splash)) {
            w = 480;
            h = 800;
        } else if (name.contains("thumb")) {
            w = 160;
            h = 120;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.replaceAll("_[a-z]*dpi", "").hashCode() & 0xff) / 255f, 0.55f, 0.8f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
