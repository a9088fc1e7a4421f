/*
 * Stand-in for the file downloader library's task record: it notes which target files are being
 * downloaded, so that no two downloads write one file at once.
 */
package com.liulishuo.filedownloader.b;

public interface a {

    /** Notes the path as being downloaded; false if it already is. */
    boolean a(String path);

    /** Clears the note for the path. */
    void b(String path);
}
