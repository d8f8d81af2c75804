// Stand-in for the award app's upload server, which can't be had here: a small HTTP server on
// localhost. A multipart POST to /upload saves its "filUpload" part under the file's base name in
// the folder; a request with cancel=true is only logged; other paths answer 404.
// Run: java stubs/UploadServer.java 8080 target/uploads
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("upload stand-in on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, File folder) throws Exception {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/upload", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            Matcher token = Pattern.compile("(?:^|&)token=([^&]*)").matcher(query);
            String tokenText = token.find() ? token.group(1) : "";
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (("&" + query + "&").contains("&cancel=true&")) {
                System.out.println("cancel token=" + tokenText);
                answer(exchange, 200);
                return;
            }
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=(.+)").matcher(type);
            if (!exchange.getRequestMethod().equals("POST") || !boundary.find()) {
                answer(exchange, 400);
                return;
            }
            // Latin-1 keeps one char a byte, so offsets in the text are offsets in the body.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary.group(1);
            for (int start = text.indexOf(delimiter); start >= 0; ) {
                int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
                int headersEnd = text.indexOf("\r\n\r\n", start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = text.substring(start, headersEnd);
                Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (headers.contains("name=\"filUpload\"") && name.find()) {
                    File saved = new File(folder, name.group(1).replaceAll(".*[/\\\\]", ""));
                    Files.write(saved.toPath(), java.util.Arrays.copyOfRange(body, headersEnd + 4, next));
                    System.out.println("saved " + saved + " (" + (next - headersEnd - 4) + " bytes) token=" + tokenText);
                    answer(exchange, 200);
                    return;
                }
                start = next + 2;
            }
            answer(exchange, 400);
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, int code) throws java.io.IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
