// Stand-in for the app's own backend: the promoted-apps list and update check (android.apps.example and
// apps.example, /jpvideomaker/api/...) and the push device registration (app-server.example,
// /videomaker/api/register_user). Answers come from data/files/apps (one image per promoted app, named by
// its package) and data/apps/update.properties; registrations are kept in memory (one missing
// the device or the token is refused with 400).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AppsApi implements HttpHandler {

    /** "emailid regId" of every device registered so far. */
    public static final List<String> registrations = new ArrayList<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = Http.params(exchange);
        if (path.endsWith("/get_adlist")) {
            File[] files = new File(StandInServer.dataDir(), "files/apps").listFiles();
            StringBuilder result = new StringBuilder();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    String name = file.getName();
                    String pack = name.substring(0, name.lastIndexOf('.'));
                    result.append(result.length() == 0 ? "" : ",")
                            .append("{\"image_url\":").append(Http.quote("http://apps.example/files/apps/" + name))
                            .append(",\"store_url\":").append(Http.quote("https://play.google.com/store/apps/details?id=" + pack))
                            .append('}');
                }
            }
            boolean any = result.length() > 0;
            Http.json(exchange, "{\"code\":" + (any ? 1 : 0) + ",\"message\":" + Http.quote(any ? "ok" : "no apps")
                    + ",\"result\":[" + result + "]}");
        } else if (path.endsWith("/check_update")) {
            Properties update = new Properties();
            InputStream in = new FileInputStream(new File(StandInServer.dataDir(), "apps/update.properties"));
            try {
                update.load(in);
            } finally {
                in.close();
            }
            Http.json(exchange, "{\"version\":" + Integer.parseInt(update.getProperty("version").trim())
                    + ",\"package\":" + Http.quote(update.getProperty("package").trim()) + "}");
        } else if (path.endsWith("/register_user")) {
            String device = params.get("emailid");
            String token = params.get("regId");
            if (device == null || device.isEmpty() || token == null || token.isEmpty()) {
                // a registration without a device or token is a bad request
                byte[] body = "{\"code\":0}".getBytes("UTF-8");
                exchange.sendResponseHeaders(400, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
                return;
            }
            synchronized (registrations) {
                registrations.add(device + " " + token);
            }
            Http.json(exchange, "{\"code\":1}");
        } else {
            Http.notFound(exchange);
        }
    }
}
