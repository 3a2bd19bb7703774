/*
 * Runs background work on two lazily created cached thread pools and checks whether the caller is
 * on the Android main thread. The request pool names its threads through NamedThreadFactory, while
 * the default pool uses the JDK's default thread factory. Both getters are synchronized on the
 * class, so concurrent first calls build only one pool each.
 */
package app.util2;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {
    private static ExecutorService defaultPool = null;
    private static ExecutorService requestPool;

    public static synchronized ExecutorService requestExecutor() {
        if (requestPool == null) {

            requestPool = Executors.newCachedThreadPool(new NamedThreadFactory("Req"));
        }
        return requestPool;
    }

    public static synchronized ExecutorService defaultExecutor() {
        if (defaultPool == null) {
            defaultPool = Executors.newCachedThreadPool();
        }
        return defaultPool;
    }

    public static void executeRequest(Runnable runnable) {
        requestExecutor().execute(runnable);
    }

    /**
     * Compares the thread id of the main looper's thread with the id of the current thread.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    public static void execute(Runnable command) {
        defaultExecutor().execute(command);
    }

    // Moves the work off the main thread; runs it in place otherwise
    public static void executeOnMainOrRun(Runnable runnable) {
        // On the main thread the runnable is queued on the request pool and this call returns at
        // once; on any other thread it runs synchronously before returning.
        if (isMainThread()) {
            executeRequest(runnable);
        } else {
            runnable.run();
        }
    }

    public static void sleep(long millis) {
        // An interrupt ends the sleep early; the exception is printed and not rethrown.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names threads such as "pool-1-thread-3-Req": the pool number counts factory instances across
     * the process, and the thread number counts threads within this factory.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolCounter = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;
        private final String baseName;
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        NamedThreadFactory(String name) {
            // Takes the thread group from the security manager when one is installed, otherwise
            // from the thread that constructs the factory.
            SecurityManager securityManager = System.getSecurityManager();
            ThreadGroup threadGroup;
            if (securityManager != null) {
                threadGroup = securityManager.getThreadGroup();
            } else {
                threadGroup = Thread.currentThread().getThreadGroup();
            }

            this.group = threadGroup;
            this.namePrefix = "pool-" + poolCounter.getAndIncrement() + "-thread-";
            this.baseName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            String rName = "";
            // A NamedRunnable supplies its own suffix in place of baseName.
            if (r instanceof NamedRunnable) {
                NamedRunnable namedRunnable = (NamedRunnable) r;
                rName = namedRunnable.getName();
            } else {
                rName = baseName;
            }
            // Stack size 0 asks for the platform default.
            Thread thread = new Thread(group, r,
                    namePrefix + threadCounter.getAndIncrement() + "-" + rName,
                    0);
            // Daemon status and priority inherited from the creating thread are reset to
            // non-daemon and normal priority.
            if (thread.isDaemon()) thread.setDaemon(false);
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

    /**
     * Base class for tasks whose getName() supplies the thread-name suffix in newThread.
     */
    public static abstract class NamedRunnable implements Runnable {
        private String name;

        public NamedRunnable() {
        }

        public String getName() {
            return name;
        }
    }
}
