/*
 * Stand-in for the glucose-meter SDK's cloud (com.dortano.sync), a JDK HTTP server on loopback.
 * /SDK/v1/getSDKAuth always refuses the authorisation (statusCode "01"): no key is known here, so
 * no access token or session key is ever issued. /SDK/v1/sendData keeps each upload body in
 * memory and refuses it (statusCode "02") unless it carries a token this cloud issued, which
 * never happens. The SDK reaches it through the system property dortano.sync.host.
 */
package server.dortano;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DortanoCloud {
    private final HttpServer server;
    private final List<String> authRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<String>());

    private DortanoCloud(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/SDK/v1/getSDKAuth", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                authRequests.add(readBody(exchange));
                answer(exchange, "{\"statusCode\":\"01\",\"msg\":\"authorisation refused\"}");
            }
        });
        server.createContext("/SDK/v1/sendData", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body = readBody(exchange);
                uploads.add(body);
                boolean known = false;
                for (String token : issuedTokens) {
                    known |= body.contains("\"accessToken\":\"" + token + "\"");
                }
                answer(exchange, known ? "{\"statusCode\":\"00\"}" : "{\"statusCode\":\"02\",\"msg\":\"no valid access token\"}");
            }
        });
        server.start();
    }

    /** Starts on a free loopback port. */
    public static DortanoCloud start() throws IOException {
        return new DortanoCloud(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> authRequests() {
        return new ArrayList<String>(authRequests);
    }

    public List<String> uploads() {
        return new ArrayList<String>(uploads);
    }

    public void stop() {
        server.stop(0);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    public static void main(String[] args) throws Exception {
        DortanoCloud cloud = new DortanoCloud(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("dortano cloud stand-in at " + cloud.url());
    }
}
