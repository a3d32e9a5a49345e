/*
 * Reads a sequence of files, given as an Enumeration of File objects, as one continuous
 * InputStream. openNextFile is the only place that closes a finished file and opens the next one.
 * Both read methods call it when the current file gives no more bytes, and a null currentStream
 * marks the end of all files. The constructor opens the first file at once, so an empty
 * enumeration gives a stream that is already at its end.
 */
package app.bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Objects;

public final class ConcatenatedFileStream extends InputStream {
    private InputStream currentStream;
    private final Enumeration files;

    public ConcatenatedFileStream(Enumeration files) throws IOException {
        this.files = files;
        openNextFile();
    }

    @Override
    public final void close() throws IOException {
        // Nulling currentStream after closing it makes any later read return -1 rather than touch
        // a closed stream.
        super.close();
        if (this.currentStream != null) {
            this.currentStream.close();
            this.currentStream = null;
        }
    }

    @Override
    public final int read() throws IOException {
        while (true) {
            if (this.currentStream == null) {
                return -1;
            }
            int b = this.currentStream.read();
            if (b != -1) {
                return b;
            }
            openNextFile();
        }
    }

    @Override
    public final int read(byte[] buf, int off, int len) throws IOException {
        // At the end of all files, -1 is returned before the arguments are checked.
        if (this.currentStream == null) {
            return -1;
        }
        Objects.requireNonNull(buf);
        if (off < 0 || len < 0 || len > buf.length - off) {
            throw new IndexOutOfBoundsException();
        }
        if (len != 0) {
            do {
                int count = this.currentStream.read(buf, off, len);
                // A count of 0 or -1 both move on to the next file, so one call never mixes bytes
                // from two files.
                if (count > 0) {
                    return count;
                }
                openNextFile();
            } while (this.currentStream != null);
            return -1;
        }
        return 0;
    }

    // Closes the current file and opens the next one, or leaves none when all files are used up.
    final void openNextFile() throws IOException {
        if (this.currentStream != null) {
            this.currentStream.close();
        }
        // Each element must be a File, and FileInputStream fails straight away if the file cannot
        // be opened.
        this.currentStream = this.files.hasMoreElements() ? new FileInputStream((File) this.files.nextElement()) : null;
    }
}
