package cz.syrerio.app.testutil;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import cz.syrerio.stub.StubServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the server stand-in (stubs/server, {@link StubServer}) for tests, once per JVM, on the
 * port of {@code server_base_url} in settings.xml, with its data from stubs/server/data and a fresh
 * temp working folder (deleted when the JVM ends). Use:
 * <pre>
 *     try (TestServer server = TestServer.start()) {
 *         // start the activity; the app's ApiClient reaches the stand-in
 *     }
 * </pre>
 * {@code close()} leaves the server running for the next test, so state that the server keeps
 * (accounts, installs, voucher uses, forms, reports) is shared by all tests of the JVM: a test that
 * changes an account registers its own. If the port is taken (another test run), it retries for up
 * to 90 s. Replies reach the app on the main looper: idle it
 * ({@code shadowOf(Looper.getMainLooper()).idle()}) until they have arrived.
 * <p>
 * Test data of app {@link #APP_ID} (see stubs/server/data): accounts (password "secret123")
 * active@example.com in apps 1056, 1057 and 1058, inactive@example.com (with a payment link) in 1057
 * and 1058; cards 1000001 (region 2), 1000002 (region 1), 1000003 (expired), any other is unknown.
 */
public final class TestServer implements AutoCloseable {

    public static final int APP_ID = 1056;
    public static final String APP_NAME = "SeniorPas";
    /** App codes of the other start routes, with the sections of 1056. */
    public static final int LOGIN_APP_ID = 1057, LOGIN_REGISTER_APP_ID = 1058, PIN_APP_ID = 1059, REGIONS_APP_ID = 1060;
    public static final String PIN_CODE = "1234";
    /** An app code the server does not know: its app data call fails as when the server is down (HTTP 404). */
    public static final int UNKNOWN_APP_ID = 99999;
    public static final String EMAIL = "active@example.com", INACTIVE_EMAIL = "inactive@example.com", PASSWORD = "secret123";
    public static final String CARD_NUMBER = "1000001";
    public static final int REGION_ID = 2;
    public static final String PAGE_SECTION_NAME = "About the card", CARD_SECTION_NAME = "My card", ARTICLE_NAME = "New partners";
    /** Names of the section items of 1056's drawer for a user not logged in (the app adds its own items after them). */
    public static final List<String> DRAWER_ITEMS = Arrays.asList("About the card", "News", "Favourites", "Web", "Gallery",
            "Contact us", "Feed", "QR code", "Offers", "My card", "Discounts", "Emergency");

    /** Kept in system properties, which all Robolectric sandboxes of the JVM share. */
    private static final String WORK_PROPERTY = "cz.syrerio.testserver.work";
    /** The running StubServer (of whichever sandbox started it), for stop(). */
    private static final String SERVER_PROPERTY = "cz.syrerio.testserver.server";

    private final Path mWork;

    private TestServer(Path work) {
        mWork = work;
    }

    public static synchronized TestServer start() throws IOException, InterruptedException {
        synchronized (System.class) {
            String work = System.getProperty(WORK_PROPERTY);
            if (work == null) {
                Path dir = Files.createTempDirectory("stub-server");
                long end = System.currentTimeMillis() + 90_000;
                while (true) {
                    try {
                        System.getProperties().put(SERVER_PROPERTY, StubServer.start(StubServer.defaultPort(), Paths.get(StubServer.DATA), dir));
                        break;
                    } catch (BindException e) {
                        if (System.currentTimeMillis() > end) {
                            throw e;
                        }
                        Thread.sleep(1000);
                    }
                }
                Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(dir)));
                work = dir.toString();
                System.setProperty(WORK_PROPERTY, work);
            }
            return new TestServer(Paths.get(work));
        }
    }

    /**
     * Stops the shared server, for a test of the app with its server down; the next start() starts
     * a fresh one.
     */
    public static void stop() throws ReflectiveOperationException {
        synchronized (System.class) {
            Object server = System.getProperties().remove(SERVER_PROPERTY);
            if (server != null) {
                server.getClass().getMethod("stop").invoke(server);
            }
            System.clearProperty(WORK_PROPERTY);
        }
    }

    /** The server's working folder (accounts.json, forms.json, reports.json, outbox.json, ...). */
    public Path workDir() {
        return mWork;
    }

    /** @return the number of photo reports the server took */
    public int reportCount() throws IOException {
        return reports().size();
    }

    /** @return the last photo report the server took, as JSON (appCode, emailFrom, subject, report, photo), or null */
    public String lastReport() throws IOException {
        JsonArray reports = reports();
        return reports.isEmpty() ? null : reports.get(reports.size() - 1).toString();
    }

    private JsonArray reports() throws IOException {
        Path file = mWork.resolve("reports.json");
        return Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonArray() : new JsonArray();
    }

    /** The server keeps running for the other tests of the JVM. */
    @Override
    public void close() {
    }

    private static void delete(Path dir) {
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }
}
