/*
 * Answers the app's HTTP calls on one port in place of its community API, sign-in, Qiniu upload
 * and AMap place search, passing most routes to Store and handling uploads and files itself. The
 * constructor binds the socket and loads seed.json, closing the socket and failing if that file is
 * absent. start then runs an accept thread that hands each connection to a pool of daemon workers.
 * serve reads one request, dispatch picks a handler by path, and every reply closes the
 * connection. Uploaded bytes sit in one in-memory map written by qiniuUpload and read by file and
 * uploadedFile.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in servers for the app: the community API (every Urls endpoint), sign-in (/user/login), Qiniu's upload token
 * (/qiniu/uptoken) and form upload (/qiniu), uploaded and seed files (/files/NAME), the AMap place-around web API
 * (/amap/v3/place/around) and the level page. One small HTTP/1.1 server on one port; state in {@link Store}.
 * <p>
 * Plain sockets rather than com.sun.net.httpserver: the app's AMap call sends raw UTF-8 and '|' in its request line
 * (LocationAddressUtil does not encode its keywords), which that server refuses with 400.
 */
public class StubServer {

    private static final String QINIU_ACCESS_KEY = "stub-access-key";
    private static final byte[] QINIU_SECRET = "stub-secret-key".getBytes(StandardCharsets.UTF_8);

    private final ServerSocket serverSocket;
    private final ExecutorService workers;
    private final Store store;
    /**
     * Uploads live only in this map for the life of this object, so nothing survives stop or a
     * restart, unlike files stored with Qiniu.
     */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicLong requestIds = new AtomicLong();

