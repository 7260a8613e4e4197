package com.taobao.diandian.filecache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the diandian library's FileDir: one cache folder holding files by name. A write
 * replaces the whole file at once (a reader never sees half of it); past the capacity the oldest
 * files go.
 */
public class FileDir {

    private static final String TEMP_SUFFIX = ".tmp";

    private final File dir;
    private FileFilter managed;
    private Comparator<File> evictFirst;
    private int capacity = Integer.MAX_VALUE;

    FileDir(File dir) {
        this.dir = dir;
    }

    /**
     * Makes the folder ready.
     *
     * @param managed    the files the capacity counts and may remove; null: all of them
     * @param evictFirst the order in which files are removed past the capacity; null: the least
     *                   recently written first
     * @return whether the folder can be used
     */
    public synchronized boolean init(FileFilter managed, Comparator<File> evictFirst) {
        this.managed = managed;
        this.evictFirst = evictFirst;
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The most files the folder keeps. */
    public synchronized void setCapacity(int maxFiles) {
        this.capacity = maxFiles;
    }

    public String getDirPath() {
        return dir.getAbsolutePath();
    }

    /** Writes the buffer's remaining bytes as the file's whole content. */
    public synchronized boolean write(String fileName, ByteBuffer data) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + TEMP_SUFFIX);
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(bytes);
            out.getFD().sync();
        } catch (IOException e) {
            temp.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            return false;
        }
        trim(target);
        return true;
    }

    /** The file's content, or null when there is no such file. */
    public synchronized byte[] read(String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /** Removes files past the capacity, never the one just written. */
    private void trim(File justWritten) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && !file.getName().endsWith(TEMP_SUFFIX)
                        && (managed == null || managed.accept(file));
            }
        });
        if (files == null || files.length <= capacity) {
            return;
        }
        List<File> list = new ArrayList<File>(Arrays.asList(files));
        list.remove(justWritten);
        Collections.sort(list, evictFirst != null ? evictFirst : new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int excess = files.length - capacity;
        for (int i = 0; i < excess && i < list.size(); i++) {
            list.get(i).delete();
        }
    }
}
