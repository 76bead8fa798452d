// Stand-in for the app's theme and cover server (themes.example, media.example): the theme categories and themes
// (data/themes/<category>/<theme>.png), the front and back cover lists (data/covers/front, data/covers/back) and
// their PNG files, all computed from the data folder.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class ThemesApi implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        File themes = new File(StandInServer.dataDir(), "themes");
        File[] categories = sorted(themes, false);
        if (path.equals("/videomaker/api/get_theme_category")) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < categories.length; i++) {
                result.append(i == 0 ? "" : ",").append("{\"category\":").append(Http.quote(categories[i].getName()))
                        .append(",\"id\":").append(i + 1).append('}');
            }
            Http.json(exchange, answer(result));
        } else if (path.equals("/videomaker/api/get_theme")) {
            String category = Http.params(exchange).get("category");
            StringBuilder result = new StringBuilder();
            int id = 0;
            for (int i = 0; i < categories.length; i++) {
                if (category == null || category.isEmpty() || category.equals(String.valueOf(i + 1))) {
                    for (File theme : sorted(categories[i], true)) {
                        String name = theme.getName().substring(0, theme.getName().length() - 4);
                        result.append(id == 0 ? "" : ",").append("{\"image_url\":")
                                .append(Http.quote("http://" + host + "/videomaker/themes/" + categories[i].getName() + "/" + theme.getName()))
                                .append(",\"image_name\":").append(Http.quote(name)).append(",\"id\":").append(++id).append('}');
                    }
                }
            }
            Http.json(exchange, answer(result));
        } else if (path.equals("/videomaker/api/get_front") || path.equals("/videomaker/api/get_back")) {
            String side = path.endsWith("front") ? "front" : "back";
            StringBuilder result = new StringBuilder();
            int id = 0;
            for (File cover : sorted(new File(StandInServer.dataDir(), "covers/" + side), true)) {
                result.append(id == 0 ? "" : ",").append("{\"image_url\":")
                        .append(Http.quote("http://media.example/covers/" + side + "/" + cover.getName()))
                        .append(",\"id\":").append(++id).append('}');
            }
            Http.json(exchange, answer(result));
        } else if (path.startsWith("/videomaker/themes/") && !path.contains("..")) {
            // the app fetches these with GET
            Http.file(exchange, new File(themes, path.substring("/videomaker/themes/".length())));
        } else if (path.startsWith("/covers/") && !path.contains("..")) {
            Http.file(exchange, new File(StandInServer.dataDir(), path.substring(1)));
        } else {
            Http.notFound(exchange);
        }
    }

    private static String answer(StringBuilder result) {
        return "{\"code\":1,\"result\":[" + result + "],\"message\":\"\"}";
    }

    /** The sub-folders, or the .png files, of dir by name. */
    private static File[] sorted(File dir, final boolean pngs) {
        File[] files = dir.listFiles(file -> pngs ? file.isFile() && file.getName().endsWith(".png") : file.isDirectory());
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
