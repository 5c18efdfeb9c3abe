package standin.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the extension source: a file server for GET /extensions/NAME, answering with the file
 * standin/services/extensions/NAME from the class path (404 when there is none).
 */
public final class ExtensionSource implements HttpHandler {
    @Override public void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
            InputStream in = name.matches("[A-Za-z0-9_-]+\\.json") && ex.getRequestMethod().equals("GET")
                    ? ExtensionSource.class.getResourceAsStream("extensions/" + name) : null;
            if (in == null) {
                SkinService.reply(ex, 404, "No such file");
                return;
            }
            try (in) {
                byte[] b = in.readAllBytes();
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            }
        }
    }
}
