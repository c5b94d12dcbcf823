/*
 * Name filter for directory listings, with kind picking the rule: 0 keeps names ending in .mp4, 1
 * defers to CrashHandler.acceptLatestCrashFile, and any other value defers to
 * acceptClearableCrashFile, each given the directory and name.
 */
package app.callbacks;

import com.ralvetix.landelor.util.CrashHandler;

import java.io.File;
import java.io.FilenameFilter;

public final class MediaFileFilter implements FilenameFilter {
    public final int kind;

    public MediaFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file, String name) {
        switch (this.kind) {
            case 0: return name.endsWith(".mp4");
            case 1: return CrashHandler.acceptLatestCrashFile(file, name);
            default: return CrashHandler.acceptClearableCrashFile(file, name);
        }
    }
}
