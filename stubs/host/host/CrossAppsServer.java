// Host part (stubs/): the cross-apps file server, which this host lacks. A small HTTP server on
// 127.0.0.1 (a free port chosen at start) that serves the files of one folder, 404 for the rest,
// and keeps the paths asked for. In a served .txt file "${base}" stands for its own address.
// Stop it with close().
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrossAppsServer implements AutoCloseable {
    public final List<String> requested = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public CrossAppsServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            requested.add(name);
            File file = new File(folder, name);
            byte[] body = null;
            if (!name.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                if (name.endsWith(".txt")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("${base}", url(""))
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
