// Stand-in for the Google (Picasa Web Albums) data API (photos.example, /data/feed/api/user/default...):
// the user's album list and each album's feed, computed from the album folders under data/files/google/.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

public class GoogleApi implements HttpHandler {
    static final String USER = "/data/feed/api/user/default";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File root = new File(StandInServer.dataDir(), "files/google");
        StringBuilder entries = new StringBuilder();
        if (path.equals(USER)) {
            for (File album : GraphApi.list(root)) {
                File[] photos = GraphApi.list(album);
                entries.append(entries.length() == 0 ? "" : ",").append("{\"title\":{\"$t\":").append(Http.quote(album.getName().replace('_', ' ')))
                        .append("},\"gphoto$numphotos\":{\"$t\":").append(photos.length)
                        .append("},\"media$group\":{\"media$thumbnail\":[{\"url\":")
                        .append(Http.quote(photos.length == 0 ? "" : url(album, photos[0])))
                        .append("}]},\"link\":[{\"rel\":\"http://schemas.google.com/g/2005#feed\",\"href\":")
                        .append(Http.quote("http://photos.example" + USER + "/albumid/" + album.getName())).append("}]}");
            }
        } else if (path.startsWith(USER + "/albumid/") && !path.contains("..")
                && new File(root, path.substring(USER.length() + 9)).isDirectory()) {
            File album = new File(root, path.substring(USER.length() + 9));
            for (File photo : GraphApi.list(album)) {
                entries.append(entries.length() == 0 ? "" : ",").append("{\"id\":{\"$t\":").append(Http.quote(photo.getName()))
                        .append("},\"content\":{\"type\":\"image/jpeg\",\"src\":").append(Http.quote(url(album, photo))).append("}}");
            }
        } else {
            Http.notFound(exchange);
            return;
        }
        Http.json(exchange, "{\"feed\":{\"entry\":[" + entries + "]}}");
    }

    private static String url(File album, File photo) {
        return "https://photos.example/files/google/" + album.getName() + "/" + photo.getName();
    }
}
