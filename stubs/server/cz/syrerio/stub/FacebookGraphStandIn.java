package cz.syrerio.stub;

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
 * stand-in instead of the network. Graph "me" answers with {@link #setMe}'s user, anything else of
 * Facebook's with an empty object, any other host with an IOException. Installed before the
 * manifest's providers start the Facebook SDK, whose start fetches its settings.
 */
public final class FacebookGraphStandIn extends URLStreamHandler {

    /** System properties are shared by all Robolectric sandboxes of the JVM, as the factory is. */
    private static final String INSTALLED = "cz.syrerio.test.https.standin";
    private static final String ME = "cz.syrerio.test.facebook.me";

    private FacebookGraphStandIn() {
    }

    public static void install() {
        synchronized (System.class) {
            if (System.getProperty(INSTALLED) == null) {
                FacebookGraphStandIn handler = new FacebookGraphStandIn();
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? handler : null);
                System.setProperty(INSTALLED, "true");
            }
        }
    }

    /**
     * The user Graph "me" answers with, as JSON.
     */
    public static void setMe(String json) {
        install();
        System.setProperty(ME, json);
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!url.getHost().endsWith("facebook.com")) {
            throw new IOException("no network in tests: " + url.getHost());
        }
        String body = url.getPath().endsWith("/me") ? System.getProperty(ME, "{}") : "{}";
        return new HttpURLConnection(url) {
            @Override public void connect() { }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
            @Override public int getResponseCode() { return HTTP_OK; }
            @Override public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
            @Override public InputStream getInputStream() {
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
