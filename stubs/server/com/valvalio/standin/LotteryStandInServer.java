/*
 * Stand-in for the outside servers that the app reads (not the real ones): the lottery's
 * latest-results page and its draws API, and the Play Store details page of the app. One HTTPS
 * server on 127.0.0.1:443, with the build's keystore; the build's hosts file points the app's own
 * host names here. It reads its data file (see stubs/draws.json) again on every request.
 */
package com.valvalio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryStandInServer {

    private interface Page {
        String of(JSONObject data) throws JSONException;
    }

    /**
     * Starts the server once for this JVM; later calls only change the data file it reads. Both are
     * kept in system properties, since each Robolectric sandbox loads this class anew.
     */
    public static synchronized void start(String file) throws Exception {
        System.setProperty("standin.file", file);
        if (System.getProperty("standin.running") != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("test.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/en-us/winning-numbers.html", page(LotteryStandInServer::resultsPage));
        server.createContext("/api/draws", LotteryStandInServer::draws);
        server.createContext("/store/apps/details", page(LotteryStandInServer::storePage));
        server.start();
        System.setProperty("standin.running", "127.0.0.1:443");
    }

    private static HttpHandler page(Page page) {
        return ex -> {
            try {
                send(ex, 200, "text/html", page.of(data()));
            } catch (JSONException e) {
                send(ex, 500, "text/plain", e.toString());
            }
        };
    }

    private static JSONObject data() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.file"))), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String longDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT-0500"));
        return format.format(new Date(millis));
    }

    private static String cell(String className, String text) {
        return text.isEmpty() ? "" : "<td class=\"" + className + "\">" + text + "</td>";
    }

    /**
     * One block per game; in it one row per draw name (time of day), with that name's latest draw.
     * Only the first row carries the next draw and the jackpot.
     */
    static String resultsPage(JSONObject data) throws JSONException {
        StringBuilder page = new StringBuilder("<html><body>\n");
        JSONArray games = data.getJSONArray("games");
        for (int g = 0; g < games.length(); g++) {
            JSONObject game = games.getJSONObject(g);
            JSONArray draws = game.getJSONArray("draws");
            Map<String, JSONObject> latest = new LinkedHashMap<>();
            for (int d = 0; d < draws.length(); d++) {
                JSONObject draw = draws.getJSONObject(d);
                JSONObject known = latest.get(draw.getString("name"));
                if (known == null || known.getLong("closeTime") < draw.getLong("closeTime")) {
                    latest.put(draw.getString("name"), draw);
                }
            }
            page.append("<div class=\"game\"><h2 class=\"gameName\">").append(game.getString("name"))
                    .append("</h2><table class=\"resultsGrid\">\n");
            boolean first = true;
            for (JSONObject draw : latest.values()) {
                JSONObject result = draw.getJSONArray("results").getJSONObject(0);
                String name = draw.getString("name");
                page.append("<tr><td>");
                if (latest.size() > 1) {
                    page.append("<span class=\"resultsTOD\">").append(name.substring(0, 1).toUpperCase())
                            .append(name.substring(1)).append("</span> ");
                }
                page.append("<span class=\"resultsDrawDate\">").append(longDate(draw.getLong("closeTime")))
                        .append("</span></td><td><ul class=\"resultsNums\">");
                JSONArray primary = result.getJSONArray("primary");
                for (int i = 0; i < primary.length(); i++) {
                    page.append("<li>").append(primary.getString(i)).append("</li>");
                }
                JSONArray secondary = result.optJSONArray("secondary");
                page.append("</ul></td>")
                        .append(cell("resultsBonus", secondary == null ? "" : secondary.getString(0)))
                        .append(cell("resultsMultiplier", result.optString("multiplier")))
                        .append(cell("resultsNextDraw", first ? game.optString("next") : ""))
                        .append(cell("resultsJackpot", first ? game.optString("jackpot") : ""))
                        .append("<td><a class=\"resultsHistory\" href=\"/draw-history/")
                        .append(game.getString("key")).append("/").append(name.replace(' ', '-'))
                        .append("\">History</a></td></tr>\n");
                first = false;
            }
            page.append("</table></div>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    /**
     * The draws of the game named in "game" whose closeTime lies from date-from to date-to, newest
     * first. A request without a known game or both dates gets status 400.
     */
    private static void draws(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body = null;
        try {
            long from = Long.parseLong(query.get("date-from"));
            long to = Long.parseLong(query.get("date-to"));
            JSONArray games = data().getJSONArray("games");
            for (int g = 0; g < games.length(); g++) {
                JSONObject game = games.getJSONObject(g);
                if (game.getString("key").equals(query.get("game"))) {
                    List<JSONObject> found = new ArrayList<>();
                    JSONArray draws = game.getJSONArray("draws");
                    for (int d = 0; d < draws.length(); d++) {
                        long closeTime = draws.getJSONObject(d).getLong("closeTime");
                        if (closeTime >= from && closeTime <= to) {
                            found.add(draws.getJSONObject(d));
                        }
                    }
                    found.sort((a, b) -> Long.compare(b.optLong("closeTime"), a.optLong("closeTime")));
                    body = new JSONObject().put("draws", new JSONArray(found)).toString();
                }
            }
        } catch (JSONException | RuntimeException e) {
            // a missing or unreadable date: answered below
        }
        send(ex, body == null ? 400 : 200, "application/json", body == null ? "{\"error\":\"bad request\"}" : body);
    }

    /**
     * The version sits beside the eleventh div that contains "Current Version", as the app reads it.
     * With no storeVersion in the data, the page shows no version.
     */
    static String storePage(JSONObject data) throws JSONException {
        if (!data.has("storeVersion")) {
            return "<html><body></body></html>\n";
        }
        String nested = "<div>Current Version</div><div>" + data.getString("storeVersion") + "</div>";
        for (int i = 0; i < 10; i++) {
            nested = "<div>" + nested + "</div>";
        }
        return "<html><body>" + nested + "</body></html>\n";
    }
}
