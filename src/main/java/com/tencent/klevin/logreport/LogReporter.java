/*
 * Collects SDK log entries and uploads them to the log service from one low-priority handler
 * thread. Callers build a MsgItem and post it as a handler message. reportRealTime sends level 0
 * items alone at once, and everything else joins a bounded pending list that is drained in batches
 * after a delay. Each upload response may change the level cutoff, batch size and delay for later
 * items, and schedules another delayed batch while items remain. All state is static and shared by
 * every caller.
 */
package com.tencent.klevin.logreport;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LogReporter {

    private static Handler handler;
    /**
     * Items whose level number is above this are dropped before being built; the server can
     * replace it.
     */
    private static int logLevelLimit = 4;
    private static int batchSize = 30;
    /**
     * Delay in milliseconds between a cache insert and the batch upload it triggers; the server
     * sends it in seconds.
     */
    private static int uploadIntervalMs = 10 * 1000;
    /**
     * True while a delayed batch message is queued, so repeated inserts schedule at most one
     * upload.
     */
    private static volatile boolean delayedSendPending;
    private static List<Logreport.MsgItem> pendingItems = new LinkedList<>();    // 待上报的item集合
    private static boolean cgiEnabled = true;

    public static void reportLog(String module, String msg, int logLv) {
        try {
            if (!shouldReport(logLv)) return;
            // The caller's module goes into the cmd field, while the module field is fixed to Log
            // and the result code to 0.
            Logreport.MsgItem item = buildItem("Log", "", module, "0", "", "", logLv, msg, "", null, 0);
            postItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void postItem(Logreport.MsgItem item) {
        if (handler == null) initHandler();
        Message msg = handler.obtainMessage();
        // Message codes: 1 caches for a batch, 2 runs a batch upload, 4 uploads one item at once.
        msg.what = 1;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    /**
     * Created on first use by whichever method posts first; handler messages run in order on this
     * single thread.
     */
    private static void initHandler() {
        HandlerThread handlerThread = new HandlerThread("LOG_REPORT");
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 1: {
                            addToCache((Logreport.MsgItem) msg.obj);
                            break;
                        }
                        case 2: {
                            // Cleared before uploading so that inserts or responses arriving
                            // during this batch can schedule the next one.
                            delayedSendPending = false;
                            uploadBatch();
                            break;
                        }
                        case 4: {
                            uploadNow((Logreport.MsgItem) msg.obj);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private static void dispatchItem(Logreport.MsgItem item) {
        if (handler == null) {
            initHandler();
        }
        Message msg = handler.obtainMessage();
        // Level 0 bypasses the cache and is sent alone; for instance a level 2 item waits for the
        // next batch.
        msg.what = (item.logLevel == 0) ? 4 : 1;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    private static synchronized void addToCache(Logreport.MsgItem item) {
        // Drops the oldest item once more than 1000 are held, so the list tops out at 1001
        // entries.
        if (pendingItems.size() > 1000) {
            pendingItems.remove(0);
            Log.d("KLEVINSDK_FullLink", "===add2CgiCacheList=== reportCacheList limit ,remove");
        }
        pendingItems.add(item);
        // Scheduling is skipped while the SDK is uninitialized, so items pile up until an insert
        // or response after initialization schedules an upload.
        scheduleDelayedUpload();
    }

    private static synchronized void uploadBatch() {
        List<Logreport.MsgItem> items = new ArrayList<>();
        // Takes at most batchSize of the oldest items; e.g. 45 pending with batch size 30 sends 30
        // and leaves 15, and the response callback then schedules another run for them.
        if (pendingItems.size() > batchSize) {
            items.addAll(pendingItems.subList(0, batchSize));
            pendingItems.subList(0, batchSize).clear();
        } else {
            items.addAll(pendingItems);
            pendingItems.clear();
        }
        Log.d("KLEVINSDK_FullLink", "===uploadWithCgiBatch=== length:" + items.size());
        uploadLogs(items, true);
    }

    private static void uploadNow(Logreport.MsgItem item) {
        Log.d("KLEVINSDK_FullLink", "===uploadWithCgiNow=== ");

        uploadItems(Collections.singletonList(item));
    }

    private static void uploadItems(List<Logreport.MsgItem> msgItemList) {
        uploadLogs(msgItemList, false);
    }

    private static void uploadLogs(List<Logreport.MsgItem> msgItems, boolean bSendAfter) {
        // An empty list returns before any request, so no callback fires and nothing is
        // rescheduled from here.
        if (msgItems == null || msgItems.size() == 0) return;
        Sspservice.App app = KlevinManager2.getInstance().getApp();
        Sspservice.Device device = KlevinManager2.getInstance().getDevice();
        Logreport.SDKReportLogCgiReq cgiReq = new Logreport.SDKReportLogCgiReq();
        // The biz id is always 1; env follows the SDK's test flag.
        cgiReq.bizId = String.valueOf(1);
        String env = "prod";
        if (KlevinManager2.getInstance().getConfig().isTestEnv()) {
            env = "dev";
        }
        cgiReq.env = env;
        cgiReq.msg = msgItems.toArray(new Logreport.MsgItem[msgItems.size()]);
        cgiReq.app = app;
        cgiReq.device = device;
        LogUploader.upload(cgiReq, new LogUploader.UploadCallback() {
            @Override
            public void onResponse(int logLevel, int uploadNum, int intervalTime) {
                Log.i("KLEVINSDK_FullLink", "onSuccess");

                // Items remaining after a batch, or added during an immediate upload, get another
                // delayed run.
                if (pendingItems.size() > 0) {
                    scheduleDelayedUpload();
                }
                // The server signals keep-current with -2 for the level and -1 for the other two;
                // an interval of 15 becomes 15000 ms. New values apply to the next schedule, not
                // the one just made above.
                logLevelLimit = logLevel == -2 ? logLevelLimit : logLevel;
                batchSize = uploadNum == -1 ? batchSize : uploadNum;
                uploadIntervalMs = intervalTime == -1 ? uploadIntervalMs : intervalTime * 1000;
            }

            @Override
            public void onError(int code, String msg) {
                Log.i("KLEVINSDK_FullLink", "onError code=" + code + " msg=" + msg);
                if (pendingItems.size() > 0) {
                    scheduleDelayedUpload();
                }
            }
        });
    }

    private static void scheduleDelayedUpload() {
        // All three conditions must hold; when one fails the flag stays false, so a later call can
        // still schedule.
        if (!delayedSendPending && cgiEnabled && KlevinManager2.getInstance().isInitialized()) {
            delayedSendPending = true;
            Log.v("KLEVINSDK_FullLink", "send delayed");
            if (handler == null) initHandler();
            handler.sendEmptyMessageDelayed(2, uploadIntervalMs);
        }
    }

    private static boolean shouldReport(int logLevel) {
        // Lower numbers rank higher: with the default limit 4, level 4 passes and level 5 is
        // dropped.
        return logLevel <= logLevelLimit;
    }

    private static Logreport.MsgItem buildItem(String module,
                                               String requestID,
                                               String cmd,
                                               String resultCode,
                                               String resultMessage,
                                               String extraInfo,
                                               int logLevel,
                                               String msg,
                                               String reportState,
                                               Sspservice.Position position,
                                               int costTime) {
        Logreport.MsgItem item = new Logreport.MsgItem();
        item.module = module;
        item.requestId = requestID;
        item.cmd = cmd;
        item.resultCode = resultCode;
        item.errMsg = resultMessage;
        item.param = extraInfo;
        item.logLevel = logLevel;
        item.message = msg;
        // Timestamped at build time, not upload time, so batched items keep the moment they were
        // reported.
        item.msgTimestamp = System.currentTimeMillis();
        item.reportState = reportState;
        if (position != null) {
            // MsgItem holds the later generation's Position; the fields are the same on the wire.
            item.positions = new com.tencent.klevin.protocol.sspservice.nano.Sspservice.Position();
            item.positions.posId = position.posId;
            item.positions.adCount = position.adCount;
            item.positions.adRewardTrigger = position.adRewardTrigger;
        }
        item.costTime = costTime;
        return item;
    }

    // 实时上报: 状态码、状态和广告位置
    @SuppressLint("DefaultLocale")
    public static void reportRealTime(String module,
                                      String requestID,
                                      String cmd,
                                      int resultCode,
                                      String resultMessage,
                                      String extraInfo,
                                      int logLevel,
                                      String msg,
                                      String reportState,
                                      Sspservice.Position position,
                                      int costTime) {
        // Unlike reportLog, nothing is built or queued before the SDK is initialized.
        if (!KlevinManager2.getInstance().isInitialized()) return;
        try {
            if (!shouldReport(logLevel)) return;
            Logreport.MsgItem item = buildItem(module, requestID, cmd,
                    String.valueOf(resultCode), resultMessage, extraInfo, logLevel, msg, reportState, position, costTime);
            Log.i("KLEVINSDK_FullLink", String.format("reportCgiRealTime: module:%s requestID:%s cmd:%s resultCode:%d resultMsg:%s param:%s msg:%s reportState:%s costTime:%d", module, requestID, cmd, resultCode, resultMessage, extraInfo, msg, reportState, costTime));
            dispatchItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
