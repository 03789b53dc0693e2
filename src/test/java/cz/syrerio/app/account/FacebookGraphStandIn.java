package cz.syrerio.app.account;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Facebook's servers are not here: inside this JVM every https request gets its answer from this
 * stand-in instead of the network. Graph "me" answers with the test's user, anything else of
 * Facebook's with an empty object, any other host with an IOException.
 */
final class FacebookGraphStandIn extends URLStreamHandler {

    private static FacebookGraphStandIn sInstance;
    volatile String meJson = "{}";

    private FacebookGraphStandIn() {
    }

    static synchronized FacebookGraphStandIn install() {
        if (sInstance == null) {
            sInstance = new FacebookGraphStandIn();
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? sInstance : null);
        }
        return sInstance;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!url.getHost().endsWith("facebook.com")) {
            throw new IOException("no network in tests: " + url.getHost());
        }
        String body = url.getPath().endsWith("/me") ? meJson : "{}";
        return new HttpURLConnection(url) {
            private final ByteArrayOutputStream mSent = new ByteArrayOutputStream();

            @Override public void connect() { }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
            @Override public int getResponseCode() { return HTTP_OK; }
            @Override public OutputStream getOutputStream() { return mSent; }
            @Override public InputStream getInputStream() {
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
