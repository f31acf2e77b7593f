// Stand-in for the gateway server, which is not in this repository; not compiled into the app (see README).
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;

public class GatewayServer {
    public static void main(String[] args) throws Exception {
        LinkedBlockingQueue<String> waiting = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/messages", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            List<String> out = new ArrayList<>();
            int code = 204;
            if (!("Bearer " + args[1]).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
            } else if (path.length == 2) {
                waiting.drainTo(out);
                code = 200;
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                System.out.println(path[2] + " " + body.replaceAll("(?s).*\"status\"\\s*:\\s*\"(\\w+)\".*", "$1"));
            }
            byte[] bytes = ("[" + String.join(",", out) + "]").getBytes("UTF-8");
            exchange.sendResponseHeaders(code, code == 200 ? bytes.length : -1);
            if (code == 200) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Scanner in = new Scanner(System.in);
        for (long next = 1; in.hasNextLine(); ) {
            String[] parts = in.nextLine().trim().split(" ", 2);
            if (parts.length < 2) continue;
            String body = parts[1].replace("\\", "\\\\").replace("\"", "\\\"");
            waiting.add("{\"id\":" + next + ",\"to\":\"" + parts[0] + "\",\"body\":\"" + body + "\"}");
            System.out.println(next++);
        }
    }
}
