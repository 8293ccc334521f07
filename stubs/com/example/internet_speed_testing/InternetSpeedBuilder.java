package com.example.internet_speed_testing;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the speed-testing library (the library is not served): downloads the file at the
 * URL and uploads data to it, as many times as asked, and reports the speeds measured from the
 * bytes moved and the time taken (bits per second) while they run. An unreachable server reports
 * nothing.
 */
public class InternetSpeedBuilder {
    private static final String TAG = "InternetSpeedBuilder";
    private static final int BUFFER = 64 * 1024;
    private static final long REPORT_NANOS = 100_000_000L;
    static final int UPLOAD_BYTES = 8 * 1024 * 1024;

    public interface OnEventInternetSpeedListener {
        void onDownloadProgress(int count, ProgressionModel progressModel);

        void onUploadProgress(int count, ProgressionModel progressModel);

        void onTotalProgress(int count, ProgressionModel progressModel);
    }

    private OnEventInternetSpeedListener listener;

    public InternetSpeedBuilder(Activity activity) {
    }

    public void setOnEventInternetSpeedListener(OnEventInternetSpeedListener eventListener) {
        listener = eventListener;
    }

    private static double bitsPerSecond(long bytes, long nanos) {
        return nanos == 0 ? 0 : bytes * 8 * 1e9 / nanos;
    }

    public void start(String url, int times) {
        for (int count = 0; count < times; count++) {
            try {
                double down = download(url, count);
                double up = upload(url, count, down);
                listener.onTotalProgress(count, new ProgressionModel(down, up));
            } catch (IOException e) {
                Log.e(TAG, "speed test failed: " + e);
                return;
            }
        }
    }

    private double download(String url, int count) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        long start = System.nanoTime();
        long reported = start;
        long bytes = 0;
        double speed = 0;
        byte[] buffer = new byte[BUFFER];
        try (InputStream in = connection.getInputStream()) {
            for (int read; (read = in.read(buffer)) != -1 && !Thread.currentThread().isInterrupted(); ) {
                bytes += read;
                long now = System.nanoTime();
                speed = bitsPerSecond(bytes, now - start);
                if (now - reported >= REPORT_NANOS) {
                    reported = now;
                    listener.onDownloadProgress(count, new ProgressionModel(speed, 0));
                }
            }
        } finally {
            connection.disconnect();
        }
        listener.onDownloadProgress(count, new ProgressionModel(speed, 0));
        return speed;
    }

    private double upload(String url, int count, double downloadSpeed) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setFixedLengthStreamingMode(UPLOAD_BYTES);
        long start = System.nanoTime();
        long reported = start;
        double speed = 0;
        byte[] buffer = new byte[BUFFER];
        try (OutputStream out = connection.getOutputStream()) {
            for (long sent = 0; sent < UPLOAD_BYTES; sent += BUFFER) {
                out.write(buffer);
                long now = System.nanoTime();
                speed = bitsPerSecond(sent + BUFFER, now - start);
                if (now - reported >= REPORT_NANOS) {
                    reported = now;
                    listener.onUploadProgress(count, new ProgressionModel(downloadSpeed, speed));
                }
            }
        }
        connection.getResponseCode();
        connection.disconnect();
        speed = bitsPerSecond(UPLOAD_BYTES, System.nanoTime() - start);
        listener.onUploadProgress(count, new ProgressionModel(downloadSpeed, speed));
        return speed;
    }
}
