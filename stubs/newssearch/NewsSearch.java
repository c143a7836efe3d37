package newssearch;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the web news search, which can't be reached here. It answers GET /search from a
 * file of news items, one a line: title, link, image link and snippet, separated by tabs. The
 * answer holds the items whose title or snippet contains q, in any case, num of them from start,
 * each a table row in the result markup that the news screens parse.
 * Run: java -cp target/classes newssearch.NewsSearch ITEMS_FILE PORT
 */
public class NewsSearch {

    public static HttpServer start(Path items, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/search", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            int start = Integer.parseInt(query.getOrDefault("start", "0"));
            int num = Integer.parseInt(query.getOrDefault("num", "10"));
            StringBuilder html = new StringBuilder("<html><body><table>");
            Files.readAllLines(items, StandardCharsets.UTF_8).stream()
                    .map(line -> line.split("\t"))
                    .filter(f -> f.length == 4 && (f[0] + "\n" + f[3]).toLowerCase(Locale.ROOT).contains(q))
                    .skip(start).limit(num)
                    .forEach(f -> html.append("<tr><td><img src=\"").append(escape(f[2]))
                            .append("\"></td><td><h3 class=\"r\"><a href=\"").append(escape("/url?q=" + f[1] + "&sa=U"))
                            .append("\">").append(escape(f[0])).append("</a></h3><div class=\"st\">")
                            .append(escape(f[3])).append("</div></td></tr>"));
            byte[] body = html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
    }
}
