/*
 * Stand-in for Daily Gold's price server (Price.showUrl, http://prices.example/dailygold/get_all_prices.php),
 * which can't be reached here. It keeps its prices in prices.csv beside it (country_id, caliber_id,
 * price, date_enter) and answers a POSTed form field country_id with that country's rows as
 * {"calibers":[...]} (an empty list for a country without rows), or with {"error":"..."} when the
 * request names no country.
 *
 * The app reaches it as its HTTP proxy: start it, then run the app's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Start: java stubs/server/prices/PriceServer.java [port, default 8080] [data file]
 */
package prices;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.StringJoiner;

public class PriceServer {
    public static final String PATH = "/dailygold/get_all_prices.php";
    private static final String[] COLUMNS = {"country_id", "caliber_id", "price", "date_enter"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/prices/prices.csv");
        start(port, data);
        System.out.println("Price server stand-in on 127.0.0.1:" + port + ", data " + data);
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path data) throws IOException {
        List<String> rows = Files.readAllLines(data, StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String countryId = field(form, "country_id");
            String reply;
            if (countryId == null) {
                reply = "{\"error\":\"No country given\"}";
            } else {
                StringJoiner calibers = new StringJoiner(",", "{\"calibers\":[", "]}");
                for (String row : rows.subList(1, rows.size())) {
                    String[] values = row.split(",");
                    if (values[0].equals(countryId)) {
                        StringJoiner caliber = new StringJoiner(",", "{", "}");
                        for (int i = 0; i < COLUMNS.length; i++) {
                            caliber.add(quote(COLUMNS[i]) + ":" + quote(values[i]));
                        }
                        calibers.add(caliber.toString());
                    }
                }
                reply = calibers.toString();
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The value of a form-encoded field, or null when the form lacks it or leaves it empty. */
    private static String field(String form, String name) {
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)
                    && !kv[1].isEmpty()) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8).trim();
            }
        }
        return null;
    }

    private static String quote(String value) {
        return "\"" + value.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
