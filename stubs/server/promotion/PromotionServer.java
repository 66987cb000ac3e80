/*
 * Stand-in for the promotion server (an ad service): campaigns in www/campaigns/<packageName>.json.
 * Run: java stubs/server/promotion/PromotionServer.java [port, 8080 by default]
 */
package promotion;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Serves HTTP on loopback only: /notification returns the campaign JSON for the form's
 * packageName, with {base} set from the Host header, or status 0; /moregame links games.html;
 * other paths serve files or 404.
 */
public class PromotionServer {
    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getPath();
            File file = new File(dir, path);
            byte[] body = null;
            if (path.equals("/notification")) {
                String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
                String packageName = form.replaceAll("(^|.*&)packageName=([^&]*).*", "$2");
                File campaign = new File(dir, "campaigns/" + packageName + ".json");
                body = (campaign.isFile() ? Files.readString(campaign.toPath()).replace("{base}", base) : "{\"status\":\"0\"}").getBytes("UTF-8");
            } else if (path.equals("/moregame")) {
                body = ("{\"url\": \"" + base + "/games.html\"}").getBytes("UTF-8");
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs/server/promotion/www"));
        System.out.println("promotion stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
