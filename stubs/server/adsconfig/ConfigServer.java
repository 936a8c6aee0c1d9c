// Stand-in for the ad config server, https://ads-config.example/.json, which can't be had here.
// It serves the JSON file it is given at /.json over HTTPS on 127.0.0.1:443 (the hosts file beside
// it points the name here), with the key store named by javax.net.ssl.trustStore.
package adsconfig;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigServer {
    public final AtomicInteger heads = new AtomicInteger();
    public final AtomicInteger gets = new AtomicInteger();
    private final HttpsServer server;

    /** Answers HEAD and GET of /.json with 200 and the file's body; 404 for other paths, or no file. */
    public ConfigServer(Path file) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            boolean head = exchange.getRequestMethod().equals("HEAD");
            (head ? heads : gets).incrementAndGet();
            if (!exchange.getRequestURI().getPath().equals("/.json") || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else if (head) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
