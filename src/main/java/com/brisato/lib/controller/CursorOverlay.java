package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

final class CursorOverlay extends WindowCursor implements CursorService, CursorControl {
	WindowManager.LayoutParams secondCursorParams = null;
	ImageView secondCursorView = null;

    float sensitivity = 0.004F;

    public static void placeCursor(int screenWidth, int screenHeight, int index,
										 WindowManager.LayoutParams lp, double sensitivity) {
		if (index == 0) {
			lp.x = (int) (((float) screenWidth / 2.0f) - (float) screenWidth * sensitivity * 2);
			lp.y = (int) ((float) screenHeight / 2.0f);
		} else if (index == 1) {
			lp.x = (int) ((((float) screenWidth / 2.0f) * 3) + (float) screenWidth * sensitivity * 2);
			lp.y = (int) ((float) screenHeight / 2.0f);
		}
	}

    public CursorOverlay(ControllerServiceImpl service, float sensitivity) {
        super(service);
    	if (sensitivity > 0 && sensitivity < 0.5) {
    		this.sensitivity = sensitivity;
    	}
    }

    void moveCursorTo(int x, int y, boolean move) {
        if (handler != null) {
        	if (layoutParams != null && cursorView != null && windowManager != null) {
        		int oldx = layoutParams.x;
        		int oldy = layoutParams.y;
        		if (move) {
        			x += oldx;
        			y += oldy;
        		}
        		
    			layoutParams.x = x;
    			layoutParams.y = y;

                secondCursorParams.x = (int)(x + (float) screenWidth * (1.0f + sensitivity *4));
                secondCursorParams.y = y;

                if (windowManager != null && cursorView != null && layoutParams != null) {
					windowManager.updateViewLayout(cursorView, layoutParams);
                }
                if (windowManager != null && secondCursorView != null && secondCursorParams != null) {
                    windowManager.updateViewLayout(secondCursorView, secondCursorParams);
                }

    			if (service != null) {
    				service.config.setCurrentX(x);
    				service.config.setCurrentY(y);
				}
    		} else {
    			if (handler != null) {
    				handler.removeMessages(EVENT_ENABLE_MANUAL_MOVE);
        		}
    		}
        }
    }
    
    // returns false once the cursor has passed the right or bottom limit
    boolean moveStick(float x, float y) {
        boolean bMove = true;
    	if (layoutParams != null && cursorView != null && windowManager != null) {
	        if (handler != null) {
	        	if (x < -0.65) {
	        		x = -1.0f;
	        	}
	        	if (x > 0.65) {
	        		x = 1.0f;
	        	}
	        	if (y < -0.65) {
	        		y = -1.0f;
	        	}
	        	if (y > 0.65) {
	        		y = 1.0f;
	        	}
	
	            int xv = (int) (x * speed);
	            int yv = (int) (y * speed);
	            
				int oldx = layoutParams.x;
				int oldy = layoutParams.y;
	    		int newx = oldx + xv;
	    		int newy = oldy + yv;

				if (newx < 0) {
					newx = 0;
					handler.removeMessages(CURSOR_EVENT_LOOP);
				} else if (newx > screenWidth + 15 * density) {
	    			if (xv > 0) {
						newx = (int) (screenWidth + 15 * density);
	    			}
					bMove = false;
					handler.removeMessages(CURSOR_EVENT_LOOP);
				}
	    		
				if (newy < 0) {
					newy = 0;
					handler.removeMessages(CURSOR_EVENT_LOOP);
				} else if (newy > (screenHeight + 15 * density)) {
	    			if (yv > 0) {
						newy = (int) (screenHeight + 15 * density);
	    			}
					bMove = false;
					handler.removeMessages(CURSOR_EVENT_LOOP);
				}
	
				layoutParams.x = newx;
				layoutParams.y = newy;

                secondCursorParams.x = (int) ((1.0f + sensitivity * 4) * (float) screenWidth + newx);
                secondCursorParams.y = newy;

                if (windowManager != null && cursorView != null && layoutParams != null)
					windowManager.updateViewLayout(cursorView, layoutParams);
                if (windowManager != null && secondCursorView != null && secondCursorParams != null) {
                    windowManager.updateViewLayout(secondCursorView, secondCursorParams);
                }
				if (service != null) {
					service.config.setCurrentX(newx);
					service.config.setCurrentY(newy);
				}
	        }
    	} else {
			if (handler != null) {
				handler.removeMessages(CURSOR_EVENT_LOOP);
	    	}
    	}
    	return bMove;
    }

