/*
 * Runs the toast display cycle on a Handler singleton. enqueue starts processQueue, which posts a
 * show message for the queue head; showView attaches that view and schedules a cancel; removeView
 * detaches it, polls the queue and schedules the next check 500 ms later. The queue head is the
 * toast being shown or about to be shown. Because getInstance constructs the Handler without a
 * looper argument, it binds to the looper of the thread that first calls getInstance.
 */
package com.obdavex.haokanlive.toast;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * toast 管理器
 *
 */
public class ToastManager extends Handler {
    private static final int MESSAGE_TOAST_SCHEDULE = 0x445354;
    private static final int MESSAGE_TOAST_SHOW = 0x415354;
    private static final int MESSAGE_TOAST_CANCEL = 0x525354;
    private final Queue<CustomToast> queue = new LinkedBlockingQueue<CustomToast>();
    private static ToastManager instance = null;


    public static synchronized ToastManager getInstance() {
        return instance != null ? instance : (instance = new ToastManager());
    }


    private ToastManager() {
    }


    /**
     * A toast is added only when the queue is empty. Otherwise it is not stored, and the call just
     * runs processQueue again for the current head.
     */
    public void enqueue(CustomToast toast) {
        if (queue.isEmpty()) {
            queue.add(toast);
        }
        processQueue();
    }

    private void processQueue() {
        if (queue.isEmpty()) {
            return;
        }

        CustomToast toast = queue.peek();
        // If the head is already visible, the check repeats after its duration plus 1000 ms, for
        // example 3000 ms for a 2000 ms toast.
        if (toast.isShowing() == false) {
            Message message = obtainMessage(MESSAGE_TOAST_SHOW);
            message.obj = toast;
            sendMessage(message);
        } else {
            scheduleMessage(toast, MESSAGE_TOAST_SCHEDULE, getDisplayDuration(toast));
        }
    }

    private void scheduleMessage(CustomToast toast, int message, long delay) {
        Message newMessage = obtainMessage(message);
        newMessage.obj = toast;
        sendMessageDelayed(newMessage, delay);
    }

    private long getDisplayDuration(CustomToast toast) {
        return toast.getDuration() + 1000;
    }

    @Override
    public void handleMessage(Message msg) {
        CustomToast toast = (CustomToast) msg.obj;
        switch (msg.what) {
            case MESSAGE_TOAST_SCHEDULE:
                processQueue();
                break;

            case MESSAGE_TOAST_SHOW:
                showView(toast);
                break;

            case MESSAGE_TOAST_CANCEL:
                removeView(toast);
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    private void showView(CustomToast toast) {
        if (toast.isShowing() == false) {
            WindowManager windowManager = toast.getWindowManager();
            View toastView = toast.getView();
            WindowManager.LayoutParams layoutParams = toast.getLayoutParams();
            if (windowManager != null) {
                try {
                    windowManager.addView(toastView, layoutParams);
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                    queue.poll();
                    scheduleMessage(toast, MESSAGE_TOAST_SCHEDULE, 500);
                }
            }
            // Example: a 2000 ms toast is removed 2500 ms after it is added.
            scheduleMessage(toast, MESSAGE_TOAST_CANCEL, toast.getDuration() + 500);
        }
    }

    /**
     * The head is polled only when the view is really attached. On API levels below KITKAT the
     * view's parent is checked instead.
     */
    protected void removeView(CustomToast toast) {
        WindowManager windowManager = toast.getWindowManager();
        View toastView = toast.getView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? toastView.isAttachedToWindow() : toastView.getParent() != null) {
            if (windowManager != null) {
                queue.poll();
                windowManager.removeView(toastView);
                scheduleMessage(toast, MESSAGE_TOAST_SCHEDULE, 500);
            }
        }
    }

    /**
     * Drops every pending message first, so no scheduled show or cancel runs after the clear. It
     * then detaches any visible queued view and empties the queue.
     */
    public void cancelAll() {
        removeMessages(MESSAGE_TOAST_SHOW);
        removeMessages(MESSAGE_TOAST_SCHEDULE);
        removeMessages(MESSAGE_TOAST_CANCEL);
        for (CustomToast t : queue) {
            if (t.isShowing() == true) {
                WindowManager windowManager = t.getWindowManager();
                if (windowManager != null) {
                    windowManager.removeView(t.getView());
                }
            }
        }
        queue.clear();
    }
}
