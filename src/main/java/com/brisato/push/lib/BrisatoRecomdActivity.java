/*
 * Full-screen screen that shows one pushed image and records what the user did with it. onCreate
 * reads pushId and picName from the launching intent, loads the image file and starts a background
 * thread that counts down five seconds, posting each number and then a final tip to the UI thread
 * through mHandler. Until that thread sets countdownFinished, key and touch input is swallowed;
 * after it, a key, controller button or touch reports the choice through handlePushData and closes
 * the screen. Controller input goes through ControllerService, which is registered in onCreate,
 * enabled in onResume, disabled in onPause and unregistered in onDestroy.
 */
package com.brisato.push.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisato.analytics.AnalyticsTracker;
import com.brisato.lib.controller.Controller;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.ControllerServiceException;
import com.brisato.lib.controller.OnKeyListener;
import com.brisato.lib.controller.OnStickListener;
import com.brisato.lib.controller.StickEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 接收推送消息界面
 */
public class BrisatoRecomdActivity extends Activity implements OnKeyListener, OnStickListener {

    /**
     * Created in onCreate with the automatic update check turned off; used to report the user's
     * choice and released in onDestroy.
     */
    private BrisatoRecomdService pushService; // 事务处理
    
    protected ControllerService mControllerService;

    private Bitmap pushImage;
    /**
     * -1 means no valid push; onCreate finishes unless the intent supplies a non-negative id.
     */
    private int pushId = -1;

    ImageView imageView = null;
    TextView tipView = null;
    LinearLayout tipLayout = null;
    
    int countdown = 5;
    /**
     * volatile because CountdownThread writes it while the input handlers read it on the UI
     * thread.
     */
    private volatile boolean countdownFinished = false;

    /**
     * Created while the activity is constructed on the UI thread, so Runnables posted from
     * CountdownThread run on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * Decodes the stream at its stored size; BitmapFactory returns null when the data cannot be
     * decoded.
     */
    public static Bitmap decodeSampledBitmapFromStreame(InputStream is, int reqsizeWH) {
        return BitmapFactory.decodeStream(is);
    }


    /**
     * Loads the alpha animation and makes it pulse without end, reversing direction on each 1000
     * ms pass; returns null when context is null.
     */
    public static Animation getAlphaAnimationLong(Context context) {
        Animation animation = null;
        if (context != null) {
            animation = AnimationUtils.loadAnimation(context, AnalyticsTracker.getResourceId(context, "anim", "alpha"));
            if (animation != null) {
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setDuration(1000);
            }
        }
        return animation;
    }

    /**
     * Same alpha animation, played a single time over 800 ms.
     */
    public static Animation getAlphaAnimationShortOnce(Context context) {
        Animation animation = null;
        if (context != null) {
            animation = AnimationUtils.loadAnimation(context, AnalyticsTracker.getResourceId(context, "anim", "alpha"));
            if (animation != null) {
                animation.setDuration(800);
            }
        }
        return animation;
    }
    
