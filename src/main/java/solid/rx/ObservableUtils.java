package solid.rx;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * The type Observable utils.
 */
public final class ObservableUtils {

    private ObservableUtils() {
    }

    /**
     * The observable made from onSubscribe, run on the background scheduler when subscribed.
     */
    public static <T> Observable<T> async(Observable.OnSubscribe<T> onSubscribe) {
        // subscribeOn moves the create body to the background. Items also reach observers on that
        // thread unless the caller adds observeOn.
        return Observable.create(onSubscribe).subscribeOn(backgroundScheduler());
    }

    /**
     * For blocking work (network, disk); threads are made as needed and reused.
     */
    public static Scheduler backgroundScheduler() {
        // The io pool has no upper bound: every waiting job can hold its own thread.
        return Schedulers.io();
    }

    /**
     * For loading data the screen waits for: a few background-priority threads, so loads are
     * not queued behind long network or file work.
     */
    public static Scheduler loadScheduler() {
        return LoadSchedulerHolder.SCHEDULER;
    }

    /**
     * Emits what func returns, then completes; an exception thrown by func goes to onError. It
     * runs on whatever scheduler the caller subscribes on.
     */
    public static <T> Observable<T> fromFunc(final Func0<T> func) {
        // fromCallable waits until subscription to run func and runs it again for each subscriber.
        return Observable.fromCallable(func::call);
    }

    /**
     * Made on first use of loadScheduler.
     */
    private static final class LoadSchedulerHolder {
        /**
         * The JVM loads this holder only on first access, so the pool is built once and lazily.
         * Class initialisation is thread-safe, so no lock is needed.
         */
        private static final Scheduler SCHEDULER = Schedulers.from(createLoadExecutor());

        private static ExecutorService createLoadExecutor() {
            final AtomicInteger count = new AtomicInteger();
            // Clamped to 2..4 threads: one core still gets 2, and eight cores get 4.
            int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
            return Executors.newFixedThreadPool(threads, new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable r) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Set inside the new thread, because setThreadPriority without a
                            // thread id changes only the calling thread.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            r.run();
                        }
                    }, "load-" + count.incrementAndGet());
                    // Idle loaders must not keep the process alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }
}
