package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tencent.klevin.KleinManager;
import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.base.callback.KleinResponseCallback;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.listener.InitializationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.adplatform.AdPlatform;

/**
 * The example: a host app on Robolectric that starts the stand-in ad platform, points the SDK at
 * it and runs the SDK's jobs from their public starts, printing every callback and saving a PNG of
 * each ad screen under target/example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRunner {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File out = new File("target/example");

    @Test
    public void run() throws Exception {
        out.mkdirs();
        AdPlatform platform = AdPlatform.start(0).install();
        System.out.println("ad platform stand-in at " + platform.baseUrl());
        try {
            Robolectric.buildActivity(HostActivity.class).setup();
            oldestGeneration();
            apkDownload(platform);
        } finally {
            platform.stop();
        }
    }

    /** J20: KleinManager's init, then load and show of a splash, a reward and an interstitial. */
    private void oldestGeneration() throws Exception {
        final int[] last = {0};
        KleinResponseCallback callback = new KleinResponseCallback() {
            @Override
            public void onSuccess(int code) {
                print("KleinManager onSuccess " + code);
                last[0] = code;
            }

            @Override
            public void onFail(int code) {
                print("KleinManager onFail " + code);
                last[0] = code;
            }

            @Override
            public void onEvent(int code) {
                print("KleinManager onEvent " + code);
            }
        };
        KleinManager manager = KleinManager.getInstance();
        manager.initKleinAdSDK(app, "{\"app_id\":\"10001\"}", callback);

        last[0] = 0;
        manager.prepareAD(app, "{\"placements\":[{\"pos_id\":\"1001\"}]}", 5000, false, callback);
        waitFor(() -> last[0] != 0);
        manager.showAD(app, 1, callback);
        Activity splash = startNext();
        save(splash, "klein-splash");
        idle(3000);

        last[0] = 0;
        manager.loadEncourageAD(app, "{\"placements\":[{\"pos_id\":\"2001\"}],\"ad_reward_duration\":2}", callback);
        waitFor(() -> last[0] != 0);
        manager.showAD(app, 2, callback);
        Activity reward = startNext();
        VideoView video = (VideoView) ((FrameLayout) reward.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
        save(reward, "klein-reward");
        idle(2000);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        reward.finish();

        last[0] = 0;
        manager.loadInterstitialAD(app, "{\"placements\":[{\"pos_id\":\"3001\"}]}", callback);
        waitFor(() -> last[0] != 0);
        manager.showAD(app, 3, callback);
        Activity interstitial = startNext();
        save(interstitial, "klein-interstitial");
        interstitial.finish();
        manager.deinKleinAdSDK();
    }

    /**
     * J15: the SDK's init (KlevinManager.init, which starts the later init and its APK service),
     * then one ad's APK downloaded through that service (ApkDownloadManager), on Wi-Fi, to the
     * installer.
     */
    private void apkDownload(AdPlatform platform) throws Exception {
        // The device: on Wi-Fi, with room on its data volume and an installer for APKs.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);

        KlevinManager.init(app, new KlevinConfig.Builder().appId("1001").build(), new InitializationListener() {
            @Override
            public void onSuccess() {
                print("KlevinManager init onSuccess");
            }

            @Override
            public void onError(int code, String msg) {
                print("KlevinManager init onError " + code + " " + msg);
            }

            @Override
            public void onIdentifier(boolean support, String oaid) {
            }
        });
        waitFor(() -> ServiceRouter.getInstance().getService(DownloadManager.class) != null);
        DownloadManager apk = ServiceRouter.getInstance().getService(DownloadManager.class);
        final DownloadStatus[] state = {null};
        apk.addListener(task -> {
            if (task.state != DownloadStatus.PROGRESS) {
                print("APK download " + task.url + ": " + task.state);
            }
            state[0] = task.state;
        });
        apk.download(new ApkDownloadInfo.Builder(platform.baseUrl() + "/data/app.apk")
                .setFileName("advertised.apk")
                .setFolderPath(SdkEnvironment.getInstance().getApkDir().getAbsolutePath())
                .setUniqueId("example-apk")
                .setAppPackageName("com.example.advertised")
                .setAppName("Advertised")
                .setNeedCompliance(false)
                .build());
        waitFor(() -> state[0] == DownloadStatus.INSTALL);
        idle(100);
        Intent install = shadowOf(app).getNextStartedActivity();
        print("installer asked for " + (install == null ? null : install.getData()));
    }

    /** Starts the Activity the SDK asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private Activity startNext() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void save(Activity activity, String name) throws Exception {
        idle(100);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("saved " + file);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and the SDK's worker threads run until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
