package com.taobao.diandian.filecache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the diandian library's FileDir: one cache folder holding files by name. A write
 * replaces the file's content; past the capacity the oldest files go.
 */
public class FileDir {

    private final File dir;
    private int capacity = Integer.MAX_VALUE;

    FileDir(File dir) {
        this.dir = dir;
    }

    /**
     * Makes the folder. The module passes null for both arguments, which are not used.
     *
     * @return whether the folder can be used
     */
    public synchronized boolean init(FileFilter managed, Comparator<File> evictFirst) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The most files the folder keeps; past it a write removes the least recently written. */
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
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(bytes);
        } catch (IOException e) {
            return false;
        }
        trim();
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

    /** Removes the oldest files past the capacity. */
    private void trim() {
        File[] files = dir.listFiles();
        if (files == null || files.length <= capacity) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - capacity; i++) {
            files[i].delete();
        }
    }
}
