/*
 * Hosts one express ad in a FrameLayout. The constructor picks a video controller when the ad info
 * carries video info and a template controller otherwise, then wires two private adapters into
 * that controller. Controller callbacks pass through the adapters, which add this view and forward
 * each event to the interaction or video listener the owner set. An event is dropped while its
 * listener is null. Render success is sent once, after both a render-ready signal and a layout
 * with a positive size have arrived, in either order. Every public call delegates to the
 * controller, so none may follow destroy, which nulls it.
 */
package com.tencent.klevin.ads.nativ.express;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.ad.NativeExpressAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.express.ExpressView;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.DisplayUtils;

public class NativeExpressAdView extends FrameLayout implements ExpressAdContainer {
    /**
     * Set only once, at construction, from the controller, so later readiness changes are not
     * reflected here.
     */
    private boolean ready = false;
    private NativeExpressAd.AdInteractionListener interactionListener;
    private NativeExpressAd.VideoAdListener videoAdListener;
    private BaseNativeExpressAdView adController;
    private ExpressListenerAdapter listenerAdapter;

    private AdSize adSize;

    public NativeExpressAdView(Context context, AdInfo adInfo, Sspservice.Position position) {
        super(context);
        // A null adInfo also takes the template branch, so that controller receives the null.
        if (adInfo == null || adInfo.getVideoInfo() == null) {
            adController = new TemplateNativeExpressAd(this, adInfo, position);
        } else {
            adController = new NativeExpressVideoAd(this, adInfo, position);
        }
        listenerAdapter = new ExpressListenerAdapter();
        // One adapter instance fills both roles, so render-ready and layout callbacks share its
        // flags and sizes.
        adController.setRenderListener((ExpressAdContainer.ExpressRenderListener) listenerAdapter);
        adController.setInteractionListener((ExpressView.InteractionListener) listenerAdapter);
        adController.setVideoListener(new VideoListenerAdapter());
        ready = adController.isReady();
    }

    public boolean isReady() {
        return ready;
    }

    public void resume() {
        adController.resume();
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        adController.setAdSize(this.adSize);
    }

    public void setMute(boolean mute) {
        adController.setMuted(mute);
    }

