// A stand-in for the cloud servers the app backs up to: one small local HTTP server (plain JDK) that keeps the
// files in a folder. It answers the Microsoft Graph v1.0 requests that the real Graph client sends for
// OneDriveManager's calls (GET /me, creating the app folder, putting and getting a file's content by path) and
// hands Google Drive v3 requests (/drive/v3/, /upload/drive/v3/) to DriveApi. OneDrive files live at
// <folder>/<path as given>, e.g. <folder>/AMPGTrackerApp/vehicle.xml. The bearer token is the one the MSAL
// stand-in gives: "msal-stub|<display name>|<mail>".
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");

    private final File folder;
    private final HttpServer server;

    public CloudServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1.0/", this::handleGraph);
        server.createContext("/drive/v3/", exchange -> DriveApi.handle(exchange, folder));
        server.createContext("/upload/drive/v3/", exchange -> DriveApi.handle(exchange, folder));
    }

    public void start() {
        folder.mkdirs();
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the server: args are the folder and the port (0 = any free port).
     */
    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(new File(args.length > 0 ? args[0] : "cloud"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8990);
        server.start();
        System.out.println("Cloud stand-in at http://127.0.0.1:" + server.getPort() + "/ keeping files in "
                + server.folder.getAbsolutePath());
    }

    private void handleGraph(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring("/v1.0".length());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String[] account = auth != null && auth.startsWith("Bearer msal-stub|")
                    ? auth.substring("Bearer ".length()).split("\\|", -1) : null;
            if (account == null || account.length != 3) {
                error(exchange, 401, "InvalidAuthenticationToken", "Access token is empty or not valid.");
            } else if (method.equals("GET") && path.equals("/me")) {
                // Real Graph's /me answer carries more properties, such as id and
                // userPrincipalName. This one has only displayName and mail, both read from the
                // token.
                json(exchange, 200, "{\"displayName\":\"" + escape(account[1]) + "\",\"mail\":\""
                        + escape(account[2]) + "\"}");
            } else if (method.equals("POST") && path.equals("/drive/root/children")) {
                createFolder(exchange);
            } else if (method.equals("PUT") && path.startsWith("/drive/root:/") && path.endsWith("/content")
                    && path.contains(":/children/")) {
                // /drive/root:/{parent}:/children/{name}/content
                String parent = path.substring("/drive/root:/".length(), path.indexOf(":/children/"));
                String name = path.substring(path.indexOf(":/children/") + ":/children/".length(),
                        path.length() - "/content".length());
                putContent(exchange, parent, name);
            } else if (method.equals("GET") && path.startsWith("/drive/root:/") && path.endsWith(":/content")) {
                // /drive/root:/{path}:/content
                File file = resolve(path.substring("/drive/root:/".length(), path.length() - ":/content".length()));
                if (file == null || !file.isFile()) {
                    error(exchange, 404, "itemNotFound", "The resource could not be found.");
                } else {
                    // Graph answers a content GET with a 302 redirect to a download URL. This
                    // server sends the bytes directly with status 200.
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            } else {
                error(exchange, 400, "invalidRequest", "Not supported by the stand-in: " + method + " " + path);
            }
        } finally {
            exchange.close();
        }
    }

    private void createFolder(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = NAME.matcher(body);
        File dir = m.find() ? resolve(m.group(1)) : null;
        if (dir == null) {
            error(exchange, 400, "invalidRequest", "A folder name is required.");
        } else if (dir.exists() && !body.contains("\"@microsoft.graph.conflictBehavior\":\"replace\"")) {
            // Graph's default conflict behaviour for a new folder is to fail.
            error(exchange, 409, "nameAlreadyExists", "The specified item name already exists.");
        } else {
            // With "replace", a folder that is there already is answered as it is, its files kept.
            boolean created = dir.mkdirs();
            json(exchange, created ? 201 : 200, item(dir) + ",\"folder\":{\"childCount\":" + dir.list().length + "}}");
        }
    }

    private void putContent(HttpExchange exchange, String parent, String name) throws IOException {
        File dir = resolve(parent);
        File file = dir == null ? null : resolve(parent + "/" + name);
        if (file == null || !dir.isDirectory()) {
            error(exchange, 404, "itemNotFound", "The parent folder could not be found.");
            return;
        }
        boolean created = !file.exists();
        Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
        json(exchange, created ? 201 : 200, item(file) + ",\"size\":" + file.length() + ",\"file\":{}}");
    }

    /**
     * The file for a path as given, or null when the path leaves the folder.
     */
    private File resolve(String path) throws IOException {
        File file = new File(folder, path);
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) ? file : null;
    }

    private String item(File file) {
        String relative = folder.toURI().relativize(file.toURI()).getPath();
        // Ids here are the hex hash of the path relative to the folder, so one path always gets
        // the same id. Graph item ids are opaque and do not come from the path.
        return "{\"id\":\"" + Integer.toHexString(relative.hashCode()) + "\",\"name\":\"" + escape(file.getName()) + "\"";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        json(exchange, status, "{\"error\":{\"code\":\"" + code + "\",\"message\":\"" + escape(message) + "\"}}");
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
