package link.zhidou.zdlibrary.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import link.zhidou.zdlibrary.log.LogUtils;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Whether a file can be created at this path: the parent folders are made (and kept), the
     * file is created and, if it did not exist before, removed again.
     */
    public static boolean isFileCreatable(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile() && file.canWrite();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            boolean created = file.createNewFile();
            if (created) {
                file.delete();
            }
            return created;
        } catch (IOException | SecurityException e) {
            LogUtils.d("FileUtils", "isFileCreatable " + file.getPath() + " : " + LogUtils.getCause(e));
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it; null or missing is fine.
     *
     * @return true when nothing is left at the path
     */
    public static boolean safeDelete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                safeDelete(child);
            }
        }
        return file.delete();
    }

    /**
     * Packs the given files and folders (null entries are skipped) into zipFile, each under its
     * own name.
     *
     * @return true on success
     */
    public static boolean zip(File zipFile, File... sources) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File source : sources) {
                if (source != null) {
                    addToZip(out, source, source.getName());
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils.d("FileUtils", "zip failed : " + LogUtils.getCause(e));
            return false;
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
