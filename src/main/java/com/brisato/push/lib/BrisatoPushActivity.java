/*
 * Base activity that ties a recommendation service to the activity lifecycle. onCreate creates the
 * service through BrisatoRecomd and initializes it, onResume and onPause forward to resume and
 * pause, and onDestroy calls exit and clears the reference. Subclasses can reach the service
 * through the protected field.
 */
package com.brisato.push.lib;

import android.app.Activity;
import android.os.Bundle;

public class BrisatoPushActivity extends Activity {
    protected BrisatoRecomdService mPushService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (mPushService == null) {
            mPushService = BrisatoRecomd.getBrisatoRecomdService(this);
            mPushService.initialize();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mPushService != null) {
            mPushService.exit();
            mPushService = null;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (mPushService != null) {
            mPushService.pause();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (mPushService != null) {
            mPushService.resume();
        }
    }
}
