/*
 * A 60-second countdown button. A click creates a new Timer and TimerTask and hands them to the
 * listener, which decides whether to schedule them. Each tick posts to a main-thread Handler that
 * updates the text. onDestroy saves the remaining time and a timestamp in TimeApp.map, and the
 * next constructor resumes from them.
 */
package com.valrodor.crowd.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码的倒计时按钮。离开页面时剩余时间存进TimeApp.map，再进来时接着倒计时。
 */
public class TimeButton extends Button implements View.OnClickListener {
	private static final String TIME = "time";// 剩余的毫秒
	private static final String CTIME = "ctime";// 存的时候的时间
	private final long length = 60 * 1000;// 倒计时长度
	private final String textAfter = "秒后重新获取";
	private final String textBefore;// 按钮原来的文字
	/**
	 * Milliseconds left. Each tick shows time/1000 and then subtracts 1000. From 60000 the text
	 * runs 60 down to 1, and the following tick restores the original text.
	 */
	private long time;
	private Timer t;
	private TimerTask tt;
	private MyonButtonClick mOnButton;

	/** 每秒一次：显示剩余秒数，到0时恢复文字并可以再点 */
	private final Handler han = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (time <= 0) {
				setEnabled(true);
				setText(textBefore);
				clearTimer();
			} else {
				setText(time / 1000 + textAfter);
				time -= 1000;
			}
		}
	};

	public interface MyonButtonClick {
		void btnClick(TextView tv, long time, String TimeAfter, Timer timer, TimerTask timerTask);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		textBefore = getText().toString();
		setOnClickListener(this);
		// 上次离开时还没数完，就扣掉离开的时间接着数
		if (TimeApp.map != null && TimeApp.map.containsKey(TIME)) {
			// Saved remaining time minus the time spent away. For example, 40000 saved and 15000
			// away gives 25000, shown as 25. elapsedRealtime is not affected by wall-clock
			// changes.
			long left = TimeApp.map.get(TIME) - (SystemClock.elapsedRealtime() - TimeApp.map.get(CTIME));
			// Clearing the map stops a later button from resuming the same countdown again.
			TimeApp.map.clear();
			if (left > 0) {
				initTimer();
				time = left;
				setText(time / 1000 + textAfter);
				setEnabled(false);
				// A delay of 0 makes the first tick show the resumed value at once.
				t.schedule(tt, 0, 1000);
			}
		}
	}

	public void setOnMyButton(MyonButtonClick onButton) {
		mOnButton = onButton;
	}

	@Override
	public void onClick(View v) {
		if (mOnButton != null) {
			initTimer();
			// time is set first, so the listener's first scheduled tick shows 60.
			time = length;
			// 由调用者检查手机号后决定是否schedule
			mOnButton.btnClick(this, length, textAfter, t, tt);
		}
	}

	private void initTimer() {
		clearTimer();
		t = new Timer(true);
		tt = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's thread, so the UI change is passed to the
				// main-looper Handler.
				han.sendEmptyMessage(0);
			}
		};
	}

	private void clearTimer() {
		if (t != null) {
			// A cancelled Timer cannot be scheduled again, which is why initTimer always builds a
			// new one.
			t.cancel();
			t = null;
		}
		tt = null;
	}

	/** 页面销毁时停止倒计时，并把剩余时间存起来 */
	public void onDestroy() {
		// The time is saved only while the button is disabled, so a caller that schedules the
		// countdown must also disable the button.
		if (!isEnabled() && time > 0) {
			if (TimeApp.map == null) {
				TimeApp.map = new HashMap<String, Long>();
			}
			TimeApp.map.put(TIME, time);
			TimeApp.map.put(CTIME, SystemClock.elapsedRealtime());
		}
		// Drops ticks already queued, so none of them reach the button after destroy.
		han.removeCallbacksAndMessages(null);
		clearTimer();
	}
}
