package com.ralrobex.automaticdial.weight.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A vertical wheel of items: drag or fling it, it settles on the nearest item and reports the
 * one in the middle. The fling runs in InertiaTimerTask, the report in OnItemSelectedRunnable.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    static final int MSG_INVALIDATE = 1000;
    static final int MSG_SETTLE = 2000;

    public interface OnItemSelectedListener {
        void onItemSelected(int index, Object item);
    }

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SETTLE) {
                settle();
            }
        }
    };

    List<?> items = new ArrayList<>();
    OnItemSelectedListener onItemSelectedListener;
    boolean isLoop;
    float itemHeightOuter;
    int totalScrollY;
    int initPosition;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final OnItemSelectedRunnable selectedRunnable = new OnItemSelectedRunnable(this);
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeightOuter = paint.getTextSize() * 2.4f;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelFuture();
                if (executor == null) {
                    executor = Executors.newSingleThreadScheduledExecutor();
                }
                future = executor.scheduleWithFixedDelay(new InertiaTimerTask(WheelView.this, velocityY),
                        0, 5, TimeUnit.MILLISECONDS);
                return true;
            }
        });
    }

    public void setItems(List<?> items) {
        this.items = items;
        initPosition = 0;
        totalScrollY = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Index of the item in the middle of the wheel, -1 when there are no items.
     */
    public int getSelectedPosition() {
        int size = items.size();
        if (size == 0) {
            return -1;
        }
        int index = initPosition + Math.round(totalScrollY / itemHeightOuter);
        if (isLoop) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    public Object getSelectedItem() {
        int position = getSelectedPosition();
        return position < 0 ? null : items.get(position);
    }

    void cancelFuture() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    /**
     * Moves to the nearest item and reports it.
     */
    private void settle() {
        cancelFuture();
        totalScrollY = Math.round(Math.round(totalScrollY / itemHeightOuter) * itemHeightOuter);
        clampScroll();
        invalidate();
        if (onItemSelectedListener != null) {
            postDelayed(selectedRunnable, 200);
        }
    }

    private void clampScroll() {
        if (!isLoop && !items.isEmpty()) {
            totalScrollY = (int) Math.max(-initPosition * itemHeightOuter,
                    Math.min((items.size() - 1 - initPosition) * itemHeightOuter, totalScrollY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                totalScrollY += (int) (lastY - event.getRawY());
                lastY = event.getRawY();
                clampScroll();
                invalidate();
                break;
            default:
                handler.sendEmptyMessage(MSG_SETTLE);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (itemHeightOuter * VISIBLE_ITEMS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = items.size();
        if (size == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        int steps = (int) Math.floor(totalScrollY / itemHeightOuter);
        float offset = totalScrollY - steps * itemHeightOuter;
        for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
            int index = initPosition + steps + k;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + k * itemHeightOuter - offset;
            paint.setColor(Math.abs(y - centerY) < itemHeightOuter / 2 ? Color.rgb(23, 27, 32) : Color.GRAY);
            canvas.drawText(String.valueOf(items.get(index)), getWidth() / 2f,
                    y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeightOuter / 2, getWidth(), centerY - itemHeightOuter / 2, paint);
        canvas.drawLine(0, centerY + itemHeightOuter / 2, getWidth(), centerY + itemHeightOuter / 2, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFuture();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        super.onDetachedFromWindow();
    }
}
