/*
 * A small working replacement of the app's REST server, on 127.0.0.1 with its data in memory. It
 * answers the app's POSTs under /api/ (see Api), the blog page GET /api/view_blog.php, and serves
 * uploaded files under /media/ and /avatars/ (each with a thumb.php?w=&h=&src= beside it). What a
 * real server would mail (a new account's or a reset password) is printed and kept for lastMail.
 */
package tm.veriloft.ertir.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    private final Store store = new Store();
    private final Media media = new Media();
    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer http;
    private final Api api;

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving " + server.baseUrl() + " (point the app at it with -Dertir.server=" + server.rootUrl() + ")");
    }

    /** Starts a server on the port, or on any free one for 0. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Api(store, media, rootUrl());
        http.createContext("/api/", exchange -> serve(exchange, () -> answer(exchange)));
        http.createContext("/media/", exchange -> serve(exchange, () -> file(exchange, "media")));
        http.createContext("/avatars/", exchange -> serve(exchange, () -> file(exchange, "avatars")));
        http.start();
    }

    public String baseUrl() {
        return rootUrl() + "api/";
    }

    /** The root that the app's ertir.server setting takes: api/, media/ and avatars/ lie under it. */
    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last mail sent to the user of this name or e-mail address; null if none. */
    public String lastMail(String emailOrUsername) {
        synchronized (store) {
            Store.User user = store.byLogin(emailOrUsername);
            return user == null ? null : store.mails.get(user.email().toLowerCase(Locale.ROOT));
        }
    }

    /** The id the next registered account gets (if no account holds it by then). */
    public void setNextUserId(long id) {
        synchronized (store) {
            store.nextUserId = id;
        }
    }

    private record Reply(int code, String type, byte[] body) {
        static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(UTF_8));
        }
    }

    private interface Handler {
        Reply handle() throws IOException;
    }

    /** Writes the handler's reply; a failure of the handler itself answers 500. */
    private static void serve(HttpExchange exchange, Handler handler) throws IOException {
        try (exchange) {
            Reply reply;
            try {
                reply = handler.handle();
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.text(500, String.valueOf(e));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        }
    }

    private Reply answer(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        Request request = Request.read(exchange);
        if (endpoint.equals("view_blog.php")) {
            try {
                String page;
                synchronized (store) {
                    page = api.blogPage(request);
                }
                return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
            } catch (Api.Failure failure) {
                return Reply.text(failure.error.startsWith("token") ? 403 : 404, failure.error);
            }
        }
        Map<String, Object> answer;
        try {
            synchronized (store) {
                answer = api.handle(endpoint, request);
            }
        } catch (Api.Failure failure) {
            answer = failure.answer();
        }
        if (answer == null) return Reply.text(404, "No endpoint " + endpoint);
        return new Reply(200, "application/json; charset=utf-8", json.writeValueAsBytes(answer));
    }

    /** GET /<folder>/<name>, or /<folder>/thumb.php?w=&h=&src=<name>. */
    private Reply file(HttpExchange exchange, String folder) {
        String name = exchange.getRequestURI().getPath().substring(folder.length() + 2);
        Map<String, String> query = new HashMap<>();
        Request.parseForm(exchange.getRequestURI().getRawQuery(), query);
        Media.File file = media.get(folder, name.equals("thumb.php") ? query.get("src") : name);
        if (file == null) return Reply.text(404, "No file " + name);
        if (name.equals("thumb.php")) file = Media.thumb(file, Integer.parseInt(query.get("w")), Integer.parseInt(query.get("h")));
        return new Reply(200, file.type(), file.data());
    }
}