    boolean adjustPosToActivity(Context context) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            GlobalLog.e("auto just run");
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                View decorView = activity.getWindow().getDecorView();
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                GlobalLog.e("auto adjust pos: " + r.left + ", " + r.top);
                setPosOffset(r.left, r.top);
            } else {
                GlobalLog.e("auto adjust pos failed: " + (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
            }
            return true;
        } else {
            GlobalLog.e("auto adjust pos failed since context is null or not a activity");
        }
        return false;
    }

    void adjustOrientation() {
    	if (windowManager != null && !service.isClose()) {
    		int orientation = windowManager.getDefaultDisplay().getOrientation();
	    	updateScreenMetrics();
			if (orientation != lastOrientation) {
				if (layoutParams != null && cursorView != null) {
					placeCursor(screenWidth, screenHeight, 0, layoutParams, sensitivity);

					if (windowManager != null && cursorView != null && layoutParams != null) {
						windowManager.updateViewLayout(cursorView, layoutParams);
					}
				}

                if (secondCursorParams != null && secondCursorView != null) {
                    placeCursor(screenWidth, screenHeight, 1, secondCursorParams, sensitivity);

                    if (windowManager != null && secondCursorView != null && secondCursorParams != null) {
                        windowManager.updateViewLayout(secondCursorView, secondCursorParams);
                    }
                }

				lastOrientation = orientation;
			}
    	}
    }

    @Override
    public final void updateScreenMetrics() {
    	if (service != null) {
	    	if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
			    display.getMetrics(outMetrics);
			    density = outMetrics.density;
			    // each eye gets half of the screen width
			    screenWidth = outMetrics.widthPixels/2;
			    screenHeight = outMetrics.heightPixels;
				if (service != null) {
					service.config.setDensity(density);
					service.config.setMaxH(screenHeight);
					service.config.setMaxW(screenWidth);
				}
	    	}
    	}
    }

    @Override
    public final void setSensitivity2(float sensitivity) {
        if (sensitivity > 0 && sensitivity < 0.5) {
            if (Math.abs(sensitivity - this.sensitivity) > 0.000001) {
                this.sensitivity = sensitivity;
                if (isCursorShow()) {
                    hideCursor();
                    lastCreateTime = 0;
                    createCursor();
                }
            }
        }
    }

    @Override
    protected final void createCursorInternal(int resId, String path) {
        if (service != null) {
            if (lastCreateTime > 0
                    && (System.currentTimeMillis() - lastCreateTime < 1000)) {
                Log.w("CursorServiceImpl", "TOO FREQUENT TO CREATE CURSOR!");
            } else {
                lastCreateTime = System.currentTimeMillis();
                Context context = service.getContext();
                if (context != null) {
                    if (windowManager == null) {
                        windowManager = (WindowManager) context.getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                    }
                    this.cursorResId = resId;
                    this.cursorPath = path;
                    if (isCursorShow()) {
                        hideCursor();
                    }
                    if (cursorThread == null || !cursorThread.isAlive()) {
                        cursorThread = new HandlerThread("window-cursor");
                        cursorThread.start();
                        handler = new OverlayHandler(this, cursorThread.getLooper());
                    }
                    postCreateTask(new ShowCursorTask(this));
                }
            }
        }
    }

    @Override
    public final void hideCursor() {
        GlobalLog.e("PREPARE CURSOR2");
        if (service != null && service.getContext() != null) {
            if (windowManager != null) {
                if (cursorView != null || secondCursorView != null) {
                    disableDpad();
                    touchDown = false;
                    handler.removeMessages(CURSOR_EVENT_LOOP);
                    if (handler != null)
                        postRemoveTask(new RemoveCursorTask(this));
                    return;
                } else {
                    GlobalLog.e("CURSOR is null");
					cursorView = null;
                    secondCursorView = null;
                }
            }
        }
    }

    @Override
    public final boolean isCursorShow() {
        if (windowManager != null) {
            synchronized (lock) {
                if (cursorView != null || secondCursorView != null) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public final void resetOriginPosition() {
		originX = -1;
		originY = -1;

		if (layoutParams != null && cursorView != null && windowManager != null) {
			placeCursor(screenWidth, screenHeight, 0, layoutParams, sensitivity);

			if (windowManager != null && cursorView != null && layoutParams != null)
				windowManager.updateViewLayout(cursorView, layoutParams);
		}

        if (secondCursorParams != null && secondCursorView != null && windowManager != null) {
            placeCursor(screenWidth, screenHeight, 1, secondCursorParams, sensitivity);

            if (windowManager != null && secondCursorView != null && secondCursorParams != null)
                windowManager.updateViewLayout(secondCursorView, secondCursorParams);
        }
    }


}
