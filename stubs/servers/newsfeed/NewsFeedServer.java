// Stand-in for the news feed server ModiPage reads: a small HTTP server on 127.0.0.1 and a free port
// that serves the files under stubs/servers/newsfeed/files (the news list at
// /news/mobile_android.json, /recommendations.json and the app icons under /icons/). In .json files
// it writes its own address where they say ${server}, since the port is only known when it starts.
// Nothing else is made up: a path with no file gets 404.
package newsfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class NewsFeedServer {

    private final HttpServer server;
    private final File root;

    private NewsFeedServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Serves stubs/servers/newsfeed/files (paths relative to the project directory). */
    public static NewsFeedServer start() throws IOException {
        return new NewsFeedServer(new File("stubs/servers/newsfeed/files"));
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        byte[] body = null;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${server}", url())
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        }
        reply(exchange, body);
    }

    /** Answers with the body, or 404 when it is null; the reviews stand-in answers the same way. */
    public static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
