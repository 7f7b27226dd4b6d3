package solid.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import solid.util.DigestUtils;
import solid.util.IOUtils;

/**
 * Downloads one URL into dir/fileName with the given client. The bytes go to "fileName.download"
 * first and are renamed when complete, so the target file only ever holds a whole download. The
 * listener hears preDownload, updateProcess (each time the percentage changes), then either
 * finishDownload or errorDownload, all on the main thread. A task stopped by onCancelled or
 * cancel reports nothing.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * The connection failed or broke off.
     */
    public static final int ERROR_NETWORK = 1;
    /**
     * The server answered with a non-2xx status.
     */
    public static final int ERROR_HTTP = 2;
    /**
     * The file could not be written.
     */
    public static final int ERROR_FILE = 3;

    private static final String TEMP_SUFFIX = ".download";

    private final String url;
    private final File file;
    private final File tempFile;
    private final DownloadTaskListener listener;
    private final OkHttpClient httpClient;

    /**
     * Set on the worker thread and read by onCancelled from any thread, hence volatile.
     */
    private volatile Call call;
    private volatile boolean interrupted = false;
    private volatile long downloadSize = 0;
    /**
     * -1 means unknown. That is also what contentLength gives when the server sends no length.
     */
    private volatile long totalSize = -1;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask makes writes in the first
     * visible to the second, so it needs no volatile.
     */
    private int errorCode = 0;

    /**
     * A null or empty fileName takes the last segment of the URL's path.
     *
     * @throws MalformedURLException when url is not a valid URL
     * @throws FileNotFoundException when dir is null or cannot be created
     */
    public DownloadTask(Context context, String url, String dir, String fileName,
                        DownloadTaskListener listener, OkHttpClient httpClient)
            throws MalformedURLException, FileNotFoundException {
        // Parsed first, so a bad URL fails before any folder is made.
        URL downloadUrl = new URL(url);
        if (dir == null) {
            throw new FileNotFoundException("no download folder");
        }
        File folder = new File(dir);
        // isDirectory is checked first, so an existing folder is not an error when mkdirs returns
        // false for it.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new FileNotFoundException("cannot create " + dir);
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = nameOf(downloadUrl);
        }
        this.url = url;
        this.file = new File(folder, fileName);
        // The temp file sits beside the target, so the rename stays within one folder.
        this.tempFile = new File(folder, fileName + TEMP_SUFFIX);
        this.listener = listener;
        this.httpClient = httpClient;
    }

    private static String nameOf(URL url) {
        String path = url.getPath();
        // /a/b.png gives b.png. A path that is empty or ends in '/' gives an empty name, and the
        // name then becomes the MD5 of the whole URL.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? DigestUtils.getStringMd5(url.toString()) : name;
    }

    /**
     * 0..100; stays 0 while the size is unknown.
     */
    public int getDownloadPercent() {
        long total = totalSize;
        // 512 of 2048 bytes gives 51200 / 2048 = 25. The product is a long, so large files do not
        // overflow.
        return total > 0 ? (int) (downloadSize * 100 / total) : 0;
    }

    /**
     * The size the server announced, or the bytes received once a download of unknown size has
     * finished; -1 before that.
     */
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    protected void onPreExecute() {
        listener.preDownload();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Response response = null;
        OutputStream out = null;
        try {
            // The call is published before interrupted is checked. onCancelled sets the flag
            // before it reads call, so a cancel racing with this line is either seen here or
            // cancels the call.
            call = httpClient.newCall(new Request.Builder().url(url).build());
            if (interrupted) {
                return false;
            }
            // A cancel during execute makes it throw an IOException. onPostExecute then stays
            // silent because interrupted is set.
            response = call.execute();
            if (!response.isSuccessful()) {
                errorCode = ERROR_HTTP;
                return false;
            }
            ResponseBody body = response.body();
            totalSize = body.contentLength();
            try {
                out = new FileOutputStream(tempFile);
            } catch (FileNotFoundException e) {
                errorCode = ERROR_FILE;
                return false;
            }
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8 * 1024];
            // Starts at -1 so the first chunk always publishes, even at 0%.
            int lastPercent = -1;
            int count;
            // The flags are checked before each read, so a cancel stops the loop after the current
            // read returns.
            while (!interrupted && !isCancelled() && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                downloadSize += count;
                int percent = getDownloadPercent();
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(percent);
                }
            }
            // Closed before the rename so all bytes are written and the handle is released.
            // Nulling it keeps finally from closing it again.
            out.close();
            out = null;
            if (interrupted || isCancelled()) {
                tempFile.delete();
                return false;
            }
            // An unknown size becomes the count of bytes received, so getTotalSize is known after
            // a success.
            if (totalSize < 0) {
                totalSize = downloadSize;
            }
            if (file.exists()) {
                // Removed first because what renameTo does with an existing target depends on the
                // platform.
                file.delete();
            }
            if (!tempFile.renameTo(file)) {
                errorCode = ERROR_FILE;
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = ERROR_NETWORK;
            tempFile.delete();
            return false;
        } finally {
            // out is still open here only after an early return. Closing the response also
            // releases its connection.
            IOUtils.close(out);
            IOUtils.close(response);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Progress that was queued before a cancel is dropped here.
        if (!interrupted) {
            listener.updateProcess(this);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A cancelled task ends silently, even if the bytes had all arrived.
        if (interrupted) {
            return;
        }
        if (success) {
            listener.finishDownload(this, file);
        } else {
            listener.errorDownload(errorCode);
        }
    }

    /**
     * Stops the download (may be called from any thread, also by AsyncTask after cancel). The
     * partial file is removed and the listener hears nothing more.
     */
    @Override
    public void onCancelled() {
        // The flag is set before the call is read; doInBackground relies on this order.
        interrupted = true;
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
