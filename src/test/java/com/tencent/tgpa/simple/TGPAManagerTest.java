/*
 * Gets the device's OAID through TGPAManager and the vendor id lookups with no real vendor
 * service. One test answers through a registered ContentProvider. The others use an unknown
 * manufacturer, or a manufacturer whose bound id service throws; TGPAManager.init then hands ""
 * for "OAID" to its callback and stores nothing. freshDevice clears the statics that hold the
 * detected vendor, the found OAID and TGPAManager's single lookup, so each test, and each half of
 * a test, starts over.
 */
package com.tencent.tgpa.simple;

import static com.tencent.klevin.Testing.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.util.DeviceInfo;
import com.belmeno.mgpa.deviceid.vendor.VivoOaidGetter;
import com.tencent.tgpa.simple.deviceid.DeviceIds;
import com.tencent.tgpa.simple.identifier.OaidHelper;
import com.tencent.tgpa.simple.util.ValueStore;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/** The device's OAID through TGPA and the vendor id services (stood in for here). */
@RunWith(RobolectricTestRunner.class)
public class TGPAManagerTest {
    /**
     * The fixed id the provider returns and the test expects back.
     */
    private static final String OAID = "0a1b2c3d-4e5f-6789-abcd-ef0123456789";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by TGPAManager.init's callback; awaitInfo waits for a key to appear here.
     */
    private final Map<String, String> infos = new ConcurrentHashMap<>();

    @Before
    public void freshDevice() throws Exception {
        // The vendor detection, the OAID found and TGPA's one lookup are kept per process: start
        // each test afresh.
        clear(DeviceInfo.class, "manufacturer");
        clear(DeviceInfo.class, "brand");
        clear(OaidHelper.class, "oaid");
        clear(TGPAManager.class, "lookup");
    }

    @Test
    public void contentProviderVendorAnswersOaid() {
        // Registers VivoIdProvider under the authority VivoOaidGetter queries.
        Robolectric.setupContentProvider(VivoIdProvider.class, "com.vivo.vms.IdProvider");
        DeviceIDResult[] result = new DeviceIDResult[1];
        String[] oaid = new String[1];
        // The getter is run directly, without TGPAManager; the results are read right after
        // fetchVivoOaid returns, so the callback has already run by then.
        new VivoOaidGetter(app, (r, id) -> { result[0] = r; oaid[0] = id; }).fetchVivoOaid();
        assertEquals(DeviceIDResult.SUCCESS, result[0]);
        assertEquals(OAID, oaid[0]);
    }

    @Test
    public void vendorsWithoutOaidGiveNone() throws Exception {
        // A manufacturer and brand that match no supported vendor.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setBrand("acme");

        TGPAManager.init("YOUR_TGPA_APP_ID", app, infos::put);
        awaitInfo("OAID");

        assertTrue(ShadowLog.getLogsForTag("TGPA").stream()
                .anyMatch(log -> log.msg.equals("oaid result: VENDOR_NOT_SUPPORT")));
        // Handed on as "" (the callers read its length), and nothing is kept.
        assertEquals("", infos.get("OAID"));
        assertEquals("", DeviceIds.getOaid());
        // Nothing is stored under "OAID" in ValueStore.
        assertEquals(null, ValueStore.getString("OAID", null));

        // OPPO's id service failing: its proxy answers the interface descriptor, which is no OAID.
        freshDevice();
        infos.clear();
        ShadowBuild.setManufacturer("OPPO");
        Binder failingOpenIdService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Every call to the service fails with RemoteException.
                throw new RemoteException("service died");
            }
        };
        Intent openId = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                .setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");
        // Binding this exact intent yields the failing binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                openId, openId.getComponent(), failingOpenIdService);

        TGPAManager.init("YOUR_TGPA_APP_ID", app, infos::put);
        awaitInfo("OAID");

        assertEquals("", infos.get("OAID"));
        assertEquals("", DeviceIds.getOaid());
    }

    /** Vivo's id provider: one row whose column "value" is the OAID. */
    public static class VivoIdProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            // Only the path /IdentifierId/OAID gets the row; any other path gets an empty cursor.
            if (uri.getPath().equals("/IdentifierId/OAID")) {
                cursor.addRow(new Object[] {OAID});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void awaitInfo(String key) {
        await(key + " from TGPA", () -> infos.containsKey(key));
    }

    /**
     * Writes null into a private static field through reflection; a null target works only because
     * the field is static.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
