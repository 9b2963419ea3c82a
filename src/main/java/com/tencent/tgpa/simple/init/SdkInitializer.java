/*
 * Starts the SDK's setup off the main thread. initAsync launches two AsyncTasks: the first checks
 * the environment, initialises OAID, reads the enabled identifiers and pushes the XID to the
 * registered Callback, and the second sends a report event when reporting is on. The singleton's
 * state is the callback alone, so setCallback must run before initAsync or the XID is only logged
 * as a warning.
 */
package com.tencent.tgpa.simple.init;

import android.os.AsyncTask;

import com.tencent.tgpa.simple.Callback;
import com.tencent.tgpa.simple.config.AppConfig;
import com.tencent.tgpa.simple.config.EnvironmentChecker;
import com.tencent.tgpa.simple.gradish.GradishWrapper;
import com.tencent.tgpa.simple.identifier.OaidHelper;
import com.tencent.tgpa.simple.util.AppContextHolder;
import com.tencent.tgpa.simple.util.EventReporter;
import com.tencent.tgpa.simple.util.FileUtils2;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.tgpa.simple.util.StartupChecker;

import java.io.File;
import java.util.HashMap;

public class SdkInitializer {
    public volatile static SdkInitializer instance;

    public Callback callback;

    /**
     * Double-checked locking on the volatile field: the first check keeps later calls lock-free,
     * and the second check stops two racing threads from both creating an instance.
     */
    public static SdkInitializer getInstance() {
      if (instance == null) {
            synchronized (SdkInitializer.class) {
                if (instance == null) {
                    instance = new SdkInitializer();
                }
            }
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void dispatchInfo(String key, String value) {
        if (callback != null) {
            callback.getInfo(key, value);
        } else {
            ARMLog.w("TGPA", "no callback, ple check!");
        }
    }

    /**
     * 异步初始化
     */
    public void initAsync() {
        // Captured once so the report task can log the elapsed time since initAsync.
        final long startTime = System.currentTimeMillis();
        new BackgroundTask("AsyncInit", new InitTask() {
            @Override
            public void run() {
                // 如果存在调试日志文件，则提示日志输出到 vmpdebug.log 文件中
                if (FileUtils2.pathExists(AppContextHolder.getExternalFilesPath() + File.separator + "vmpdebug.log")) {
                    ARMLog.w("TGPA", "debug log file exsits, print log to vmpdebug.log!");
                }
                AppContextHolder.enableDebugIfMarked();
                new EnvironmentChecker().check();
                StartupChecker.check();
                // 初始化 OAID
                if (AppConfig.getInstance().config.oaidEnabled) {
                    new OaidHelper().init();
                }
                if (AppConfig.getInstance().config.xidEnabled) {
                    String xid = GradishWrapper.getCommonUniqueID2WithoutFlag();
                    // Only a 64-character value is logged as a success; other lengths pass
                    // silently.
                    if (xid.length() == 64) {
                        ARMLog.d("TGPA", "get xid success, xid: " + xid);
                    }
                }

                // Dispatched whatever xidEnabled says, and fetched again because xid above is
                // scoped to its if block.
                dispatchInfo("XID", GradishWrapper.getCommonUniqueID2WithoutFlag());

                if (AppConfig.getInstance().config.uidEnabled) {
                    String uid = GradishWrapper.getCommonUniqueIDWithoutFlag();
                    if (uid.length() == 64) {
                        ARMLog.d("TGPA", "get uid success.");
                    }
                }
                if (AppConfig.getInstance().config.debugIdEnabled) {
                    String did = GradishWrapper.getDebugID();
                    ARMLog.d("TGPA", "get debugid success. did: " + did);
                }
            }
        }).execute();

        // Submitted right after the first task; AsyncTask.execute runs tasks one at a time by
        // default on API 11 and later, so the report normally follows the init steps.
        new BackgroundTask("ReportUserInfo", new InitTask() {
            @Override
            public void run() {
                if (AppConfig.getInstance().config.reportEnabled){

                    EventReporter.report(new HashMap<String, String>());

                    ARMLog.d("TGPA", "tgpa async init run time: %d", System.currentTimeMillis() - startTime);
                }
            }
        }).execute();
    }

    private static class BackgroundTask extends AsyncTask<Void, Void, Void> {
        public InitTask task;
        public String taskName;

        public BackgroundTask(String taskName, InitTask initTask) {
            this.taskName = taskName;
            this.task = initTask;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Catching Throwable logs any failing step under the task's name; the remaining steps
            // of that task are skipped.
            try {
                if (task != null) {
                    task.run();
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
                ARMLog.e("TGPA", taskName + " code run exception.");
            }
            return null;
        }
    }

    private interface InitTask {
        void run();
    }
}
