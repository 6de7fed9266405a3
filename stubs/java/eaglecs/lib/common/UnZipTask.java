// Stand-in for the maker's library class eaglecs.lib.common.UnZipTask (not served by any registry): unpacks a zip file into a folder.
package eaglecs.lib.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipTask {

    private final String zipPath;
    private final String destDir;

    public UnZipTask(Context context, String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
    }

    // Writes every entry under destDir; entry names are trusted (callers check them first).
    public void doUnzip() throws IOException {
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                UtilStorage.copy(zip.getInputStream(entry), out);
            }
        } finally {
            zip.close();
        }
    }
}
