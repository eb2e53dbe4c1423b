/*
 * Runs the Callable on whichever thread calls run, then posts the result to the Handler so the
 * callback fires on that Handler's thread; any exception from the call is swallowed.
 */
package app.ui;

import android.os.Handler;

import java.util.concurrent.Callable;

public class CallableTask<T> implements Runnable {
    public Callable<T> callable;
    public ResultCallback<T> callback;
    public Handler handler;

    public CallableTask(Handler handler, Callable<T> callable, ResultCallback<T> callback) {
        this.callable = callable;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        T result = null;
        try {
            result = callable.call();
        } catch (Exception e) {
            // a failed call delivers a null result
        }
        // These are copied into finals so the anonymous Runnable can capture them; the callback
        // cannot tell a failed call from one that returned null.
        final ResultCallback<T> resultCallback = callback;
        final T finalResult = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onValue(finalResult);
            }
        });
    }
}