    private void initBrisatoService(){
        // Sets up a new controller service when there is none or the current one reports it is not
        // enabled. A register failure is only logged, so the screen stays open without controller
        // input.
        if (mControllerService==null ||
                (mControllerService!=null && !mControllerService.isServiceEnable())) {
            mControllerService = Controller.getControllerService(this);
            mControllerService.setVRMode(true);
            mControllerService.setKeyListener(this);
            mControllerService.setStickListener(this);
            mControllerService.setAutoGameGuide(false);
            mControllerService.setEnableL2R2(true);
            mControllerService.setAutoDriverCheck(false);
            try {
                mControllerService.register();
            } catch (ControllerServiceException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // The controller service gets the first chance at each event; only events it does not
        // consume reach the default dispatch.
        if (mControllerService != null) {
            if (mControllerService.handleExternalInput(event)) {
                return true;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mControllerService != null) {
            if (mControllerService.handleExternalInput(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onControllerKeyDown(int deviceId, int keyCode, ControllerKeyEvent event) {  
        // Buttons are ignored during the countdown. After it, B reports the push as acted on
        // (true), any other button as declined (false), and the screen closes.
        if (countdownFinished){
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
                if (pushService != null) {
                    pushService.handlePushData(pushId, true);
                }
            } else {
                if (pushService != null) {
                    pushService.handlePushData(pushId, false);
                }
            }
            finish();
        }
    }

    @Override
    public void onControllerKeyUp(int deviceId, int keyCode, ControllerKeyEvent event) {

    }
    
    @Override
    public void onControllerStickEvent(int deviceId, StickEvent event) {  

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the transparent style applies to the inflated
        // layout; resources are looked up by name through AnalyticsTracker.
        setTheme(AnalyticsTracker.getResourceId(this, "style", "PushTransparent"));
        setContentView(AnalyticsTracker.getResourceId(this, "layout", "push_activity"));
        
        initBrisatoService();
        
        pushService = BrisatoRecomd.getBrisatoRecomdService(this);
        // Update checks are turned off so this screen only deals with the push.
        pushService.setAutoCheckUpdate(false); // 禁止更新
        pushService.initialize(false);

        Intent intent = getIntent();
        // The id arrives as a long extra and is narrowed to int; a missing extra gives -1, which
        // ends the screen below.
        pushId = (int) intent.getLongExtra("pushId", -1);
        String picName = intent.getStringExtra("picName");

        // Both a non-negative id and a decodable image file are required; otherwise the screen
        // finishes and returns before any view is touched.
        if (pushId >= 0 && picName != null) {
            pushImage = loadBitmap(picName);
            if (pushImage == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        imageView = (ImageView) findViewById(AnalyticsTracker.getResourceId(this, "id", "img"));
        tipView = (TextView) findViewById(AnalyticsTracker.getResourceId(this, "id", "tip"));
        tipLayout = (LinearLayout) findViewById(AnalyticsTracker.getResourceId(this, "id", "tipbak"));

        if (imageView != null && tipView != null && tipLayout != null) {
            imageView.setImageBitmap(pushImage);

            // The tip background stays empty during the countdown; CountdownThread gives it a
            // translucent color when the countdown ends.
            tipLayout.setBackgroundResource(0);
            tipView.setText("5");

            // 5秒倒计时
            new CountdownThread().start();
        } else {
            finish();
        }

    }

    /**
     * Runs off the UI thread and changes views only through mHandler posts. Starting from 5 it
     * posts 5, 4, 3, 2, 1 about one second apart, then posts the tip text and sets
     * countdownFinished roughly five seconds after start.
     */
    final class CountdownThread extends Thread {

        @Override
        public void run() {
            if (imageView == null || tipView == null) {
                return;
            }

            countdownFinished = false;
            countdown = 5;
            while (countdown > 0 && mHandler != null) {
                // Taking the value before the decrement lets the first posted Runnable show 5
                // while the loop condition next sees 4.
                final int shown = countdown--; // counted here, shown on the UI thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tipView != null) {
                            Animation animation = getAlphaAnimationLong(BrisatoRecomdActivity.this);
                            tipView.startAnimation(animation);
                            tipView.setText(shown + "");
                        }
                    }
                });
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tipView != null) {
                            tipView.setText(AnalyticsTracker.getResourceId(BrisatoRecomdActivity.this, "string", "push_ad_tip"));
                            tipLayout.setBackgroundColor(getResources().getColor(AnalyticsTracker.getResourceId(BrisatoRecomdActivity.this, "color", "transparent_background")));
                        }
                    }
                });
            }

            // Set after the tip Runnable is posted, so input can be accepted just before the tip
            // is actually drawn.
            countdownFinished = true;
        }
    }

    /**
     * Returns null when the file no longer exists, cannot be opened or cannot be decoded; the
     * stream is closed in finally in every case.
     */
    private static Bitmap loadBitmap(String path) {
        Bitmap result = null;
        File file = new File(path);
        if (!file.exists()) {// 图片文件已经不存在了
            return result;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            result = decodeSampledBitmapFromStreame(is, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mControllerService != null) {
            mControllerService.unregister();
        }
        
        // Recycling frees the bitmap's pixel memory at once instead of waiting for garbage
        // collection.
        if (pushImage != null) {
            if (!pushImage.isRecycled()) {
                pushImage.recycle();
            }
            pushImage = null;
        }

        if (pushService != null) {
            // Reports the push as not acted on while the screen is torn down, then releases the
            // service.
            pushService.handlePushData(pushId, false);
            pushService.exit();// 释放资源
            pushService = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // During the countdown every key is consumed and nothing is reported.
        if (!countdownFinished) {
            return true;
        }

        if (pushService != null) {
            // MENU or B counts as acting on the push; every other key counts as declining. The key
            // is still passed to super after finish.
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                pushService.handlePushData(pushId, true);
            } else {
                pushService.handlePushData(pushId, false);
            }
        }

        finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed during the countdown; afterwards any touch declines the push and
        // closes the screen.
        if (!countdownFinished) {
            return true;
        }

        if (pushService != null) {
            pushService.handlePushData(pushId, false);
        }

        finish();
        return super.onTouchEvent(event);
    }

    /**
     * Stops controller input and lets the screen turn off while the activity is not in front.
     */
    protected void onPause() {
        super.onPause();

        if (mControllerService != null) {
            mControllerService.setEnable(false);
        }
        
        Window win = getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void onResume() {
        super.onResume();
        
        // When the controller service reports it is not enabled, checkBrisatoInstall decides
        // whether it is set up again before input is re-enabled; the screen is kept on while the
        // activity is visible.
        if (mControllerService==null ||
                (mControllerService!=null && !mControllerService.isServiceEnable())){
            if(mControllerService.checkBrisatoInstall(this, false)){
                initBrisatoService();
            }
        }
        
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        if (mControllerService != null) {
            mControllerService.setEnable(true);
        }
    }

}
