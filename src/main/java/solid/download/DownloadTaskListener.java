package solid.download;

import java.io.File;

/**
 * Callbacks for a download: start, progress, the finished file, and failure by code.
 */
public interface DownloadTaskListener {
    void preDownload();

    void updateProcess(DownloadTask task);

    void finishDownload(DownloadTask task, File file);

    void errorDownload(int errorCode);
}
