/*
 * Stand-in for the file downloader library's task listener. The downloader (q) calls each method
 * on the main thread.
 */
package com.liulishuo.filedownloader;

public abstract class i {

    /** Started, before the connection (total -1: not known yet). */
    protected abstract void a(a_2 task, int soFarBytes, int totalBytes);

    /** Bytes written so far, and the length the server gave (-1 if none). */
    protected abstract void b(a_2 task, int soFarBytes, int totalBytes);

    /** Paused: this downloader never pauses a task, so it never calls this. */
    protected abstract void c(a_2 task, int soFarBytes, int totalBytes);

    /** The target file is being downloaded by another task already; this one does not start. */
    protected abstract void d(a_2 task);

    /** Completed: the whole body is in the target file. */
    protected abstract void c(a_2 task);

    /** Failed, and no retry is left. */
    protected abstract void a(a_2 task, Throwable e);

    /** Failed, and trying again (retryingTimes counts from 1). */
    protected abstract void a(a_2 task, Throwable e, int retryingTimes, int soFarBytes);
}
