// Stand-in for the app's backend servers and the outside services it talks to (*.example hosts, which the
// hosts file stubs/hosts points at 127.0.0.1): one server on HTTP 127.0.0.1:80 and HTTPS 127.0.0.1:443 with
// its own certificate, answering from a data folder.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<String, HttpHandler>();
    private static boolean started;

    /** The data folder the answers are computed from (system property standin.data). */
    public static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/server/data"));
    }

    private static void route(String prefix, HttpHandler handler) {
        ROUTES.put(prefix, handler);
    }

    private static void routes() {
        route("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath().substring("/files/".length());
                Http.file(exchange, path.contains("..") ? null : new File(dataDir(), "files/" + path));
            }
        });
        route("/videomaker/api/get_", new ThemesApi());
        route("/videomaker/themes/", new ThemesApi());
        route("/covers/", new ThemesApi());
        route("/jpvideomaker/api/", new AppsApi());
        route("/videomaker/api/register_user", new AppsApi());
        route(GraphApi.PREFIX, new GraphApi());
        route("/v1/", new InstagramApi());
        route(GoogleApi.USER, new GoogleApi());
    }

    public static synchronized void ensureStarted() throws Exception {
        // each Robolectric sandbox loads this class anew: the flag that the ports are served is JVM-wide
        if (started || System.getProperty("standin.started") != null) {
            return;
        }
        routes();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (Map.Entry<String, HttpHandler> entry : ROUTES.entrySet()) {
            http.createContext(entry.getKey(), entry.getValue());
            https.createContext(entry.getKey(), entry.getValue());
        }
        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task);
                thread.setDaemon(true);
                return thread;
            }
        };
        http.setExecutor(Executors.newCachedThreadPool(daemons));
        https.setExecutor(Executors.newCachedThreadPool(daemons));
        // started from a daemon thread, so the servers' dispatcher threads are daemons too and the JVM can end
        final HttpServer httpServer = http;
        final HttpsServer httpsServer = https;
        Thread starter = daemons.newThread(new Runnable() {
            @Override
            public void run() {
                httpServer.start();
                httpsServer.start();
            }
        });
        starter.start();
        starter.join();
        System.setProperty("standin.started", "true");
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("standin.keystore",
                System.getProperty("user.dir") + "/target/standin/server.p12");
        char[] password = System.getProperty("standin.storepass", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Starts the server and keeps it running (for trying the app by hand). */
    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stand-in server on 127.0.0.1:80 and :443, data " + dataDir().getAbsolutePath());
        Thread.currentThread().join();
    }
}
