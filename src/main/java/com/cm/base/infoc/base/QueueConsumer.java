/*
 * Runs one lazily started worker thread that drains a FIFO queue into a handler. enqueue adds
 * under the queue lock, starts the worker when none is running and notifies it. The worker polls
 * under the same lock but calls the handler outside it. After an idle wait of waitTimeout ms it
 * clears worker and exits, so the next enqueue starts a new thread.
 */
package com.cm.base.infoc.base;

import com.cm.base.infoc.util.Logger;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 该类是一个队列消费者，
 * 通过一个工作线程不断的获取队列中的每一项并交给handler处理，队列空闲超时后工作线程结束。
 * 该类未提供队列的持久化，当进程被系统杀掉时，队列中的未处理项丢失
 */
public final class QueueConsumer<E> {
    final Queue<E> queue;
    /**
     * 指定的分发类
     */
    final ItemHandler<E> handler;
    /**
     * 是否首次执行标志位
     * 为true时暂停3秒后再执行队列轮询
     */
    boolean firstRun = true;
    /**
     * 消费队列的工作线程，该线程不断的获取队列项，
     * 然后通过handler分发、处理队列元素，队列空闲超时后结束并置为null。
     */
    Thread worker = null;
    /**
     * 当已经没有队列项时，该线程等待的时间，默认17s
     */
    int waitTimeout = 17 * 1000;

    /**
     * 使用配置中的处理器创建队列消费者
     */
    QueueConsumer(QueueConfig<E> config) {
        queue = new LinkedList<>();
        handler = config.handler;
    }

    /**
     * 将指定元素添加到队尾，不支持null
     *
     * @param aItem 要添加的元素，为null时忽略
     */
    public final void enqueue(E aItem) {
        if (aItem == null) {
            return;
        }
        synchronized (queue) {
            queue.offer(aItem);// 添加元素到队列队尾
            /**
             * 开启消息轮询
             */
            if (worker == null) {
                worker = new Thread() {// 创建消息轮询的工作线程，持续获取消息
                    @Override
                    public void run() {
                        Logger.log("创建消费队列线程");
                        /**
                         * 首次启动工作线程时，延迟3秒再开始处理
                         */
                        if (firstRun) {
                            // firstRun is a field, not a local, so only the first worker this
                            // consumer ever starts sleeps 3 s; restarts after an idle timeout
                            // begin at once.
                            firstRun = false;
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        while (true) {// 持续获取队列消息并处理
                            E item;
                            synchronized (queue) {
                                if (queue.isEmpty()) {
                                    try {
                                        // The emptiness check, the wait and the clearing of worker
                                        // all happen under the lock enqueue uses, so an item added
                                        // meanwhile is either seen here or finds worker null and
                                        // starts a fresh thread.
                                        queue.wait(waitTimeout);// 阻塞指定的时间
                                        if (queue.isEmpty()) {// 等待后队列仍为空，结束工作线程
                                            worker = null;
                                            break;
                                        }
                                    } catch (InterruptedException e) {// 关闭工作线程
                                        worker = null;
                                        break;
                                    }
                                }
                                item = queue.poll();// 获取并删除队列头部项
                            }
                            // With no handler configured, polled items are dropped.
                            if (handler != null) {
                                handler.handle(item);// 处理项
                            }
                        }
                    }
                };
                worker.start();
            }
            // Wakes the worker if it is blocked in wait; if it is not yet waiting the notify has
            // no effect, which is harmless because the worker checks isEmpty before waiting.
            queue.notify();
        }
    }

    /**
     * The callback called from the queue whenever an item was dequeued.
     */
    public interface ItemHandler<E> {
        /**
         * Handles an item taken from the queue; called on the worker thread.
         */
        void handle(E aItem);
    }

    static final class QueueConfig<E> {
        ItemHandler<E> handler = null;
    }
}
