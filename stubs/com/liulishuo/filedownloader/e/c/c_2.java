/*
 * Stand-in for the file downloader library's maker of the task record (see b.a).
 */
package com.liulishuo.filedownloader.e.c;

public interface c_2 {

    com.liulishuo.filedownloader.b.a a();
}
