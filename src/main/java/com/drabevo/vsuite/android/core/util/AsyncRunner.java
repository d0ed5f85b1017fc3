/*
 * A fluent builder collects one work method and two optional callbacks; run() submits the work to
 * a shared cached thread pool and posts either the result or the exception back to the main
 * looper. The callbacks are read when the posted task runs, not when run() is called.
 */
package com.drabevo.vsuite.android.core.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a method on a worker thread and hands its result, or the exception it threw, to the
 * handlers on the main thread.
 */
public class AsyncRunner {

    private static final String TAG = "AsyncRunner";

    /**
     * Shared by every builder; it creates threads as needed and reuses idle ones, with no bound on
     * how many run at once.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static AsyncBuilder builder() {
        return new AsyncBuilder();
    }

    public interface RunHandler {
        Object run() throws Exception;
    }

    public interface ResultHandler {
        void handle(Object result);
    }

    public interface ExceptionHandler {
        void handle(Exception exception);
    }

    public static class AsyncBuilder {

        private RunHandler runHandler;

        private ResultHandler resultHandler;

        private ExceptionHandler exceptionHandler;

        public AsyncBuilder method(RunHandler runHandler) {
            this.runHandler = runHandler;
            return this;
        }

        public AsyncBuilder onResult(ResultHandler resultHandler) {
            this.resultHandler = resultHandler;
            return this;
        }

        public AsyncBuilder onException(ExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        /**
         * A handler that is not set is skipped; an exception without a handler is only logged.
         */
        public void run() {
            // Bound to the main looper, so run() may be called from any thread and the callbacks
            // still land on the main thread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If no method was set this throws NullPointerException, which the catch
                        // below routes to the exception handler like any other failure.
                        final Object result = runHandler.run();

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resultHandler != null) {
                                    resultHandler.handle(result);
                                }
                            }
                        });
                    } catch (final Exception exception) {
                        Log.e(TAG, "Asynchronous method failed", exception);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (exceptionHandler != null) {
                                    exceptionHandler.handle(exception);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
