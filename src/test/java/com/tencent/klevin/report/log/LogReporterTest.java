/*
 * Exercises LogReporter's full-link records. reportNow stores a record through CacheDatabase's
 * fullLinkDao. The record is uploaded to the AdPlatform log collector only while DeviceInfoUtils
 * holds a client id, and it is deleted once the upload succeeds. setUp connects Wi-Fi, sets
 * context and config with appId "30008", marks the SDK initialized and inits NetworkStateManager,
 * all before LogReporter.init. storedCmds reads the database side and uploadWith reads the server
 * side; both identify a record by its cmd.
 */
package com.tencent.klevin.report.log;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.connectToWifi;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.db.CacheDatabase;
import com.tencent.klevin.db.FullLinkRecord;
import com.tencent.klevin.network.NetworkStateManager;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.utils.DeviceInfoUtils;
import com.tencent.klevin.utils.SdkTicketUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.adplatform.AdPlatform;

/**
 * Full-link log records go to the cache database, are uploaded to the stand-in's log
 * collector once the server has given a client id, and are deleted after the upload; a record kept
 * while no upload was possible is read back and uploaded by the next flush.
 */
@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {
    private AdPlatform platform;
    private Application app;

    @Before
    public void setUp() throws Exception {
        platform = AdPlatform.start(0).install();
        app = RuntimeEnvironment.getApplication();
        connectToWifi(app);
        SdkEnvironment.getInstance().setContextAndConfig(app, new KlevinConfig.Builder().appId("30008").build());
        SdkEnvironment.getInstance().markInitialized();
        NetworkStateManager.getInstance().init(app);
        LogReporter.init(app);
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /**
     * Lists the cmd of every stored record; each test record uses a unique cmd, so it serves as
     * the record's label.
     */
    private List<String> storedCmds() {
        List<String> cmds = new ArrayList<>();
        for (FullLinkRecord record : CacheDatabase.getInstance(app).fullLinkDao().queryAll()) {
            cmds.add(record.getMsgItem().cmd);
        }
        return cmds;
    }

    /** The upload that carries the record with this cmd, or null. */
    private Logreport.SDKReportLogCgiReqComp uploadWith(String cmd) {
        // Returns the first received upload that contains the cmd, scanning the uploads in the
        // order the platform keeps them.
        for (MessageNano report : platform.logReports()) {
            Logreport.SDKReportLogCgiReqComp req = (Logreport.SDKReportLogCgiReqComp) report;
            for (Logreport.MsgItem item : req.msg) {
                if (cmd.equals(item.cmd)) {
                    return req;
                }
            }
        }
        return null;
    }

    @Test
    public void recordsStoredUploadedAndDeleted() throws Exception {
        // Before the first ad response there is no client id: an error record is stored, not sent.
        DeviceInfoUtils.setClientId(null);
        LogReporter.reportNow("SplashAD", "req-1", "kept_offline", 15001, "bad", "", 0, "", "error", null, 0);
        // Storing is awaited rather than assumed done when reportNow returns.
        await(() -> storedCmds().contains("kept_offline"));
        // Zero uploads while the client id is null: the record was only stored.
        assertEquals(0, platform.logReports().size());

        // With a client id the next error record goes out at once and is deleted after the upload.
        DeviceInfoUtils.setClientId("ticket-1");
        LogReporter.reportNow("SplashAD", "req-2", "sent_now", 15001, "bad", "", 0, "", "error", null, 0);
        await(() -> uploadWith("sent_now") != null);
        Logreport.SDKReportLogCgiReqComp upload = uploadWith("sent_now");
        // The appId configured as the string "30008" arrives as the number 30008.
        assertEquals(30008L, upload.app.appId);
        assertEquals("2.11.0.3", upload.app.sdkVer);
        // The expected ticket is rebuilt from the client id and the upload's own timestamp, so the
        // test needs no clock value of its own.
        assertEquals(SdkTicketUtils.build("ticket-1", upload.timestamp), upload.sdkTicket);
        await(() -> !storedCmds().contains("sent_now"));

        // The success read back the stored record; the timed flush uploads it and deletes it.
        // (The flush is scheduled once the upload's answer is in, so the clock runs on until then.)
        await(() -> {
            // Each poll advances the clock by 1000 ms, so the flush runs whenever it gets
            // scheduled; a single advance could come before the upload's answer.
            idle(1000);
            return uploadWith("kept_offline") != null;
        });
        await(() -> !storedCmds().contains("kept_offline"));
        // Different upload objects show that the kept record went out in a later request and was
        // not batched with sent_now.
        assertTrue(uploadWith("kept_offline") != uploadWith("sent_now"));
    }
}
