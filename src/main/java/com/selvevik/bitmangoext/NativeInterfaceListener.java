package com.selvevik.bitmangoext;

/**
 * Implemented by Unity and handed in through bitmangoext.setListener; receives the alert and
 * permission results.
 */
public interface NativeInterfaceListener
{
    void alertButtonClicked(String button);
    void alertButtonCanceled();
    /**
     * 0 not declared in the manifest, 1 denied, 2 granted.
     */
    void OnPermissionGranted(int result);
}
