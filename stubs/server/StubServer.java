// Stand-in for the two servers the app calls, which can't be had here, on 127.0.0.1 (JDK only):
// - the background-remover API: POST /remove (multipart field "image") answers a PNG of the same
//   size whose background, the pixels close to the average colour of the image's border, is made
//   transparent; an upload over -Dmax.upload bytes answers 413; a body that is no image, 400.
//   GET /vote?type=..&app=.. counts the vote and answers the app's counts.
// - the Sashido (Parse Server) config endpoint: GET .../config with the X-Parse-Application-Id
//   header -Dparse.app.id answers {"params": <the -Dconfig JSON file>}; another id answers 403.
// Run: java [-Dmax.upload=N] [-Dconfig=FILE] stubs/server/StubServer.java PORT (0: a free port);
// it prints "listening on PORT".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class StubServer {
    static final long MAX_UPLOAD = Long.getLong("max.upload", 5_000_000);
    static final Path CONFIG = Path.of(System.getProperty("config", "stubs/server/sashido-config.json"));
    static final String APP_ID = System.getProperty("parse.app.id", "YOUR_SASHIDO_APP_ID");
    /** How far (summed over R, G and B) a pixel may be from the border colour to count as background. */
    static final int BACKGROUND_DISTANCE = 90;
    static final Map<String, Integer> votes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/remove", StubServer::remove);
        server.createContext("/vote", StubServer::vote);
        server.createContext("/", StubServer::config);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    static void remove(HttpExchange exchange) throws IOException {
        byte[] body = readBody(exchange.getRequestBody());
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", "POST only".getBytes());
        } else if (body == null) {
            answer(exchange, 413, "text/plain", "Request Entity Too Large".getBytes());
        } else {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] image = type == null ? null : imagePart(body, type);
            BufferedImage picture = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (picture == null) {
                answer(exchange, 400, "text/plain", "The field \"image\" holds no image".getBytes());
            } else {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(cutOut(picture), "png", png);
                answer(exchange, 200, "image/png", png.toByteArray());
            }
        }
    }

    /** The body, or null when it is larger than MAX_UPLOAD (the rest is read and dropped). */
    static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        long total = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            total += n;
            if (total <= MAX_UPLOAD) out.write(buffer, 0, n);
        }
        return total > MAX_UPLOAD ? null : out.toByteArray();
    }

    /** The content of the multipart part named "image", or null. */
    static byte[] imagePart(byte[] body, String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) return null;
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String separator = new String(boundary, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(separator); start >= 0; ) {
            int next = text.indexOf(separator, start + separator.length());
            if (next < 0) break;
            String part = text.substring(start + separator.length(), next);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"image\"")) {
                String content = part.substring(headersEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next;
        }
        return null;
    }

    /** A copy in which the pixels close to the border's average colour are transparent. */
    static BufferedImage cutOut(BufferedImage picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        long r = 0, g = 0, b = 0, count = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                    int rgb = picture.getRGB(x, y);
                    r += (rgb >> 16) & 0xff;
                    g += (rgb >> 8) & 0xff;
                    b += rgb & 0xff;
                    count++;
                }
            }
        }
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int rgb = picture.getRGB(x, y);
                int distance = Math.abs(((rgb >> 16) & 0xff) - (int) (r / count))
                        + Math.abs(((rgb >> 8) & 0xff) - (int) (g / count))
                        + Math.abs((rgb & 0xff) - (int) (b / count));
                result.setRGB(x, y, distance <= BACKGROUND_DISTANCE ? 0 : rgb | 0xff000000);
            }
        }
        return result;
    }

    static void vote(HttpExchange exchange) throws IOException {
        Map<String, String> query = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String type = query.get("type"), app = query.get("app");
        if (type == null || app == null) {
            answer(exchange, 400, "text/plain", "type and app are needed".getBytes());
            return;
        }
        votes.merge(app + "/" + type, 1, Integer::sum);
        StringBuilder counts = new StringBuilder();
        votes.forEach((key, n) -> {
            if (key.startsWith(app + "/")) counts.append(counts.length() == 0 ? "" : ",")
                    .append('"').append(key.substring(app.length() + 1)).append("\":").append(n);
        });
        answer(exchange, 200, "application/json", ("{" + counts + "}").getBytes(StandardCharsets.UTF_8));
    }

    static void config(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/config")) {
            answer(exchange, 404, "text/plain", "Not found".getBytes());
        } else if (!APP_ID.equals(exchange.getRequestHeaders().getFirst("X-Parse-Application-Id"))) {
            answer(exchange, 403, "application/json", "{\"error\":\"unauthorized\"}".getBytes());
        } else {
            String params = Files.readString(CONFIG);
            answer(exchange, 200, "application/json", ("{\"params\":" + params + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
