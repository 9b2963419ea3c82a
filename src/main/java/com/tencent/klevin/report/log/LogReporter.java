/*
 * Collects SDK log entries and ARMLog output as full-link records and uploads them in batches from
 * a dedicated low-priority handler thread. report and ARMLog messages are filtered by level,
 * wrapped by createEntry and posted as message 1. Message 1 queues the record in LogCache and arms
 * a delayed message 2, which takes a batch, saves it to the database and uploads it. reportNow
 * sends error-level entries as message 4, which cancels a pending flush, persists the entry and
 * uploads it at once together with queued records. On success, the batch's rows are deleted and
 * the server's threshold, batch size and interval are applied. Both outcomes restore stored rows
 * once and re-arm a flush while records remain.
 */
package com.tencent.klevin.report.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.base.log.IARMLogPrinter;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.db.FullLinkRecord;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ApkFileUtils;
import com.tencent.klevin.utils.DeviceInfoUtils;
import com.tencent.klevin.utils.SdkTicketUtils;
import com.tencent.klevin.network.NetworkStateManager;

import java.util.ArrayList;
import java.util.List;

public class LogReporter {

    private static final String TAG = "KLEVINSDK_FullLink";

    /**
     * True while a delayed message 2 is pending, so repeated calls do not stack flushes. It is
     * cleared when the flush runs or is cancelled.
     */
    private static volatile boolean flushScheduled = false;
    private static Context context;
    /**
     * Handler on the LOG_REPORT thread; posted messages are handled there one at a time, in order.
     */
    private static Handler handler;
    // Levels: 0 error, 1 warn, 2 info, 3 debug, 4 verbose; entries above the threshold are skipped.
    private static int levelThreshold = 4;
    /**
     * Delay before a scheduled flush runs, in milliseconds; the server sends the value in seconds.
     */
    private static int flushIntervalMs = 5000;

    private static Sspservice.App appInfo;

    /**
     * Only the first call does anything, keyed on handler still being null. report and reportNow
     * post to handler, so this must run first.
     */
    public static void init(Context context) {
        if (LogReporter.handler == null) {
            LogReporter.context = context.getApplicationContext();
            initHandler();

            // Routes ARMLog output into logInternal.
            ARMLog.setLogPrinter(logPrinter);
        }
    }

    private static void logInternal(String tag, String msg, int level) {
        // Unlike report, this path checks only the level filter, not SDK initialization.
        if (!isLoggable(level)) {
            return;
        }

        // Messages from ARMLog are stored with module "Log", the tag as cmd, and result code
        // "0".
        FullLinkRecord item = createEntry("Log", "", tag, "0", "", "", level, msg, "", null, 0);
        postCache(item);
    }