    private StubServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port), 50);
        byte[] seed = seedFile("seed.json");
        if (seed == null) {
            serverSocket.close();
            throw new IOException("seed.json not found (classpath stubserver/ or " + seedDir() + ")");
        }
        store = new Store(baseUrl(), Store.utf8(seed));
        workers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Starts a server on the port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        final StubServer server = new StubServer(port);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** "http://localhost:PORT/" */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    /** An uploaded file's bytes, by its key; null when nothing was uploaded under it. */
    public byte[] uploadedFile(String key) {
        return uploads.get(key);
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    /** java stubserver.StubServer [port]  (default 8080); runs until killed. Run from the project directory. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in servers at " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- seed files

    static String seedDir() {
        return System.getProperty("stubserver.dir", "stubs/server/stubserver");
    }

    /** A seed file (seed.json, files/NAME): from the class path beside this class, else from {@link #seedDir()}. */
    static byte[] seedFile(String name) {
        if (name.contains("..")) {
            return null;
        }
        try {
            InputStream in = StubServer.class.getResourceAsStream(name);
            if (in != null) {
                try {
                    return readAll(in);
                } finally {
                    in.close();
                }
            }
            File file = new File(seedDir(), name);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP

    private static class Request {
        String method, path;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String viewer() {
            String uid = headers.get("uid");
            return uid == null || uid.trim().isEmpty() ? null : uid.trim();
        }

        Map<String, Object> json() {
            return Json.parseObject(Store.utf8(body));
        }
    }

    private static class Response {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        Response(Object json) {
            body = Json.write(json).getBytes(StandardCharsets.UTF_8);
        }

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (Exception e) {
                if (serverSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    /** One request per connection, answered with "Connection: close". */
    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            Request request = new Request();
            String[] parts = line.split(" ");
            request.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int mark = target.indexOf('?');
            request.path = decode(mark < 0 ? target : target.substring(0, mark)).replaceAll("/{2,}", "/");
            if (mark >= 0) {
                for (String pair : target.substring(mark + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty()) {
                        request.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
            }
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    request.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(request.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            request.body = readBody(in, request.headers);
            Response response;
            try {
                response = dispatch(request);
            } catch (IllegalArgumentException e) {
                response = new Response(Json.obj("code", 400, "message", "请求格式错误: " + e.getMessage()));
            } catch (RuntimeException e) {
                response = new Response(Json.obj("code", 500, "message", "服务器错误: " + e));
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                    .append(reason(response.status)).append("\r\nContent-Type: ").append(response.contentType)
                    .append("\r\nContent-Length: ").append(response.body.length).append("\r\nConnection: close\r\n");
            for (Map.Entry<String, String> e : response.headers.entrySet()) {
                head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(request.method)) {
                out.write(response.body);
            }
            out.flush();
        } catch (IOException ignored) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A line up to LF (CR dropped), decoded as UTF-8 (the AMap call sends raw UTF-8); null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : Store.utf8(line.toByteArray());
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                int length = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (length == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) {
                        // trailers
                    }
                    return body.toByteArray();
                }
                copy(in, body, length);
                readLine(in);
            }
        }
        String length = headers.get("content-length");
        if (length != null) {
            copy(in, body, Integer.parseInt(length.trim()));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int length) throws IOException {
        byte[] buffer = new byte[8192];
        while (length > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, length));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, n);
            length -= n;
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 406: return "Not Acceptable";
            case 614: return "File Exists";
            default: return "Status";
        }
    }

    // ---------------------------------------------------------------- routes

    private Response dispatch(Request r) {
        String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        String viewer = r.viewer();
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()), r.query);
        }
        switch (path) {
            case "/user/login": return new Response(store.login(r.json()));
            case "/qiniu/uptoken": return new Response(Json.obj("code", 200, "message", "success", "data", uploadToken()));
            case "/qiniu": return qiniuUpload(r);
            case "/amap/v3/place/around": return new Response(store.placesAround(r.query));
            case "/community/user/level": return html(store.levelPage(viewer));
            case "/community/posting/share": return html(store.sharePage(r.query));
            case "/community/posting/follow": return new Response(store.follow(r.json(), viewer));
            case "/community/posting/cancelFollow": return new Response(store.cancelFollow(r.json(), viewer));
            case "/community/comment/save": return new Response(store.saveComment(r.json(), viewer));
            case "/community/comment/query": return new Response(store.queryComments(r.query, viewer));
            case "/community/comment/delete": return new Response(store.deleteComment(r.query, viewer));
            case "/community/posting/delete": return new Response(store.deletePost(r.query, viewer));
            case "/community/posting/like": return new Response(store.like(r.json(), viewer));
            case "/community/posting/favourite": return new Response(store.favourite(r.query, viewer));
            case "/community/posting/cancelFavourite": return new Response(store.cancelFavourite(r.json(), viewer));
            case "/community/topic/getTopic": return new Response(store.topicHome(viewer));
            case "/community/topic/getTopicList": return new Response(store.groupList(r.query));
            case "/community/posting/getTopicDetail": return new Response(store.groupDetail(r.query, viewer));
            case "/community/user/userFollowInfo": return new Response(store.userFollowInfo(r.query, viewer));
            case "/community/user/fans": return new Response(store.fansOrFollows(r.query, viewer, true));
            case "/community/user/follows": return new Response(store.fansOrFollows(r.query, viewer, false));
            case "/community/app/emoticons": return new Response(store.emoticons(r.query));
            case "/community/posting/getPostingImages": return new Response(store.postImages(r.query, viewer));
            case "/community/posting/getPostingDetail": return new Response(store.postDetail(r.query, viewer));
            case "/community/posting/save": return new Response(store.savePost(r.json(), viewer));
            case "/community/posting/getPostingList": return new Response(store.feed(r.query, viewer, false));
            case "/community/posting/getPostingHotList": return new Response(store.feed(r.query, viewer, true));
            case "/community/posting/getFavouritePostingList": return new Response(store.favouriteList(r.query, viewer));
            default:
                Response notFound = new Response(Json.obj("code", 404, "message", "no such path: " + path));
                notFound.status = 404;
                return notFound;
        }
    }

    private static Response html(String page) {
        return page == null ? new Response(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8))
                : new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** An uploaded or seed file; with a Qiniu "vframe/..." query, the still frame of a video (a placeholder). */
    private Response file(String name, Map<String, String> query) {
        byte[] data = uploads.get(name);
        if (data == null) {
            data = seedFile("files/" + name);
        }
        if (data == null) {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        for (String key : query.keySet()) {
            if (key.startsWith("vframe/") && contentType(data, name).startsWith("video/")) {
                // Any "vframe/" query key on a video returns this same fixed image, whatever
                // offset, size or format the key names, whereas Qiniu's vframe cuts a real frame
                // from the video.
                data = seedFile("files/video_frame.png");
            }
        }
        return new Response(200, contentType(data, name), data);
    }

    private static String contentType(byte[] d, String name) {
        if (d.length > 4 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 2 && (d[0] & 255) == 0xFF && (d[1] & 255) == 0xD8) return "image/jpeg";
        if (d.length > 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') return "video/mp4";
        if (d.length > 3 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') return "audio/mpeg";
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp3") || lower.endsWith(".aac") || lower.endsWith(".amr")) return "audio/mpeg";
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp")) return "video/mp4";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- Qiniu

    /** A Qiniu-style upload token: accessKey:sign:base64(putPolicy), valid for an hour. */
    private static String uploadToken() {
        String policy = base64(Json.write(Json.obj("scope", "community", "deadline", Store.now() + 3600))
                .getBytes(StandardCharsets.UTF_8));
        return QINIU_ACCESS_KEY + ":" + base64(hmac(policy)) + ":" + policy;
    }

    private static Response qiniuError(int status, String error) {
        Response response = new Response(Json.obj("error", error));
        response.status = status;
        return response;
    }

    /** Qiniu form upload: multipart fields token, key (optional: the file's hash is used), file, crc32, x:... */
    private Response qiniuUpload(Request r) {
        Map<String, byte[]> fields = multipart(r);
        String reqId = "stub" + requestIds.incrementAndGet();
        Response response;
        String token = fields.containsKey("token") ? Store.utf8(fields.get("token")) : "";
        String[] parts = token.split(":");
        byte[] data = fields.get("file");
        // Only the access key, the HMAC signature and the deadline are checked, so the policy's
        // "community" scope and any other policy field are never enforced, whereas Qiniu also
        // checks the scope's bucket and key against the upload.
        if (parts.length != 3 || !parts[0].equals(QINIU_ACCESS_KEY) || !parts[1].equals(base64(hmac(parts[2])))) {
            response = qiniuError(401, "bad token");
        } else if (Json.num(Json.parseObject(Store.utf8(Base64.getUrlDecoder().decode(parts[2]))).get("deadline"), 0) < Store.now()) {
            response = qiniuError(401, "expired token");
        } else if (data == null) {
            response = qiniuError(400, "file is empty");
        } else if (fields.containsKey("crc32") && Long.parseLong(Store.utf8(fields.get("crc32")).trim()) != crc32(data)) {
            response = qiniuError(406, "crc32 not match");
        } else {
            String hash = etag(data);
            String key = fields.containsKey("key") ? Store.utf8(fields.get("key")) : hash;
            byte[] old = uploads.putIfAbsent(key, data);
            if (old != null && !etag(old).equals(hash)) {
                response = qiniuError(614, "file exists");
            } else {
                response = new Response(Json.obj("hash", hash, "key", key));
            }
        }
        response.contentType = "application/json";
        response.headers.put("X-Reqid", reqId);
        return response;
    }

    /** multipart/form-data fields by name (file contents for file parts). */
    private static Map<String, byte[]> multipart(Request r) {
        Map<String, byte[]> fields = new LinkedHashMap<>();
        String type = r.headers.containsKey("content-type") ? r.headers.get("content-type") : "";
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2;  // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String partHeaders = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int nameAt = partHeaders.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = partHeaders.substring(nameAt + 6, partHeaders.indexOf('"', nameAt + 6));
                byte[] value = new byte[next - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                fields.put(name, value);
            }
            start = next + 2;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** Qiniu's etag: SHA-1 of the data (of each 4 MB block's SHA-1 for bigger files), prefixed, URL-safe base64. */
    private static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix;
            if (data.length <= block) {
                digest = sha1.digest(data);
                prefix = 0x16;
            } else {
                ByteArrayOutputStream blocks = new ByteArrayOutputStream();
                for (int off = 0; off < data.length; off += block) {
                    sha1.update(data, off, Math.min(block, data.length - off));
                    blocks.write(sha1.digest());
                }
                digest = MessageDigest.getInstance("SHA-1").digest(blocks.toByteArray());
                prefix = (byte) 0x96;
            }
            byte[] tagged = new byte[digest.length + 1];
            tagged[0] = prefix;
            System.arraycopy(digest, 0, tagged, 1, digest.length);
            return base64(tagged);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(QINIU_SECRET, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
