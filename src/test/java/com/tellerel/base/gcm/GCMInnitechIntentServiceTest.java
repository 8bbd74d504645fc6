/*
 * Runs the push intent service against a local HTTP server and checks the registration and
 * unregistration requests it sends, in order.
 */
package com.tellerel.base.gcm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tellerel.base.util.ApplicationInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GCMInnitechIntentServiceTest {

    public static class PushService extends GCMInnitechIntentService {
        public PushService() {
            // A fixed sender id; the no-argument constructor lets Robolectric create the service.
            super("sender-1");
        }
    }

    private static void start(Intent intent, List<String> received, int count) throws InterruptedException {
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        // The service reports off the test thread, so this polls up to 500 × 10 ms = 5 s until
        // count requests have arrived.
        for (int i = 0; i < 500 && received.size() < count; i++)
            Thread.sleep(10);
    }

    @Test
    public void registrationsAreReportedToThePushServer() throws Exception {
        // Copy-on-write because the server thread adds while the test thread reads.
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath());
            // Every path gets a 200 answer with a one-byte body.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('1');
            exchange.close();
        });
        server.start();
        // Points the service's push server at the local one.
        System.setProperty("tellerel.push.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Context context = RuntimeEnvironment.getApplication();
            String device = ApplicationInfoHelper.getDeviceHashID(context);
            start(new Intent().putExtra("registration_id", "REG42"), received, 1);
            start(new Intent().putExtra("unregistered", "REG42"), received, 2);
            // The register path carries package, device hash and registration id; the unregister
            // path carries only package and device hash.
            assertEquals("[/register/com.valtetor.battery/" + device + "/REG42, /unregister/com.valtetor.battery/" + device + "]",
                    received.toString());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