    /**
     * Events fired before a listener is set are lost, except render success: notifyRenderSuccess
     * leaves rendered false while the listener is null, so the next onRenderReady or onLayout can
     * still report it.
     */
    protected void setInteractionListener(NativeExpressAd.AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    protected void setVideoAdListener(NativeExpressAd.VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    protected void setAppDownloadListener(AppDownloadListener listener) {
        adController.setAppDownloadListener(listener);
    }

    /**
     * The view leaves its parent before the controller is torn down; afterwards adController is
     * null and any delegating method here throws NullPointerException.
     */
    public void destroy() {
        removeAllViews();
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        adController.destroy();
        adController = null;
    }

    public void setAutoPlayPolicy(int autoPlayPolicy) {
        adController.setAutoPlayPolicy(autoPlayPolicy);
    }

    public void setAutoDownloadPolicy(int policy) {
        adController.setAutoDownloadPolicy(policy);
    }

    private class ExpressListenerAdapter implements ExpressAdContainer.ExpressRenderListener, ExpressView.InteractionListener {
        /**
         * rendered guards against a second success report; measured records that onRenderReady has
         * run.
         */
        private boolean rendered = false;
        private boolean measured = false;

        /**
         * Sizes are in dp: onLayout converts pixels with pxToDip, while onRenderReady copies
         * AdSize values as given.
         */
        private float renderWidth = 0;
        private float renderHeight = 0;

        // Reports render success only once, after rendering finished and a positive size is known
        private void notifyRenderSuccess(NativeExpressAdView view) {
            if (interactionListener == null) {
                return;
            }
            if (!rendered && measured && renderWidth > 0 && renderHeight > 0) {
                interactionListener.onRenderSuccess(view, renderWidth, renderHeight);
                rendered = true;
            }
        }

        /**
         * Existing params are edited in place to keep the parent's params subclass; a plain
         * ViewGroup.LayoutParams is built only when none is attached yet.
         */
        private void setViewSize(int width, int height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
            } else {
                params = new ViewGroup.LayoutParams(width, height);
            }
            setLayoutParams(params);
        }

        @Override
        public void onRenderReady() {
            measured = true;
            // A positive AdSize height replaces the measured size. Example: with AdSize 300x0 the
            // sizes from onLayout stay, while 300x250 reports 300 by 250.
            if (adSize != null && adSize.getHeight() > 0) {
                renderWidth = adSize.getWidth();
                renderHeight = adSize.getHeight();
            }
            notifyRenderSuccess(NativeExpressAdView.this);
        }

        @Override
        public void onRenderFailed(int code, String message) {
            // Clears rendered content; rendered stays false, so a later layout could still report
            // success.
            removeAllViews();
            if (interactionListener != null) {
                interactionListener.onRenderFailed(NativeExpressAdView.this, code, message);
            }
        }

        @Override
        public void onAdShow() {
            if (interactionListener != null) {
                interactionListener.onAdShow(NativeExpressAdView.this);
            }
        }

        @Override
        public void onAdClick() {
            if (interactionListener != null) {
                interactionListener.onAdClick(NativeExpressAdView.this);
            }
        }

        @Override
        public void onAdClose() {
            if (interactionListener != null) {
                interactionListener.onAdClose(NativeExpressAdView.this);
            }
        }

        @Override
        public void onAdDetailClosed(int type) {
            if (interactionListener != null) {
                interactionListener.onAdDetailClosed(type);
            }
        }

        @Override
        public void onLayout(int width, int height) {
            // Zero passes this check and resizes the view, but notifyRenderSuccess needs both
            // sizes above zero. Example: onLayout(720, 0) sets the params yet reports nothing.
            if (width < 0 || height < 0) {
                return;
            }
            ARMLog.d("KLEVINSDK_nativeExpressAd",
                "onLayout width: " + width + ", height: " + height);
            setViewSize(width, height);
            // These overwrite any AdSize values copied earlier by onRenderReady.
            renderWidth = DisplayUtils.pxToDip(getContext(), width);
            renderHeight = DisplayUtils.pxToDip(getContext(), height);
            notifyRenderSuccess(NativeExpressAdView.this);
        }
    }

    /**
     * Each video callback is forwarded with this view as source, or dropped while videoAdListener
     * is null.
     */
    private class VideoListenerAdapter implements ExpressAdContainer.ExpressVideoListener {

        @Override
        public void onVideoCached() {
            if (videoAdListener != null) {
                videoAdListener.onVideoCached(NativeExpressAdView.this);
            }
        }

        @Override
        public void onVideoLoad() {
            if (videoAdListener != null) {
                videoAdListener.onVideoLoad(NativeExpressAdView.this);
            }
        }

        @Override
        public void onVideoError(int code, int extra) {
            if (videoAdListener != null) {
                videoAdListener.onVideoError(NativeExpressAdView.this, code, extra);
            }
        }

        @Override
        public void onVideoStartPlay() {
            if (videoAdListener != null) {
                videoAdListener.onVideoStartPlay(NativeExpressAdView.this);
            }
        }

        @Override
        public void onVideoPaused() {
            if (videoAdListener != null) {
                videoAdListener.onVideoPaused(NativeExpressAdView.this);
            }
        }

        @Override
        public void onProgressUpdate(long currentDuration, long duration) {
            // Both values pass through unchanged, in whatever units the controller supplies.
            if (videoAdListener != null) {
                videoAdListener.onProgressUpdate(NativeExpressAdView.this, currentDuration, duration);
            }
        }

        @Override
        public void onVideoComplete() {
            if (videoAdListener != null) {
                videoAdListener.onVideoComplete(NativeExpressAdView.this);
            }
        }
    }
}
