package com.pelnoren.chunk.app.common.download.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.app.common.download.manager.db.DownloadDaoManager;
import com.pelnoren.chunk.app.common.download.manager.observer.Publisher;
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean;
import com.pelnoren.chunk.app.common.download.manager.task.RealTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.Call;

/**
 * 下载管理：按优先级排队执行下载任务，最多同时下载 {@link #MAX_RUNNING} 个，立即执行优先级
 * （PriorityDef.PRIORITY_START_IMMEDIATELY）的任务不受此限。
 * <p>
 * The state machine talks to it through the dispatcher: 4 (task id, call) records the running
 * request, 6 (task, status) announces a new task, 8 (task, RESUME) starts the download once START is
 * saved, and 9 (success), 10 (error) and 12 (file step done) end a task and let the next one start.
 */
public final class DownloadManager {
    public static final int MAX_RUNNING = 3;

    /**
     * The value of PriorityDef.PRIORITY_START_IMMEDIATELY.
     */
    private static final int PRIORITY_START_IMMEDIATELY = 100;

    /**
     * The manager set up by {@link #init}; null before.
     */
    public static volatile DownloadManager instance;

    private final Context context;
    private final Publisher publisher = new Publisher();
    private final Dispatcher dispatcher;
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING + 1);

    private final PriorityBlockingQueue<DownloadTaskBean> waiting = new PriorityBlockingQueue<>();
    private final Map<Integer, DownloadTaskBean> running = new HashMap<>();
    private final Map<Integer, Call> calls = new HashMap<>();

    private DownloadManager(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("download-dispatcher");
        thread.start();
        dispatcher = new Dispatcher(thread.getLooper());
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Sets the manager up once, and drops the tasks an earlier run of the app left unfinished.
     */
    public static void init(Context context) {
        if (instance == null && context != null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                    instance.dispatcher.post(() -> {
                        List<DownloadTaskBean> left = DownloadDaoManager.INSTANCE.queryUnfinishedTasks();
                        if (left != null) {
                            for (DownloadTaskBean bean : left) {
                                DownloadDaoManager.INSTANCE.deleteById(bean.getId());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Queues the stored task with this id for downloading.
     */
    public static void start(int taskId) {
        final DownloadManager manager = instance;
        if (manager != null) {
            manager.dispatcher.post(() -> manager.enqueue(taskId));
        }
    }

    public Context getContext() {
        return context;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Tasks are taken in order of priority, highest first.
     */
    public boolean getByPriority() {
        return true;
    }

    private void enqueue(int taskId) {
        if (running.containsKey(taskId)) {
            return;
        }
        DownloadTaskBean bean = DownloadDaoManager.INSTANCE.queryById(taskId);
        if (bean == null) {
            publisher.onError(taskId, "Task Query None", DownloadTaskBean.Status.UNKNOWN_ERROR);
            return;
        }
        for (DownloadTaskBean queued : waiting) {
            if (queued.getId() == taskId) {
                return;
            }
        }
        waiting.offer(bean);
        schedule();
    }

    private void schedule() {
        DownloadTaskBean next;
        while ((next = waiting.peek()) != null
                && (running.size() < MAX_RUNNING || next.getPriority() >= PRIORITY_START_IMMEDIATELY)) {
            waiting.poll();
            running.put(next.getId(), next);
            // START is saved by its state, which then asks for the download with message 8.
            publisher.onUpdate(next, DownloadTaskBean.Status.START);
        }
    }

    private void finish(DownloadTaskBean bean) {
        if (bean != null) {
            running.remove(bean.getId());
            calls.remove(bean.getId());
        }
        schedule();
    }

    /**
     * Carries the state machine's messages to the manager's thread.
     */
    public final class Dispatcher extends Handler {

        private Dispatcher(Looper looper) {
            super(looper);
        }

        public void sendMessage(int what, Object... args) {
            sendMessage(obtainMessage(what, args));
        }

        @Override
        public void handleMessage(Message msg) {
            final Object[] args = msg.obj instanceof Object[] ? (Object[]) msg.obj : new Object[0];
            switch (msg.what) {
                case 4:
                    if (args.length > 1 && args[0] instanceof Integer && args[1] instanceof Call) {
                        calls.put((Integer) args[0], (Call) args[1]);
                    }
                    break;
                case 6:
                    if (args.length > 1 && args[0] instanceof DownloadTaskBean && args[1] instanceof DownloadTaskBean.Status) {
                        publisher.onUpdate((DownloadTaskBean) args[0], (DownloadTaskBean.Status) args[1]);
                    }
                    break;
                case 8:
                    if (args.length > 0 && args[0] instanceof DownloadTaskBean) {
                        executor.execute(new RealTask((DownloadTaskBean) args[0]));
                    }
                    break;
                case 9:
                case 10:
                case 12:
                    finish(args.length > 0 && args[0] instanceof DownloadTaskBean ? (DownloadTaskBean) args[0] : null);
                    break;
                default:
                    break;
            }
        }
    }
}
