package cn.belrotor.launcher2.cache;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A cache directory bounded to maxSize bytes: flush and close drop the least recently modified
 * files until the rest fit. ImageCache only opens, flushes, closes and deletes it.
 */
final class DiskLruCache {
    private final File directory;
    private final long maxSize;
    private boolean closed;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize <= 0 or valueCount <= 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize);
        cache.trimToSize();
        return cache;
    }

    synchronized boolean isClosed() {
        return closed;
    }

    synchronized void flush() throws IOException {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
        trimToSize();
    }

    synchronized void close() throws IOException {
        if (!closed) {
            trimToSize();
            closed = true;
        }
    }

    /**
     * Closes the cache and deletes every file it holds.
     */
    synchronized void delete() throws IOException {
        closed = true;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    throw new IOException("failed to delete " + file);
                }
            }
        }
    }

    private void trimToSize() throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + directory);
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        for (File file : files) {
            size += file.length();
            if (size > maxSize && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
        }
    }
}
