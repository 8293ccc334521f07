package com.huawei.hmf.tasks;

/**
 * Stand-in for HMS's task failure listener (HMS is not served).
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
