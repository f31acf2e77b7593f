// Stand-in for the gateway server, which is not in this repository; not compiled into the app.
// Run: java stubs/server/GatewayServer.java PORT TOKEN, then type "<phone> <text>" lines to queue messages.
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;

public class GatewayServer {
    public static void main(String[] args) throws IOException {
        List<String> waiting = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/messages", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/"); // "", "messages"[, id, "status"]
            String out = "";
            int code = 204;
            if (!("Bearer " + args[1]).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
            } else if (path.length == 2) {
                synchronized (waiting) {
                    out = "[" + String.join(",", waiting) + "]";
                    waiting.clear();
                }
                code = 200;
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                System.out.println(path[2] + " " + body.replaceAll("(?s).*\"status\"\\s*:\\s*\"(\\w+)\".*", "$1"));
            }
            byte[] bytes = out.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, code == 200 ? bytes.length : -1);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        long next = 1;
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 2);
            if (parts.length < 2) continue;
            String body = parts[1].replace("\\", "\\\\").replace("\"", "\\\"");
            synchronized (waiting) {
                waiting.add("{\"id\":" + next + ",\"to\":\"" + parts[0] + "\",\"body\":\"" + body + "\"}");
            }
            System.out.println(next++);
        }
    }
}
