// Stand-in for the portal's server, which is not to be had: it answers the
// pages the client asks for (login, community, gallery, help) on 127.0.0.1.
// Start: java stubs/PortalServer.java [port]   (port 8765 by default, as in Spider.jad)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class PortalServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PortalServer::answer);
        server.start();
        System.out.println("Portal stand-in on http://127.0.0.1:" + port + "/");
    }

    // The page wanted travels in the Url header: "name?query", percent-encoded once more.
    static void answer(HttpExchange exchange) throws java.io.IOException {
        String url = URLDecoder.decode(String.valueOf(exchange.getRequestHeaders().getFirst("Url")), StandardCharsets.UTF_8);
        int mark = url.indexOf('?');
        String page = mark < 0 ? url : url.substring(0, mark);
        Map<String, String> params = parse(mark < 0 ? "" : url.substring(mark + 1));
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Map<String, String> h = new HashMap<>();
        String text;
        byte[] body = null;
        switch (page) {
            case "login":
                String user = params.get("user");
                if (user != null && !user.isEmpty()) {
                    h.put("User1", user);
                    h.put("User2", Integer.toHexString(user.hashCode()));
                    h.put("User3", "1");
                    h.put("User4", "player");
                    h.put("User5", String.valueOf(System.currentTimeMillis() / 1000));
                    h.put("Title", "Welcome");
                    link(h, 0, "Play now", "cmd:start");
                    text = "Welcome " + user + ", you are signed in.";
                } else {
                    h.put("Title", "Login");
                    h.put("Method", "post");
                    h.put("Action", "login");
                    field(h, 0, "user", "Name");
                    field(h, 1, "password", "Password");
                    text = user == null ? "Sign in to the community." : "Please enter a name.";
                }
                break;
            case "community":
                h.put("Title", "Community");
                link(h, 0, "Gallery", "gallery");
                link(h, 1, "Help", "help");
                link(h, 2, "Play", "cmd:start");
                text = "Share your best times with other players.";
                break;
            case "gallery":
                h.put("Title", "Gallery");
                link(h, 0, "Community", "community");
                h.put("Priority0", "2");
                link(h, 1, "Play", "cmd:start");
                h.put("Priority1", "1");
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                BufferedImage picture = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = picture.createGraphics();
                g.setColor(new Color(0xFF8800));
                g.fillRect(0, 0, 120, 80);
                ImageIO.write(picture, "png", png);
                body = png.toByteArray();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                text = null;
                break;
            case "help":
                h.put("Title", "Help");
                text = "Choose Start on the Game Menu to play Spider Solitaire. Login keeps your name on this phone.";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        if (body == null) {
            body = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        h.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void link(Map<String, String> h, int i, String text, String uri) {
        h.put("Text" + i, text);
        h.put("Uri" + i, uri);
    }

    static void field(Map<String, String> h, int i, String name, String label) {
        h.put("Field" + i, name);
        h.put("Label" + i, label);
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
