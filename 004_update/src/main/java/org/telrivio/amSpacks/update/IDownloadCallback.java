/*
 * Declares a single-method callback through which a download reports its progress.
 */
package org.telrivio.amSpacks.update;

public interface IDownloadCallback {
    public void updateProgress(long newProgress);
}
