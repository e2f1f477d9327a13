/*
 * Lazily creates one shared executor with one worker and an unbounded queue, so jobs run singly in
 * submission order.
 */
package imagepicker.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务队列：所有任务按提交顺序在同一个后台线程上依次执行
 */
public class ThreadManagerPool {

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile ThreadManagerPool instance;

	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	private ThreadManagerPool() {
	}

	public static ThreadManagerPool getInstance() {
		if (instance == null) {
			synchronized (ThreadManagerPool.class) {
				if (instance == null) {
					instance = new ThreadManagerPool();
				}
			}
		}
		return instance;
	}

	/** 提交任务，排在已提交的任务之后执行 */
	public void submmitJob(Runnable job) {
		if (job != null) {
			executor.execute(job);
		}
	}

	/** 移除尚未开始执行的任务 */
	public void removeJob(Runnable job) {
		if (job != null) {
			// A job already running is not stopped; only the same Runnable, while still queued, is
			// dropped.
			executor.remove(job);
		}
	}
}
