package org.cocos2dx.javascript.box;

import android.os.Process;

/**
 * Named threads that run their work at background priority.
 */
public class ThreadPriorityFactory {

    public static Thread newThread(String name, final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside the new thread, because setThreadPriority changes the calling thread.
                // The thread is returned unstarted.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, name);
    }
}
