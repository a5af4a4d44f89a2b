/*
 * Overlay view that shows either a loading state with a progress area and text, or an empty state
 * with a tip and an optional retry button. Child views and the fade-out animation are looked up in
 * onFinishInflate, so the other methods must only run after inflation. startLoader and setEmpty
 * make the overlay visible and switch which children show; stopLoader hides it, optionally through
 * the fade whose end listener sets it GONE. retryListener is held only while a retry button is
 * offered, which lets checkRetryHandle start a retry from outside, such as on a key press.
 */
package com.brisato.push.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisato.analytics.AnalyticsTracker;

public class DataLoader extends RelativeLayout {
	private Context mContext;

	private LinearLayout progressLayout;
	private TextView tipTextView;
	private TextView subTipTextView;
	private Button retryButton;
	private Animation hideAnimation;

	private OnClickListener retryListener;

	public DataLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 检查当前可否重新加<br>
	 */
	public boolean checkRetryHandle() {
		// Fires only when setEmpty stored a listener and both the button and the overlay are
		// visible; returns whether the retry ran.
		if (retryListener != null && retryButton.getVisibility() == VISIBLE && getVisibility() == VISIBLE) {
			retryListener.onClick(retryButton);
			return true;
		}

		return false;
	}

	/**
	 * 某些情况是否正在加载中
	 */
	public boolean isLoading() {
		// Any visible overlay counts as loading, including the empty state shown by setEmpty.
		if (getVisibility() == VISIBLE)
			return true;
		
		return false;
	}


	/**
	 * 是否需要重新加载
	 */
	public boolean isRetry() {
		// True after setEmpty shows the tip and until startLoader hides it again.
		return tipTextView.getVisibility() == VISIBLE;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		tipTextView = (TextView) findViewById(AnalyticsTracker.getResourceId(mContext, "id", "dataloader_tip"));
		subTipTextView = (TextView) findViewById(AnalyticsTracker.getResourceId(mContext, "id", "dataloader_tip2"));
		retryButton = (Button) findViewById(AnalyticsTracker.getResourceId(mContext, "id", "dataloader_btn"));
		progressLayout = (LinearLayout) findViewById(AnalyticsTracker.getResourceId(mContext, "id", "progressbar_part"));
		hideAnimation = mContext == null ? null : AnimationUtils.loadAnimation(mContext, AnalyticsTracker.getResourceId(mContext, "anim", "alpha_hidden"));
		// When the fade ends the overlay is set GONE, so it stops taking space and input.
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) { // 隐藏
				setVisibility(GONE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});

	}

	/**
	 * 为空<br>
	 * 
	 * @param tip 空提示
	 * @param retry 重新加载按钮文字，可为空
	 * @param listener 重新加载监听，可为空
	 */
	public void setEmpty(String tip, String retry, OnClickListener listener) {
		setVisibility(VISIBLE);

		tipTextView.setVisibility(VISIBLE);
		tipTextView.setText(tip);

		
		
		
		// The retry button appears only when both its text and a listener are given; otherwise any
		// earlier listener is dropped.
		if (retry != null && listener != null) {
			retryButton.setVisibility(VISIBLE);
			retryButton.setText(retry);
			retryButton.setOnClickListener(listener);

			retryListener = listener;

		} else {
			retryButton.setVisibility(GONE);

			retryListener = null;
		}

		progressLayout.setVisibility(GONE);
	}

	public void startLoader(String tip) {
		setVisibility(VISIBLE);

		progressLayout.setVisibility(VISIBLE);
		subTipTextView.setText(tip);
		
		tipTextView.setVisibility(GONE);
		retryButton.setVisibility(GONE);

		retryListener = null;
	}

	public void stopLoader(boolean anim) {
		// A view that is already GONE is left alone, so the fade is not replayed on a hidden
		// overlay.
		if (getVisibility() != View.GONE) {
			if (anim)
				startAnimation(hideAnimation);
			else
				setVisibility(GONE);
		}

		retryListener = null;
	}
}
