/*
 * Draws a 3×3 grid of circles and records the points the finger passes over, in order, while it
 * stays down. On lifting, the listener receives those points as digits; the host can then paint
 * the pattern red with markError and schedule its removal with clearPassword, which a new touch
 * cancels.
 */
package com.velsadex.gdele.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：依次经过的点(1-9)组成密码，抬起手指时交给 OnCompleteListener
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	/**
	 * Point indices 0 to 8 in the order touched, each at most once.
	 */
	private final List<Integer> points = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener onCompleteListener;
	private boolean error = false;
	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(8);
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/**
	 * 显示错误状态，直到下次绘制或清除
	 */
	public void markError() {
		error = true;
		invalidate();
	}

	/**
	 * 稍后清除已绘制的密码与错误状态，使结果可见片刻
	 */
	public void clearPassword() {
		postDelayed(clearTask, 500);
	}

	private void reset() {
		points.clear();
		error = false;
		invalidate();
	}

	private float centerX(int point) {
		// The column is point % 3, placing centers at 1/6, 3/6 and 5/6 of the width; point 4 sits
		// in the middle at width * 3 / 6.
		return getWidth() * (2 * (point % 3) + 1) / 6f;
	}

	private float centerY(int point) {
		return getHeight() * (2 * (point / 3) + 1) / 6f;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 10f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Drops a pending delayed clear so it cannot wipe the pattern now being drawn.
			removeCallbacks(clearTask);
			reset();
			// 按下的点也计入密码
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < 9; i++) {
				// A point joins when the touch lies within 1.5 radii of its center; several in
				// reach in one event are added in index order.
				if (!points.contains(i) && Math.hypot(event.getX() - centerX(i), event.getY() - centerY(i)) < radius() * 1.5) {
					points.add(i);
					invalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!points.isEmpty() && onCompleteListener != null) {
				StringBuilder password = new StringBuilder();
				for (int point : points) {
					// Stored indices are zero-based, so tracing the top row left to right gives
					// "123".
					password.append(point + 1);
				}
				onCompleteListener.onComplete(password.toString());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = error ? Color.RED : Color.rgb(9, 101, 202);
		for (int i = 0; i < 9; i++) {
			paint.setStyle(points.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(points.contains(i) ? color : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), radius(), paint);
		}
		paint.setColor(color);
		for (int i = 1; i < points.size(); i++) {
			int from = points.get(i - 1);
			int to = points.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
		}
	}
}
