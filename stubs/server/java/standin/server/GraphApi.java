// Stand-in for the Facebook Graph API (graph.example, /v2.12/...): the signed-in user's albums and their
// photos, computed from the album folders under data/files/facebook/.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphApi implements HttpHandler {
    static final String PREFIX = "/v2.12/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        File root = new File(StandInServer.dataDir(), "files/facebook");
        if (params.get("access_token") == null || params.get("access_token").isEmpty() || path.contains("..")) {
            Http.notFound(exchange);
        } else if (path.equals("me") || path.equals("me/")) {
            StringBuilder albums = new StringBuilder();
            for (File album : list(root)) {
                File[] photos = list(album);
                albums.append(albums.length() == 0 ? "" : ",").append("{\"id\":").append(Http.quote(album.getName()))
                        .append(",\"name\":").append(Http.quote(album.getName().replace('_', ' ')))
                        .append(",\"count\":").append(photos.length)
                        .append(",\"picture\":{\"data\":{\"url\":").append(Http.quote(photos.length == 0 ? "" : url(album, photos[0])))
                        .append("}}}");
            }
            Http.json(exchange, "{\"id\":\"me\",\"albums\":{\"data\":[" + albums + "]}}");
        } else if (path.endsWith("/photos") && new File(root, path.substring(0, path.length() - 7)).isDirectory()) {
            String albumId = path.substring(0, path.length() - 7);
            Http.json(exchange, page(new File(root, albumId), albumId, number(params.get("limit"), 25), number(params.get("after"), 0)));
        } else if (new File(root, path).isDirectory()) {
            Matcher limit = Pattern.compile("photos\\.limit\\((\\d+)\\)").matcher(String.valueOf(params.get("fields")));
            String photos = page(new File(root, path), path, limit.find() ? Integer.parseInt(limit.group(1)) : 25, 0);
            // as Graph does, an album without photos has no "photos" field
            Http.json(exchange, "{\"id\":" + Http.quote(path) + (list(new File(root, path)).length == 0 ? "" : ",\"photos\":" + photos) + "}");
        } else {
            Http.notFound(exchange);
        }
    }

    /** One page of the album's photos from index start, with the cursor to the next page while there is one. */
    private static String page(File album, String albumId, int limit, int start) {
        File[] photos = list(album);
        int end = Math.min(photos.length, start + limit);
        StringBuilder data = new StringBuilder();
        for (int i = start; i < end; i++) {
            String url = Http.quote(url(album, photos[i]));
            data.append(i == start ? "" : ",").append("{\"id\":").append(Http.quote(albumId + "_" + i))
                    .append(",\"picture\":").append(url).append(",\"images\":[{\"source\":").append(url).append("}]}");
        }
        String next = end < photos.length
                ? ",\"next\":" + Http.quote("https://graph.example" + PREFIX + albumId + "/photos?limit=" + limit + "&after=" + end) : "";
        return "{\"data\":[" + data + "],\"paging\":{\"cursors\":{\"before\":\"" + start + "\",\"after\":\"" + end + "\"}" + next + "}}";
    }

    private static String url(File album, File photo) {
        return "https://graph.example/files/facebook/" + album.getName() + "/" + photo.getName();
    }

    static File[] list(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
