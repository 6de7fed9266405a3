// Stand-in for the maker's library class eaglecs.lib.common.UtilStorage (not served by any registry): app storage roots (external files dir, then internal files dir) chosen by free space.
package eaglecs.lib.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UtilStorage {

    private static List<File> getRoots(Context context) {
        List<File> roots = new ArrayList<File>();
        for (File root : new File[] {context.getExternalFilesDir(null), context.getFilesDir()}) {
            if (root != null && (root.isDirectory() || root.mkdirs())) {
                roots.add(root);
            }
        }
        return roots;
    }

    /**
     * Returns root/folder, made if needed, under the first root with at least minFreeBytes usable,
     * or null when none has. The last argument is accepted as callers pass it and is not used.
     */
    public static File getStorageDirByMinFreeSpace(Context context, String folder, long minFreeBytes, boolean unused) {
        for (File root : getRoots(context)) {
            if (root.getUsableSpace() >= minFreeBytes) {
                File dir = new File(root, folder);
                if (dir.isDirectory() || dir.mkdirs()) {
                    return dir;
                }
            }
        }
        return null;
    }

    // The existing file root/folder/name in any root, or null.
    public static File getCacheFile(Context context, String folder, String name) {
        for (File root : getRoots(context)) {
            File file = new File(new File(root, folder), name);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    // root/rootFolder/subPath/name with its folders made (the file itself is not created), or null. The last argument is not used.
    public static File createCacheFile(Context context, long minFreeBytes, String rootFolder, String subPath, String name, boolean unused) {
        File dir = getStorageDirByMinFreeSpace(context, rootFolder + File.separator + subPath, minFreeBytes, true);
        return dir == null ? null : new File(dir, name);
    }

    // Copies the asset file or folder at path to destDir/path, folders recursively.
    public static void copyFileOrDir(AssetManager assets, Context context, String path, String destDir) {
        try {
            String[] children = assets.list(path);
            if (children == null || children.length == 0) {
                copy(assets.open(path), new File(destDir, path));
            } else {
                for (String child : children) {
                    copyFileOrDir(assets, context, path + "/" + child, destDir);
                }
            }
        } catch (IOException e) {
            // leaves the file missing; callers check for it
        }
    }

    // Writes the stream to dest, its folders made, and closes the stream.
    static void copy(InputStream in, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
