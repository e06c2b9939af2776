/*
 * Stand-in for the app's backend, which can't be had: a small HTTP/JSON server on the JDK's
 * com.sun.net.httpserver. It loads its data from stubs/server/data.json into memory, stores what
 * the app sends and computes every answer from what it holds.
 * A call is POST /api/<name> with a JSON object of parameters; the answer is {"result": ...},
 * or HTTP 400 with {"error": "..."}. Its data names images on https://app.example/; answers
 * name them at the address the app called, where a GET gives an uploaded image's bytes or, for
 * the data's own images, stubs/server/placeholder.png.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {

    static final String HOME = "https://app.example/";

    public interface Call {
        Object handle(JSONObject params) throws Exception;
    }

    public final JSONObject data;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer http;
    private int nextId = 1000;

    public Server(JSONObject data) {
        this.data = data;
        UsersApi.register(this);
        OnboardingApi.register(this);
        RoomsApi.register(this);
        ChatApi.register(this);
        NewsApi.register(this);
        CommentsApi.register(this);
    }

    public static Server fromFile(File file) throws Exception {
        return new Server(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    /** The data file beside this class, found from the project root or its stubs folder. */
    public static File dataFile() {
        File f = new File("stubs/server/data.json");
        return f.exists() ? f : new File(System.getProperty("user.dir"), "../stubs/server/data.json");
    }

    public void on(String name, Call call) {
        calls.put(name, call);
    }

    public synchronized int newId() {
        return nextId++;
    }

    /** The array under key in data, created when missing. */
    public JSONArray list(String key) {
        JSONArray a = data.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            try {
                data.put(key, a);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    /** The objects of list key. */
    public List<JSONObject> all(String key) {
        JSONArray a = list(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i) != null) {
                out.add(a.optJSONObject(i));
            }
        }
        return out;
    }

    /**
     * Keeps a base64 image (its lines may be wrapped) in list key; gives its URL,
     * https://app.example/images/{path}/{id}.jpg, which answers name at the stand-in's address.
     */
    public String storeImage(String key, String base64, String path) throws Exception {
        byte[] image = Base64.getMimeDecoder().decode(base64);
        if (image.length == 0) {
            throw new IllegalArgumentException("empty image");
        }
        int id = newId();
        list(key).put(new JSONObject().put("id", id).put("size", image.length).put("image", base64));
        String url = "images/" + path + "/" + id + ".jpg";
        images.put("/" + url, image);
        return HOME + url;
    }

    /** The user whose private key params hold; null when none is given or it is unknown. */
    public JSONObject caller(JSONObject params) {
        String key = params.optString("privatekey");
        return key.isEmpty() ? null : find("users", "privatekey", key);
    }

    /** The user whose private key params hold; refused when there is none. */
    public JSONObject requireCaller(JSONObject params) {
        JSONObject user = caller(params);
        if (user == null) {
            throw new IllegalArgumentException("unknown user");
        }
        return user;
    }

    /** The first object of list key whose field equals value, or null. */
    public JSONObject find(String key, String field, Object value) {
        JSONArray a = list(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && String.valueOf(value).equals(o.opt(field) == null ? null : String.valueOf(o.opt(field)))) {
                return o;
            }
        }
        return null;
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::serve);
        http.createContext("/", this::serveImage);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String home = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            Call call = calls.get(name);
            if (call == null) {
                throw new IllegalArgumentException("unknown call " + name);
            }
            String body = read(ex.getRequestBody()).replace(json(home), json(HOME));
            JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Object result;
            synchronized (this) {
                result = call.handle(params);
            }
            answer.put("result", result == null ? JSONObject.NULL : result);
        } catch (Throwable e) {
            status = 400;
            answer = new JSONObject();
            try {
                answer.put("error", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        byte[] out = answer.toString().replace(json(HOME), json(home)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** An uploaded image's bytes; the placeholder for an image the data names; else 404. */
    private void serveImage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] image;
        synchronized (this) {
            image = images.containsKey(path) ? images.get(path)
                    : data.toString().contains(json("\"" + HOME + path.substring(1) + "\""))
                    ? Files.readAllBytes(new File(dataFile().getParentFile(), "placeholder.png").toPath()) : null;
        }
        ex.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(image == null ? new byte[0] : image);
        }
    }

    /** s as org.json writes it, each "/" as "\/". */
    private static String json(String s) {
        return s.replace("/", "\\/");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString(StandardCharsets.UTF_8.name());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = fromFile(dataFile());
        System.out.println("server stand-in on http://localhost:" + server.start(port) + "/api/");
    }
}
