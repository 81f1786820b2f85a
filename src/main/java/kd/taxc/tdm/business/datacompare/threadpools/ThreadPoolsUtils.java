/*
 * Holds one static fixed pool of four threads that every caller shares; submit queues a Callable
 * on it and returns its Future.
 */
package kd.taxc.tdm.business.datacompare.threadpools;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class ThreadPoolsUtils {
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("threadPoolsService-dispatch-tdm-dc", 4);

    public static <T> Future<T> submit(Callable<T> callable) {
        return threadPool.submit(callable);
    }
}
