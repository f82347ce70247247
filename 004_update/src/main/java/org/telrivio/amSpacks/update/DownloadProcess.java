/*
 * Streams the address's URL into a new temporary .jar, reporting the bytes copied so far after
 * each block; getResult returns the file only after a complete copy.
 */
package org.telrivio.amSpacks.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.telrivio.amSpacks.exception.AMSpacksException;
import org.telrivio.amSpacks.model.Address;

/**
 * Copies an update pack from its address to a temporary file.
 */
public class DownloadProcess {

    private final Address address;
    private File result;

    public DownloadProcess(Address address) {
        this.address = address;
    }

    public void run(IDownloadCallback callback) throws AMSpacksException {
        // Cleared first so a failed run never reports a file from an earlier run.
        result = null;
        File file = null;
        try (InputStream in = address.url.openStream()) {
            file = File.createTempFile("update", ".jar");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) >= 0;) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The count is cumulative: for 50000 bytes the last call gets 50000, whatever
                    // block sizes the stream gives.
                    callback.updateProgress(done);
                }
            }
            result = file;
        } catch (IOException ex) {
            // The partial file is deleted; it is still null when opening the URL failed before the
            // file was created.
            if (file != null) {
                file.delete();
            }
            throw new AMSpacksException("Cannot download " + address.url + ": " + ex, ex);
        }
    }

    /**
     * @return the downloaded file, or null where the download failed
     */
    public File getResult() {
        return result;
    }
}
