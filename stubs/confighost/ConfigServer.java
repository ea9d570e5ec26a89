// Stand-in for the remote config host behind AppActivity's KochavaUrl: a small HTTP server on
// this machine's loopback address that serves one JSON file, read anew on each request.
package confighost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer implements AutoCloseable {
    private static final String PATH = "/config/mazes.json";
    private final HttpServer server;

    public ConfigServer(Path jsonFile) throws IOException {
        // Port 0 takes a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            byte[] body = Files.readAllBytes(jsonFile);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The served file's URL; any other path answers 404. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH;
    }

    @Override
    public void close() {
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
    }
}
