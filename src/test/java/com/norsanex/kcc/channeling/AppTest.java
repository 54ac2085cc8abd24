/*
 * Base for the Robolectric app tests: a test starts MainActivity with start(), drives the WebView
 * client with bridge URLs, and advances the main looper with idle or waitFor. serve and serveTls
 * send the JVM's http and https traffic to loopback listeners by setting the proxy system
 * properties, and both record each request line in requests. resetStatics clears static state that
 * would carry over from an earlier test, and stopServer undoes the listeners, the default TLS
 * factory and the proxy properties. The TLS context is generated once per JVM and reused by later
 * tests.
 */
package com.norsanex.kcc.channeling;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.norsanex.R;
import com.norsanex.kcc.channeling.constants.CLConstants;
import com.norsanex.kcc.channeling.framework.util.noticenter.NotificationCenter;
import com.norsanex.kcc.channeling.framework.util.preference.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the app does, drives the WebView's client, and serves http through a local proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * start(true) grants all of these before the activity is built, so permission checks made
     * while it is set up already pass.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES};
    /**
     * Set by start; null in a test that has not called it.
     */
    MainActivity activity;
    WebView webView;
    HttpServer server;
    ServerSocket proxy;
    /**
     * Static so the keytool key pair is made at most once per JVM and shared by every test that
     * calls serveTls.
     */
    static SSLContext tls;
    /**
     * Captured at class load, before any serveTls replaces the default, so stopServer can put it
     * back.
     */
    static final SSLSocketFactory JVM_TLS = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Copy-on-write because the server and proxy threads add entries while the test thread reads
     * the list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void resetStatics() throws Exception {
        // The default center outlives a single test, so its private observer map is cleared by
        // reflection; otherwise observers added by earlier activities would also run on this
        // test's posts.
        Field observers = NotificationCenter.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((Map<?, ?>) observers.get(NotificationCenter.getDefaultCenter())).clear();
        // These static flags also carry over between tests, so they are reset to their starting
        // values.
        CLConstants.userInfoRegistComplete = false;
        CLConstants.notificationId = 0;
        MainActivity.visible = false;
    }

    @After
    public void stopServer() throws IOException {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
        // Closing the listening socket makes its pending accept throw, which ends the proxy
        // thread.
        if (proxy != null) proxy.close();
        // Restores the JVM default and drops the proxy settings, so the next test connects
        // directly unless it serves again.
        HttpsURLConnection.setDefaultSSLSocketFactory(JVM_TLS);
        for (String property : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(property);
        }
    }

    MainActivity start(boolean granted) {
        return start(granted, null);
    }

    MainActivity start(boolean granted, Intent intent) {
        // The grant must come before the build, because setup() runs the activity through create,
        // start and resume.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A null intent gives the activity the default launch intent.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webView);
        return activity;
    }

    void bridge(String url) {
        // Asserts that the client takes the URL itself, returning true, instead of letting the
        // WebView load it; idle(0) then runs tasks that are already due.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        idle(0);
    }

    String lastUrl() {
        // This is the last URL passed to loadUrl, which includes the javascript: callbacks that
        // the bridge sends back.
        return shadowOf(webView).getLastLoadedUrl();
    }

    String pref(String key) {
        // Yields "" when the key has never been stored.
        return SharedPreferencesUtil.getValue(RuntimeEnvironment.getApplication(), key, "");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for worker threads and the local server. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s. Each pass sleeps 10 ms so that worker and server threads can
        // advance, then runs the main-looper tasks they have posted.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Every http host goes through this machine's server, which answers each request so. */
    void serve(int status, String body) throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that there is no body, so serve(500, "") sends only
            // the status and headers.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // With this proxy set, HttpURLConnection sends every plain http request here, and the
        // recorded URI is whatever request target the client sent.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Every https host goes through this machine's proxy, whose tunnels end in TLS with a certificate made here for the host. */
    void serveTls(int status, String body) throws Exception {
        if (tls == null) {
            // createTempFile only reserves a name; the empty file is deleted so that keytool
            // creates the keystore itself.
            File store = File.createTempFile("push", ".p12");
            store.delete();
            store.deleteOnExit();
            // keytool's exit code must be 0. The certificate's CN and SAN name push.portal.example
            // only.
            assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-dname", "CN=push.portal.example", "-ext", "san=dns:push.portal.example", "-keystore", store.getPath(),
                    "-storepass", "changeit").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "changeit".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same keystore serves as trust material, so a client using tls accepts the
            // self-signed certificate.
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        // HttpsURLConnection connections opened after this point use tls.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // The local copy is effectively final, so the lambda can capture it. The port is chosen
        // freely on loopback, with a backlog of 50.
        ServerSocket listening = proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    // Connections are handled one at a time. An IOException from any of them, like
                    // the close in stopServer, ends the loop.
                    Socket client = listening.accept();
                    // The first line of a CONNECT request, such as "CONNECT
                    // push.portal.example:443 HTTP/1.1", yields "push.portal.example".
                    String host = head(client.getInputStream()).split(" ")[1].replace(":443", "");
                    // This reply opens the tunnel, and the client then starts its TLS handshake on
                    // the same socket.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    // TLS is layered over the accepted socket, and autoClose closes the client
                    // socket along with it. Server mode makes this side present the generated key.
                    SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(client, host, 443, true);
                    socket.setUseClientMode(false);
                    String[] request = head(socket.getInputStream()).split(" ");
                    requests.add(request[0] + " https://" + host + request[1]);
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    // Content-Length and Connection: close tell the client where the response
                    // ends; the reason phrase is a fixed "X".
                    socket.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nContent-Length: " + bytes.length
                            + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
                    socket.close();
                }
            } catch (IOException closed) {
                // the test has closed the proxy
            }
        }).start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    /** The first line of an http head, read up to the blank line that ends it. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        // The head is read one byte at a time and the loop stops at the blank line, so bytes after
        // it stay unread. For CONNECT those bytes are the TLS handshake.
        while (head.indexOf("\r\n\r\n") < 0) {
            int read = in.read();
            if (read < 0) throw new EOFException();
            head.append((char) read);
        }
        return head.substring(0, head.indexOf("\r\n"));
    }
}
