// Stand-in for the promotional ads server, an ad service that can't be reached here. It serves on
// loopback only: a POST with app_name answers with that app's ads from a data file (one ad a line:
// the app name, a tab, the ad's JSON, where $HOST stands for this server's address); a GET serves
// the files beside the data file, such as the ads' images.
// Start: java stubs/adsserver/adsserver/AdsServer.java PORT stubs/adsserver/adsserver/ads.tsv
// and point AppConstants.adsUrl at http://127.0.0.1:PORT/ads.
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdsServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("ads server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ads");
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        Path folder = dataFile.toAbsolutePath().getParent();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                    reply(exchange, 200, "application/json", answer(dataFile, formValue(form, "app_name"), host).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                if (file.startsWith(folder) && Files.isRegularFile(file)) {
                    reply(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
                } else {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static String answer(Path dataFile, String appName, String host) throws IOException {
        List<String> ads = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 2);
            if (fields.length == 2 && fields[0].equals(appName)) {
                ads.add(fields[1].replace("$HOST", host));
            }
        }
        if (ads.isEmpty()) {
            return "{\"response\":{\"status\":\"failure\",\"message\":\"no ads for this app\"}}";
        }
        return "{\"response\":{\"status\":\"success\",\"message\":\"\",\"array\":[" + String.join(",", ads) + "]}}";
    }

    static String formValue(String form, String name) {
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
