/*
 * Checks that the Application subclass Android creates passes trim and low-memory callbacks to the
 * MemoryListener that Unity registers. Robolectric reports no process memory, so a custom
 * ActivityManager shadow supplies a fixed PSS reading. setUp needs a current Unity activity,
 * because a trim without one is dropped, as the second test shows.
 */
package com.selvevik.bitmangoext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 13: Android's memory callbacks reach Unity's MemoryListener through the application that
 * Android created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeInterfaceApplicationTest.MemoryReadingShadow.class)
public class NativeInterfaceApplicationTest
{
    /** Gives the host a memory reading of 204900 kB, which Robolectric has none of. */
    @Implements(ActivityManager.class)
    public static class MemoryReadingShadow extends ShadowActivityManager
    {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
        {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Total PSS here is just this field: 204900 kB, which is about 200.1 MB. The listener
            // is expected to get the text "200".
            info.otherPss = 204900;
            return new Debug.MemoryInfo[] {info};
        }
    }

    private final List<String> heard = new ArrayList<>();
    private NativeInterfaceApplication application;

    @Before
    public void setUp()
    {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast only works when the test manifest names NativeInterfaceApplication as the
        // application class.
        application = (NativeInterfaceApplication) RuntimeEnvironment.getApplication();
        application.SetListener(new MemoryListener()
        {
            public void onTrimMemory(int level, String pss) { heard.add("trim " + level + " " + pss); }
            public void onLowMemory() { heard.add("low"); }
        });
    }

    @Test
    public void memoryCallbacksReachTheListener()
    {
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        application.onLowMemory();
        // TRIM_MEMORY_RUNNING_LOW is level 10, so the trim is reported as "trim 10 200".
        assertEquals(List.of("trim 10 200", "low"), heard);
    }

    @Test
    public void trimWithoutUnityActivityIsDropped()
    {
        UnityPlayer.currentActivity = null;
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(heard.isEmpty());
    }
}
