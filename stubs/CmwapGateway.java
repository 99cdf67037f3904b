/*
 * Stand-in, not the real service: the CMWAP gateway and the two servers behind it that the
 * activation library (app.activate) calls, for running the game on this machine. It routes each
 * request by its X-Online-Host header and path:
 *   - the billing server's /bizcontrol/OrderSingleGame first answers a WML page whose
 *     onenterforward link leads on; the request that follows the link is answered unpaid,
 *     code 1323 (no order for this cpId and service). This stand-in never answers paid.
 *   - the channel-statistics server's FeeLogger POST is recorded on standard output and
 *     answered "200".
 * Run: java stubs/CmwapGateway.java PORT (0 picks a free port); the first line printed is
 * "port N". Point the game at it with -Dcmwap.gateway=127.0.0.1:N.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CmwapGateway {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", CmwapGateway::route);
        server.start();
        System.out.println("port " + server.getAddress().getPort());
    }

    private static void route(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("X-Online-Host");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println(exchange.getRequestMethod() + " " + host + " " + exchange.getRequestURI());
        if (host == null) {
            answer(exchange, 400, "no X-Online-Host");
        } else if (path.endsWith("/bizcontrol/OrderSingleGame")) {
            if (query != null && query.contains("confirm=1")) {
                answer(exchange, 200, "1323");
            } else {
                String next = ("http://" + host + path + "?" + (query == null ? "" : query + "&") + "confirm=1")
                        .replace("&", "&amp;");
                answer(exchange, 200, "<?xml version=\"1.0\"?>\n<wml><card id=\"order\">"
                        + "<onevent type=\"onenterforward\"><go href=\"" + next + "\"/></onevent>"
                        + "</card></wml>");
            }
        } else if (path.endsWith("/FeeLogger") && exchange.getRequestMethod().equals("POST")) {
            System.out.println("channel statistics: " + new String(body, StandardCharsets.UTF_8));
            answer(exchange, 200, "200");
        } else {
            answer(exchange, 404, "not found");
        }
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.flush();
    }
}
