/*
 * Streams a URL into a file on a new thread for each download. While bytes arrive it reports
 * progress as bytes done divided by the content length, then calls onComplete or onError; every
 * callback runs on that worker thread, not the main thread. The streams and the connection are
 * closed in finally blocks before onComplete runs, so the file is whole on disk when it is called.
 */
package com.pelnotra.tgsdklib.request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file off the main thread. The callback is called on that thread; a failed
 * download leaves no file behind.
 */
public class FileDownloader {
    private static final FileDownloader instance = new FileDownloader();

    public interface DownloadCallback {
        void onComplete();

        void onProgress(float progress);

        void onError();
    }

    public static FileDownloader getInstance() {
        return instance;
    }

    public void download(final String url, final String path, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + connection.getResponseCode());
                        }
                        // -1 when the server sends no length, and then progress is never reported.
                        long total = connection.getContentLengthLong();
                        file.getParentFile().mkdirs();
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            long done = 0;
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                                done += n;
                                if (total > 0) {
                                    // Example: with a total of 16384 and two full 8192-byte reads,
                                    // progress is 0.5 and then 1.0.
                                    callback.onProgress((float) done / total);
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    callback.onComplete();
                } catch (IOException e) {
                    // Removes the partial file so the path never holds a truncated download. Only
                    // IOException is caught here.
                    file.delete();
                    callback.onError();
                }
            }
        }).start();
    }
}
