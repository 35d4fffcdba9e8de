// Stand-in server (not Bukkit API): the network the plug-ins reach. Every http and https address is
// answered by the running stand-in server (its pages, and Mojang's session server for its players);
// every other address fails as it does offline, with an IOException.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;

public class StandInNetwork implements URLStreamHandlerFactory {
    private static boolean installed = false;

    /**
     * Routes http and https of this JVM to the stand-in; a JVM takes one such factory.
     */
    public static synchronized void install() {
        if (!installed) {
            URL.setURLStreamHandlerFactory(new StandInNetwork());
            installed = true;
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new Connection(url);
            }
        };
    }

    private static class Connection extends HttpsURLConnection {
        private byte[] body;
        private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            if (body != null) {
                return;
            }
            String answer = ((CraftServer) Bukkit.getServer()).answer(url.toString());
            if (answer == null) {
                throw new ConnectException("Connection refused: " + url);
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
            connected = true;
            // Every address the server answers gets code 200 and no headers. An address it does
            // not know is refused rather than answered with 404.
            responseCode = 200;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return new ByteArrayInputStream(body);
        }

        @Override
        public OutputStream getOutputStream() {
            // Whatever a plug-in writes here is kept but never read or sent, unlike a real HTTP
            // connection, which sends it as the request body.
            return sent;
        }

        @Override
        public Object getContent() throws IOException {
            return getInputStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            return "";
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return new Certificate[0];
        }

        @Override
        public Certificate[] getServerCertificates() {
            return new Certificate[0];
        }
    }
}
