package com.dalrivia.sdk.permission;

/**
 * Callbacks from PermissionFragment after a permission request.
 */
public interface PermissionListener {

    /**
     * Permission application successful.
     */
    void onSucceed();

    /**
     * Permission application failed.
     */
    void onFiled();

    /**
     * Denied without asking.
     */
    void onNoRequest();
}
