package com.example.internet_speed_testing;

/**
 * Stand-in for the speed-testing library's progress (the library is not served): the speeds
 * measured so far, in bits per second.
 */
public class ProgressionModel {
    private final double downloadSpeed;
    private final double uploadSpeed;

    public ProgressionModel(double downloadSpeed, double uploadSpeed) {
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
    }

    public double getDownloadSpeed() {
        return downloadSpeed;
    }

    public double getUploadSpeed() {
        return uploadSpeed;
    }
}
