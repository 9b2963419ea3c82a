/*
 * Base pop-up window that inflates a content layout, shows it at the bottom end of the anchor
 * view's window, and logs rather than throws when show or dismiss fails. A subclass must call
 * setContentLayout before it uses container or calls showWithSize, because container stays null
 * until then. Setting the content also applies full-screen system UI flags when the device has a
 * navigation bar.
 */
package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.utils.DeviceInfo;

public class BasePopWindow extends PopupWindow {
    /**
     * Context taken from the anchor view through LayoutInflater; subclasses use it for dp and
     * screen-size conversions.
     */
    public Context context;
    public View anchorView;
    public ViewGroup container;

    public BasePopWindow(View anchor, boolean outsideTouchable, OnDismissListener onDismissListener) {
        super(anchor.getContext());
        this.anchorView = anchor;
        this.context = LayoutInflater.from(anchor.getContext()).getContext();
        applyDefaults(outsideTouchable,onDismissListener);
    }

    /**
     * outsideTouchable also drives focusability, so a window that is not outside-touchable does
     * not take focus.
     */
    private void applyDefaults(boolean outsideTouchable, OnDismissListener onDismissListener) {
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.update();
        this.setTouchable(true);
        this.setOutsideTouchable(outsideTouchable);
        this.setFocusable(outsideTouchable);
        this.setOnDismissListener(onDismissListener);

    }

    public void setContentLayout(int layoutRes){
        // Inflated with a null parent, so the root's own layout size is not applied; the window
        // size comes from showWithSize instead.
        container =(ViewGroup) LayoutInflater.from(anchorView.getContext()).inflate( layoutRes,null);
        this.setContentView(container);
        container.setOnClickListener(null);
        hideBottomBarIfNeeded();
    }

    public void showWithSize(int width, int height, int offSetX, int offSetY) {
        try {
            // A width or height of 0 keeps the window's current value rather than setting a zero
            // size.
            if (width != 0) {
                this.setWidth(width);
            }
            if (height != 0) {
                this.setHeight(height);
            }
            this.showAtLocation(anchorView,Gravity.BOTTOM | Gravity.END,offSetX,offSetY);
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e("KLEVINSDK_basePopWindow","show excetion " + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            // Dismissing only while showing makes repeated calls harmless, and any exception is
            // logged, not rethrown.
            if (this.isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_basePopWindow", "dismiss excetion " + e.getMessage());
        }
    }

    public void hideBottomBarIfNeeded() {
        try {
            if (!DeviceInfo.hasNavigationBar(anchorView.getContext())) {//用来判断屏幕是否有底部虚拟键的
                ARMLog.e("KLEVINSDK_basePopWindow","没有虚拟键，不用做全屏设置");
                return;
            }
            setHideBottomBar();
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_basePopWindow","onSystemUiVisibilityChange initHideBottomBar error : " + e.getMessage());
        }
    }

    /**
     * 隐藏底部虚拟键和状态栏，沉浸式全屏显示
     */
    public void setHideBottomBar() {
        try {
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar

            visibility |= 0x00001000;
            ARMLog.i("KLEVINSDK_basePopWindow","setHideBottomBar visibility = " + visibility);
            this.getContentView().setSystemUiVisibility(visibility);
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_basePopWindow","onSystemUiVisibilityChange setHideBottomBar error : " + e.getMessage());
        }
    }

}
