/*
 * Stand-in for the app's server, which can't be had here. It serves one folder:
 *   GET  /apps           the folder's .apk files as the JSON array that GuideActivity reads
 *   GET  /files/NAME     a file of the folder, with its length
 *   POST /report         the usage report's form, appended as a line to report.log in the folder
 * Any other path is answered 404 with a body beginning with "ER".
 * Run: java stubs/server/AppServer.java FOLDER PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

public final class AppServer {
    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " on port " + args[1]);
    }

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void handle(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        File file = new File(folder, new File(path).getName());
        if (path.equals("/apps")) {
            File[] apks = folder.listFiles((dir, name) -> name.endsWith(".apk"));
            Arrays.sort(apks);
            StringBuilder json = new StringBuilder("[");
            for (int i = 0; i < apks.length; i++) {
                String name = apks[i].getName().substring(0, apks[i].getName().length() - 4);
                boolean icon = new File(folder, name + ".png").isFile();
                json.append(i == 0 ? "" : ",").append("{\"aid\":").append(i + 1)
                        .append(",\"name\":\"").append(name)
                        .append("\",\"downurl\":\"").append(base).append(encode(name + ".apk"))
                        .append("\",\"picurl\":\"").append(icon ? base + encode(name + ".png") : "")
                        .append("\",\"desc\":\"").append(name).append(", ")
                        .append(apks[i].length()).append(" bytes\"}");
            }
            send(exchange, 200, json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/") && file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (path.equals("/report") && exchange.getRequestMethod().equals("POST")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try (FileWriter log = new FileWriter(new File(folder, "report.log"), true)) {
                log.write(URLDecoder.decode(form, StandardCharsets.UTF_8) + "\n");
            }
            send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, ("ERROR no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
