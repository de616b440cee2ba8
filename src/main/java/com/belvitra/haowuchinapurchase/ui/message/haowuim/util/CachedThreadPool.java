/*
 * Runs tasks on one shared cached pool that creates threads as needed; execute simply hands each
 * task to it.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天界面的后台线程池（按需建线程，空闲线程自动回收）
 */
public class CachedThreadPool {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		POOL.execute(task);
	}
}
