/*
 * Robolectric tests of KlevinManager.init against a local AdPlatform server. A successful init
 * reports success, then the identifier read from a bound vendor service exactly once, and
 * afterwards exposes that identifier, the version and KlevinManager2's state. A config without an
 * app id and a call from a worker thread each get their own error code. Every callback is recorded
 * as a string in arrival order.
 */
package com.tencent.klevin;

import static com.tencent.klevin.Testing.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.listener.InitializationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.adplatform.AdPlatform;

/** The SDK's start, its version and the device identifier it hands on. */
@RunWith(RobolectricTestRunner.class)
public class KlevinManagerTest {
    private static final String OAID = "1a2b3c4d-oaid-of-this-device";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A list that other threads can write while the test thread reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final InitializationListener listener = new InitializationListener() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onError(int code, String message) {
            events.add("error " + code);
        }

        @Override
        public void onIdentifier(boolean support, String identifier) {
            events.add("identifier " + support + " " + identifier);
        }
    };
    private AdPlatform platform;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void initSucceedsAndHandsOnTheDeviceIdentifier() throws Exception {
        // The device's vendor id service (Samsung's) answers the OAID to its transaction 1.
        ShadowBuild.setManufacturer("samsung");
        ComponentName service = new ComponentName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");
        // Binding an intent for that component returns this Binder, so the SDK's service
        // connection talks to it in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service,
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // enforceInterface checks the descriptor the client wrote and throws on a
                        // mismatch, which would fail the identifier read.
                        data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                        // The reply keeps the AIDL layout of a status first, then the string
                        // result.
                        reply.writeNoException();
                        reply.writeString(OAID);
                        return true;
                    }
                });

        KlevinManager.init(app, new KlevinConfig.Builder().appId("1001").build(), listener);

        // Success is already recorded when init returns, while the identifier comes later.
        assertEquals("success", events.get(0));
        await("the identifier", () -> events.size() >= 2);
        // 004's init and the later init it calls both start TGPA: the identifier still comes once.
        long deadline = System.currentTimeMillis() + 1000;
        // The looper keeps running for a full second after the first identifier, long enough for a
        // second one to arrive.
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of("success", "identifier true " + OAID), events);
        assertEquals(OAID, KlevinManager.getIdentifier());
        assertEquals("2.0.0.21", KlevinManager.getVersion());
        // KlevinManager.init has also initialized KlevinManager2.
        assertTrue(KlevinManager2.getInstance().isInitialized());
    }

    @Test
    public void initRefusesAConfigWithoutAppIdAndACallOffTheMainThread() throws Exception {
        // No app id in the config and no Klevin.AppId meta-data in the manifest.
        KlevinManager.init(app, new KlevinConfig.Builder().build(), listener);
        // The config error is reported before init returns.
        assertEquals("error " + AdErrorCode.SDK_INIT_CONFIG_ERROR.code, events.get(0));

        // An init from a thread other than the main one fails with SDK_INIT_ERROR, and join
        // ensures the thread has finished before the check.
        Thread worker = new Thread(() -> KlevinManager.init(app, new KlevinConfig.Builder().appId("1001").build(), listener));
        worker.start();
        worker.join();
        assertEquals("error " + AdErrorCode.SDK_INIT_ERROR.code, events.get(1));
    }
}
