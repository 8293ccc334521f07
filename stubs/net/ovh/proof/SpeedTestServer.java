package net.ovh.proof;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the speed-test server the network screen downloads from (proof.ovh.net cannot be
 * reached here): a local HTTP server that sends the 100 MB test file and takes uploads. It also
 * answers requests sent to it as an HTTP proxy, so the settings http.proxyHost and
 * http.proxyPort point the named host at this machine.
 */
public final class SpeedTestServer implements AutoCloseable {
    public static final long FILE_BYTES = 100L * 1024 * 1024;

    private final HttpServer server;

    private SpeedTestServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of this machine's loopback address. */
    public static SpeedTestServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/100Mb.dat", exchange -> {
            byte[] buffer = new byte[64 * 1024];
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    while (in.read(buffer) != -1) {
                        // the upload is read and dropped
                    }
                }
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, FILE_BYTES);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (long sent = 0; sent < FILE_BYTES; sent += buffer.length) {
                        out.write(buffer);
                    }
                } catch (IOException closedByClient) {
                    // the client stopped reading
                }
            }
            exchange.close();
        });
        server.start();
        return new SpeedTestServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sends this JVM's HTTP traffic, and so the named host's, to this server. */
    public void pointHttpHere() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
