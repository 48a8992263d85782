/*
 * A stand-in for the product reviews service that ReviewLoader reads (an outside JSON API, not to
 * be had). It serves on 127.0.0.1 at a free port and answers GET /data/reviews.json with the query
 * ReviewLoader builds: filter=ProductId:<id>, limit, offset and sort (Rating:desc, Rating:asc,
 * SubmissionTime:desc; the other parameters are ignored). The reviews of a product are the lines of
 * files/<id>.jsonl beside this file, one review per line in the Results format ReviewLoader parses;
 * a product with no file has none. The answer is {"TotalResults":n,"Results":[...]}, sorted (ties
 * keep the file's order) and cut to offset/limit. Any other path gets 404. Tests start it with
 * start(), which points ReviewLoader at it; as a program it serves until stopped and prints the
 * setting that points ReviewLoader at it.
 */
package reviews;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import newsfeed.NewsFeedServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReviewsServer {
    /** The system property ReviewLoader reads its host from. */
    public static final String URL_PROPERTY = "reviews.url";

    private static final Pattern RATING = Pattern.compile("\"Rating\"\\s*:\\s*([0-9.]+)");
    private static final Pattern TIME = Pattern.compile("\"SubmissionTime\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final File files = new File("stubs/servers/reviews/files");

    private ReviewsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty(URL_PROPERTY, url());
    }

    public static ReviewsServer start() throws IOException {
        return new ReviewsServer();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = null;
        if (exchange.getRequestURI().getPath().equals("/data/reviews.json")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            List<String> reviews = reviewsOf(query.getOrDefault("filter", "").replaceFirst("^ProductId:", ""));
            sort(reviews, query.getOrDefault("sort", ""));
            int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), reviews.size());
            int end = Math.min(offset + Integer.parseInt(query.getOrDefault("limit", "10")), reviews.size());
            body = ("{\"TotalResults\":" + reviews.size() + ",\"Offset\":" + offset + ",\"Results\":["
                    + String.join(",", reviews.subList(offset, end)) + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        NewsFeedServer.reply(exchange, body);
    }

    private List<String> reviewsOf(String productId) throws IOException {
        List<String> reviews = new ArrayList<>();
        File file = new File(files, productId + ".jsonl");
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    reviews.add(line.trim());
                }
            }
        }
        return reviews;
    }

    private static void sort(List<String> reviews, String sort) {
        Comparator<String> order = null;
        if (sort.startsWith("Rating:")) {
            order = Comparator.comparingDouble(review -> Double.parseDouble(field(RATING, review)));
        } else if (sort.startsWith("SubmissionTime:")) {
            order = Comparator.comparing(review -> field(TIME, review));
        }
        if (order != null) {
            Collections.sort(reviews, sort.endsWith(":desc") ? order.reversed() : order);
        }
    }

    private static String field(Pattern pattern, String review) {
        Matcher matcher = pattern.matcher(review);
        return matcher.find() ? matcher.group(1) : "";
    }

    public static void main(String[] args) throws IOException {
        ReviewsServer server = start();
        System.out.println("-D" + URL_PROPERTY + "=" + server.url());
    }
}
