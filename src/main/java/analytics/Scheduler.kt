package analytics

import java.util.concurrent.Executors

/** Runs the service's tasks, in order, on its one worker thread. */
class Scheduler {
    /**
     * Volatile, because the executor's thread sets it and callers on other threads read it.
     */
    @Volatile
    private var worker: Thread? = null
    /**
     * If a task throws, the executor replaces its thread, and this factory records the new one as
     * the worker.
     */
    private val executor = Executors.newSingleThreadExecutor { task ->
        Thread(task, "analytics-worker").also {
            // Daemon, so queued tasks never keep the JVM from exiting.
            it.isDaemon = true
            worker = it
        }
    }

    fun post(task: Runnable) = executor.execute(task)

    fun checkOnWorkerThread() {
        if (Thread.currentThread() !== worker) throw IllegalStateException("Call expected from worker thread")
    }
}
