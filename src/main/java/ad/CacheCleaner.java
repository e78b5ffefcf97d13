package ad;

import java.io.File;

/**
 * The SDK's download folder, where download ads save their files.
 */
public class CacheCleaner {

    public static File getDownloadDir() {
        return new File(AppContext.get().getCacheDir(), "f_b_download");
    }

    /**
     * Deletes the files left by earlier downloads.
     */
    public static void clean() {
        File[] files = getDownloadDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
