// Stand-in for the Instagram API (instagram.example, /v1/users/self/media/recent/): the signed-in user's
// photos, computed from the files under data/files/instagram/.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class InstagramApi implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        String token = params.get("access_token");
        if (!exchange.getRequestURI().getPath().matches("/v1/users/self/media/recent/?") || token == null || token.isEmpty()) {
            Http.notFound(exchange);
            return;
        }
        StringBuilder data = new StringBuilder();
        for (File photo : GraphApi.list(new File(StandInServer.dataDir(), "files/instagram"))) {
            data.append(data.length() == 0 ? "" : ",").append("{\"id\":").append(Http.quote(photo.getName()))
                    .append(",\"type\":\"image\",\"images\":{\"standard_resolution\":{\"url\":")
                    .append(Http.quote("https://instagram.example/files/instagram/" + photo.getName())).append("}}}");
        }
        Http.json(exchange, "{\"data\":[" + data + "]}");
    }
}
