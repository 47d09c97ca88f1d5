// Stand-in for the IPTV provider's server: on 127.0.0.1:7777, GET /get.php?username=U&password=P
// answers an account of accounts.txt (username:password a line) with an M3U playlist of channels.txt
// (title, a tab, the stream URL a line), and anything else with 401. Run: java stubs/iptv/IptvServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IptvServer {

    static final Path DATA = Path.of("stubs", "iptv");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7777), 0);
        server.createContext("/get.php", IptvServer::playlist);
        server.start();
        System.out.println("IPTV server stand-in on 127.0.0.1:7777");
    }

    static void playlist(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        List<String> accounts = Files.readAllLines(DATA.resolve("accounts.txt"));
        if (!accounts.contains(query.get("username") + ":" + query.get("password"))) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String channel : Files.readAllLines(DATA.resolve("channels.txt"))) {
            String[] titleUrl = channel.split("\t");
            if (titleUrl.length == 2) m3u.append("#EXTINF:-1,").append(titleUrl[0]).append('\n').append(titleUrl[1]).append('\n');
        }
        byte[] body = m3u.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "audio/x-mpegurl");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
