/*
 * Shows a Baidu splash ad inside the adsRl layout, then opens MainActivity and finishes this
 * screen. A failed ad request jumps at once. A dismissed ad goes through jumpWhenCanClick, which
 * shares the canJumpImmediately flag with onPause and onResume so the jump only happens while the
 * activity is in the foreground.
 */
package com.garvenix.rili;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

public class QiDong extends AppCompatActivity {
    /**
     * False while paused or not yet resumed; onResume sets it true, onPause clears it.
     */
    public boolean canJumpImmediately = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qi_dong);

        RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.adsRl);
        /**
         * 创建开屏页面中的监听，广告关闭或请求失败时跳转到主页面
         */
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdPresent() {
            }

            @Override
            public void onAdDismissed() {
                jumpWhenCanClick();
            }

            @Override
            public void onAdFailed(String arg0) {
                jump();
            }

            @Override
            public void onAdClick() {
            }
        };
        String adPlaceId = "2893073";//广告位ID

        new SplashAd(this, adsParent, listener, adPlaceId, true);
    }

    /**
     * canJumpImmediately 控制当前开屏页面是否可以跳转：点击广告跳转到第三方应用后，
     * 从第三方页面返回应用内时，据此判断是否可以跳转至主页面，否则可能会出现跳转多次的情况。
     */

    /**
     * 设置开屏可点击时的跳转事件
     */
    private void jumpWhenCanClick() {
        // The first call while the flag is false only arms it, so a dismissal that arrives in the
        // background does not start MainActivity yet.
        if (this.canJumpImmediately) {
            this.startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else {
            this.canJumpImmediately = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so that leaving for the ad's target app turns a later dismissal into arming
        // the flag instead of jumping.
        this.canJumpImmediately = false;
    }

    private void jump() {
        this.startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True here only if a dismissal armed the flag while paused; that pending jump runs now.
        if (this.canJumpImmediately) {
            this.jumpWhenCanClick();
        }
        // Set after the check, so a dismissal arriving while in the foreground jumps immediately.
        this.canJumpImmediately = true;
    }

}
