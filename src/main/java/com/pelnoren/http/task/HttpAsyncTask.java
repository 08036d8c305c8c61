package com.pelnoren.http.task;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A background task in the manner of android.os.AsyncTask whose execute can be overridden. What a
 * task throws goes to the handler given to {@link #init}.
 */
public abstract class HttpAsyncTask<Params, Progress, Result> {
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(2, 8, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> new Thread(r, "HttpAsyncTask"));
    /** Runs its tasks one at a time, in the order they came. */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static volatile Thread.UncaughtExceptionHandler sExceptionHandler;

    private volatile boolean cancelled;
    private volatile Thread  runner;

    public static void init(Thread.UncaughtExceptionHandler handler) {
        sExceptionHandler = handler;
    }

    protected abstract Result doInBackground(Params... params);

    @SuppressWarnings("unchecked")
    public HttpAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final HttpAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        executor.execute(() -> {
            if (cancelled) {
                return;
            }
            runner = Thread.currentThread();
            try {
                doInBackground(params);
            } catch (Throwable t) {
                Thread.UncaughtExceptionHandler handler = sExceptionHandler;
                if (handler == null) {
                    throw t;
                }
                handler.uncaughtException(Thread.currentThread(), t);
            } finally {
                runner = null;
            }
        });
        return this;
    }

    /**
     * A task not yet started never runs; a running one is interrupted only when asked.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        Thread thread = runner;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
        return true;
    }

    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private       Runnable             active;

        @Override
        public synchronized void execute(Runnable r) {
            tasks.offer(() -> {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
