/*
 * Loads a file chosen by kind, for a Callable run. Kind 0 decodes the file at path to float PCM
 * and returns null on any failure. Every other kind returns ChartLoader.loadFromFile's result and
 * lets its IOException reach the caller.
 */
package app.callbacks;

import com.ralvetix.landelor.game.ChartLoader;
import com.ralvetix.landelor.util.PcmDecoder;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Decodes an audio file or loads a chart file, for use off the UI thread.
 */
public final class FileLoadTask implements Callable {

    public final String path;
    public final int kind;

    public FileLoadTask(String path, int kind) {
        this.kind = kind;
        this.path = path;
    }

    @Override
    public Object call() throws IOException {
        switch (kind) {
            case 0:
                try {
                    return PcmDecoder.decodeFileToFloatPcm(path);
                } catch (Throwable t) {
                    return null;
                }
            default:
                return ChartLoader.loadFromFile(path);
        }
    }
}
