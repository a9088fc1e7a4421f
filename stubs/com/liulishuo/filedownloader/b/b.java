/*
 * Stand-in for the file downloader library's task record kept in memory only (nothing is kept
 * across runs).
 */
package com.liulishuo.filedownloader.b;

import java.util.HashSet;
import java.util.Set;

public class b implements a {

    private final Set<String> paths = new HashSet<>();

    @Override
    public synchronized boolean a(String path) {
        return paths.add(path);
    }

    @Override
    public synchronized void b(String path) {
        paths.remove(path);
    }
}