    @SuppressLint("DefaultLocale")
    public static void report(String module, String requestId, String cmd, int resultCode,
                              String errMsg, String param, int logLevel, String message,
                              String reportState, Sspservice.Position positions, int costTime) {
        // Entries reported before the SDK is initialized are dropped, not buffered.
        if (!SdkEnvironment.getInstance().isInitialized()) {
            return;
        }

        try {
            if (!isLoggable(logLevel)) {
                return;
            }
            FullLinkRecord item = createEntry(module, requestId, cmd, String.valueOf(resultCode),
                    errMsg, param, logLevel, message, reportState, positions, costTime);
            postCache(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the record to the handler thread instead of touching LogCache on the caller's thread.
     */
    private static void postCache(FullLinkRecord item) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = item;
        handler.sendMessage(message);
    }

    // Messages: 1 caches an entry, 2 flushes the queue, 4 uploads an error entry right away.
    private static void initHandler() {
        final HandlerThread handlerThread = new HandlerThread("LOG_REPORT");
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Catching Throwable keeps one failing message from ending the looper thread; the
                // error goes to KlevinManager.reportException.
                try {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            LogCache.add((FullLinkRecord) msg.obj);
                            scheduleFlush();
                            break;
                        case 2:
                            // Cleared first so later entries can arm the next flush. When offline,
                            // the queue is left as is until a later message 1 or upload result
                            // schedules again.
                            flushScheduled = false;
                            if (!NetworkStateManager.getInstance().isConnected()) {
                                break;
                            }
                            List<FullLinkRecord> batch = LogCache.takeBatch();
                            // The batch is written to the database before upload, so it survives
                            // until a successful response deletes its rows.
                            LogCache.saveBatch(batch);
                            doUpload(batch, true);
                            break;
                        case 4:
                            // The pending flush is cancelled because uploadSingle drains queued
                            // records into its own request.
                            cancelFlush();
                            FullLinkRecord f = (FullLinkRecord) msg.obj;
                            // Persisted first, at most once because of the reported flag, so the
                            // entry survives a failed upload.
                            LogCache.markSaved(f);
                            uploadSingle(f);
                            break;
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        };
    }

    private static void cancelFlush() {
        if (flushScheduled) {
            handler.removeMessages(2);
            flushScheduled = false;
        }
    }

    private static void postUpload(FullLinkRecord item) {
        Message message = handler.obtainMessage();
        // Log level 0 (error) takes the immediate-upload path, message 4; any other level is
        // cached like report, message 1.
        int what = item.getMsgItem().logLevel == 0 ? 4 : 1;
        message.what = what;
        message.obj = item;
        handler.sendMessage(message);
    }

    @SuppressLint("DefaultLocale")
    public static void reportNow(String module, String requestId, String cmd, int resultCode,
                                  String errMsg, String param, int logLevel, String message,
                                  String reportState, Sspservice.Position positions, int costTime) {
        if (!SdkEnvironment.getInstance().isInitialized()) {
            return;
        }
        try {
            if (!isLoggable(logLevel)) {
                return;
            }

            FullLinkRecord item = createEntry(module, requestId, cmd, String.valueOf(resultCode),
                    errMsg, param,
                    logLevel, message, reportState, positions, costTime);
            postUpload(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns when the SDK is not initialized or there is no client id; an entry from message 4 is
     * already persisted by then. The single entry goes first and fillBatch adds queued records up
     * to batchSize. Example: batchSize 30 with 10 queued gives a batch of 11.
     */
    private static void uploadSingle(FullLinkRecord item) {
        if (!SdkEnvironment.getInstance().isInitialized() ||
                TextUtils.isEmpty(DeviceInfoUtils.getClientId())) {
            return;
        }
        List<FullLinkRecord> batch = new ArrayList<>();
        batch.add(item);
        LogCache.fillBatch(batch);
        uploadBatch(batch);
    }

    private static void uploadBatch(final List<FullLinkRecord> list) {
        doUpload(list, false);
    }

    /**
     * An empty list or a missing client id returns before any request is built, so no callback
     * runs.
     */
    private static void doUpload(final List<FullLinkRecord> list, final boolean restoreAfterFailed) {
        if (list == null || list.size() == 0) {
            return;
        }

        if (TextUtils.isEmpty(DeviceInfoUtils.getClientId())) {
            return;
        }

        List<Logreport.MsgItem> items = LogCache.toMsgItems(list);
        Logreport.SDKReportLogCgiReqComp request = buildRequest(items);
        FullLinkLogUploader.upload(request, new FullLinkLogUploader.UploadCallback() {
            @Override
            public void onSuccess(int logLevel, int uploadNum, int intervalTime) {
                Log.i(TAG, "cgiUpload onSuccess");
                // Rows are deleted by each record's nano time.
                LogCache.deleteBatch(list);
                // restore acts only on its first call, merging rows persisted earlier into the
                // queue.
                LogCache.restore();
                setLevelThreshold(logLevel);
                LogCache.setBatchSize(uploadNum);
                setFlushInterval(intervalTime);
                flushIfNeeded();
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "cgiUpload onError code=" + code + " msg=" + msg);
                // While needLoad is still true, the restore below reloads rows that already
                // include batches written by saveBatch. Appending the list here as well would
                // queue those records twice.
                if (!LogCache.needsLoad())
                    LogCache.appendAll(list);

                LogCache.restore();
                flushIfNeeded();
            }
        });
    }

    private static Logreport.SDKReportLogCgiReqComp buildRequest(List<Logreport.MsgItem> item) {
        Logreport.SDKReportLogCgiReqComp reqComp = new Logreport.SDKReportLogCgiReqComp();
        reqComp.bizId = String.valueOf(1);
        reqComp.env = SdkEnvironment.getInstance().getConfig().isTestEnv() ? "dev" : "prod";
        reqComp.msg = item.toArray(new Logreport.MsgItem[item.size()]);
        reqComp.app = buildAppInfo();
        // Milliseconds times 1000. The same string is sent as the timestamp field and used to
        // build the ticket.
        String timestamp = String.valueOf(System.currentTimeMillis() * 1000);
        reqComp.sdkTicket = SdkTicketUtils.build(DeviceInfoUtils.getClientId(), timestamp);
        reqComp.timestamp = timestamp;
        return reqComp;
    }

    /**
     * Keeps draining: after each response, another flush is armed while records remain queued.
     */
    private static void flushIfNeeded() {
        if (LogCache.size() > 0) {
            scheduleFlush();
        }
    }

    private static void setLevelThreshold(int level) {
        // -2 keeps the current threshold. Example: a server value of 1 keeps only error and warn
        // entries.
        if (level == -2) {
            return;
        }
        LogReporter.levelThreshold = level;
    }

    /**
     * -1 keeps the current interval. Example: 10 seconds becomes 10000 ms.
     */
    private static void setFlushInterval(int sec) {
        if (sec == -1) {
            return;
        }
        LogReporter.flushIntervalMs = sec * 1000;
    }

    /**
     * Rebuilt for every request. Long.parseLong throws on an app id that is not numeric.
     */
    private static Sspservice.App buildAppInfo() {
        appInfo = new Sspservice.App();
        appInfo.appId = Long.parseLong(SdkEnvironment.getInstance().getConfig().getAppId());
        appInfo.appVer = ApkFileUtils.getAppVersion(context);
        appInfo.appPkg = ApkFileUtils.getPackageName(context);
        appInfo.sdkVer = "2.11.0.3";
        return appInfo;
    }

    /**
     * No flush is armed while offline or before SDK initialization; records wait until a later add
     * or upload result calls this again.
     */
    private static void scheduleFlush() {
        if (flushScheduled) {
            return;
        }

        if (!NetworkStateManager.getInstance().isConnected() || !SdkEnvironment.getInstance().isInitialized()) {
            return;
        }

        flushScheduled = true;
        if (handler == null) {
            initHandler();
        }
        handler.sendEmptyMessageDelayed(2, flushIntervalMs);
    }

    /**
     * Lower numbers are more severe. With threshold 4 all five levels pass; with 2, debug (3) and
     * verbose (4) are dropped.
     */
    private static boolean isLoggable(int level) {
        return level <= levelThreshold;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Null strings become empty so the protobuf string fields are always set, while positions is
     * stored as given.
     */
    private static FullLinkRecord createEntry(String module, String requestId, String cmd,
                                               String resultCode,
                                               String errMsg, String param, int logLevel,
                                               String message, String reportState,
                                               Sspservice.Position positions, int costTime) {
        Logreport.MsgItem item = new Logreport.MsgItem();
        item.module = nullToEmpty(module);
        item.requestId = nullToEmpty(requestId);
        item.cmd = nullToEmpty(cmd);
        item.resultCode = nullToEmpty(resultCode);
        item.errMsg = nullToEmpty(errMsg);
        item.param = nullToEmpty(param);
        item.logLevel = logLevel;
        item.message = nullToEmpty(message);
        item.msgTimestamp = System.currentTimeMillis();
        item.reportState = nullToEmpty(reportState);
        item.positions = positions;
        item.costTime = costTime;

        FullLinkRecord record = new FullLinkRecord();
        record.setMsgItem(item);
        // The nano time string is the key that deleteByNanoTime and deleteByNanoTimes use to
        // remove the record's row.
        record.setNanoTime(String.valueOf(System.nanoTime()));

        return record;
    }

    /**
     * Maps ARMLog calls onto level numbers. The Throwable passed to e is not recorded, and s is
     * logged at error level.
     */
    private static final IARMLogPrinter logPrinter = new IARMLogPrinter() {

        @Override
        public void v(String tag, String msg) {
            logInternal(tag, msg, 4);
        }

        @Override
        public void d(String tag, String msg) {
            logInternal(tag, msg, 3);
        }

        @Override
        public void i(String tag, String msg) {
            logInternal(tag, msg, 2);
        }

        @Override
        public void w(String tag, String msg) {
            logInternal(tag, msg, 1);
        }

        @Override
        public void e(String tag, String msg) {
            logInternal(tag, msg, 0);
        }

        @Override
        public void e(String tag, String msg, Throwable tr) {
            logInternal(tag, msg, 0);
        }

        @Override
        public void s(String tag, String msg) {
            logInternal(tag, msg, 0);
        }
    };

}
