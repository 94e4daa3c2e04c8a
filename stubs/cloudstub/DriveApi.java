// A stand-in for Google Drive's v3 endpoints: answers the requests the real Drive client sends for
// DriveBackupManager's calls (list, create with content, update content, get content), keeping the
// app data files in <folder>/appDataFolder/<name>. A file's id is its name.
package cloudstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

public class DriveApi {

    public static void handle(HttpExchange ex, File folder) throws IOException {
        File dir = new File(folder, "appDataFolder");
        dir.mkdirs();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String method = ex.getRequestHeaders().containsKey("X-HTTP-Method-Override")
                ? ex.getRequestHeaders().getFirst("X-HTTP-Method-Override") : ex.getRequestMethod();
        String rest = path.replaceFirst("^/(upload/)?drive/v3/files/?", "");
        if (method.equals("GET") && rest.isEmpty()) {
            // list: DriveBackupManager asks for the files in 'appDataFolder', which is all of them
            StringBuilder json = new StringBuilder("{\"files\":[");
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                json.append(i > 0 ? "," : "").append(item(files[i].getName()));
            }
            send(ex, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (method.equals("GET")) {
            // Any GET of a file sends its content, whether or not alt=media is asked for. Real
            // Drive sends the file's metadata as JSON when alt=media is absent.
            File file = new File(dir, new File(rest).getName());
            if (!file.isFile()) {
                send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(ex, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
            }
        } else if (method.equals("POST") && rest.isEmpty()) {
            // create with content: multipart/related, the metadata part first, then the content
            byte[] body = readBody(ex);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.UTF_8);
            int first = indexOf(body, boundary, 0);
            int second = indexOf(body, boundary, first + boundary.length);
            int third = indexOf(body, boundary, second + boundary.length);
            String metadata = new String(partBody(body, first + boundary.length, second), StandardCharsets.UTF_8);
            String name = metadata.replaceAll("(?s).*\"name\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            // Real Drive allows several files with one name and gives each create a new id. Here a
            // create with a name already present overwrites that file, and its id stays its name.
            Files.write(new File(dir, new File(name).getName()).toPath(), partBody(body, second + boundary.length, third));
            send(ex, 200, item(name).getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (method.equals("PATCH") && query != null && query.contains("uploadType=media")) {
            // update content: the body is the new content
            File file = new File(dir, new File(rest).getName());
            if (!file.isFile()) {
                send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                Files.write(file.toPath(), readBody(ex));
                send(ex, 200, item(file.getName()).getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } else {
            // Every other request gets 400 here, including deletes, which real Drive accepts.
            send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"Unsupported request\"}}".getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static String item(String name) {
        return "{\"id\":\"" + name + "\",\"name\":\"" + name + "\"}";
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // A part runs from after its boundary line to the CRLF before the next boundary; its headers
    // end at the first empty line.
    private static byte[] partBody(byte[] body, int from, int to) {
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), from) + 4;
        byte[] part = new byte[to - 2 - start];
        System.arraycopy(body, start, part, 0, part.length);
        return part;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
