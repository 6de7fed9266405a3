// Stand-in for the maker's content server: serves the topic/word images and audio zips from a local folder.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ContentServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path root = (args.length > 1 ? Path.of(args[1])
                : Path.of(System.getProperty("jdk.launcher.sourcefile", "ContentServer.java")).toAbsolutePath().resolveSibling("files"))
                .toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            Path file = root.resolve(path.substring(1)).normalize();
            int code = 200;
            byte[] body;
            if (!ex.getRequestMethod().equals("GET")) {
                code = 405;
                body = "Method not allowed".getBytes();
            } else if (path.contains("..") || !file.startsWith(root) || !Files.isRegularFile(file)) {
                code = 404;
                body = "Not found".getBytes();
            } else {
                body = Files.readAllBytes(file);
                String name = file.getFileName().toString();
                ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                        : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
            }
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Content server on http://localhost:" + port + "/ serving " + root);
    }
}
