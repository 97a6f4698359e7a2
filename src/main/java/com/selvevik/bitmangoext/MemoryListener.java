package com.selvevik.bitmangoext;

/**
 * Implemented by Unity and handed in through NativeInterfaceApplication.SetListener; receives the
 * system memory callbacks.
 */
public interface MemoryListener
{
    /**
     * pss is this process's total PSS in megabytes, as text.
     */
    void onTrimMemory(int level, String pss);
    void onLowMemory();
}
