/*
 * Relays the platform's memory-pressure callbacks to one MemoryListener set through SetListener,
 * and always passes them on to the superclass afterwards. A trim-memory event first measures the
 * process's total PSS through the ActivityManager of Unity's current activity, and is forwarded
 * with that figure as a string only when the figure is positive. Low-memory events are forwarded
 * directly.
 */
package com.selvevik.bitmangoext;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

public class NativeInterfaceApplication extends Application
{
    /**
     * Null until SetListener runs; while it is null, both memory callbacks only reach the
     * superclass.
     */
    MemoryListener listener;

    @Override
    public void onCreate()
    {
        Log.e("NativeInterface", "NativeInterfaceApplication onCreate Called");
        try
        {
            // AsyncTask 사용시에 메인쓰레드에서 한번 실행을 시켜주어야 클래스가 정의됩니다.
            Class.forName("android.os.AsyncTask");
        }
        catch (ClassNotFoundException e)
        {
            Log.e("NativeInterface", "android.os.AsyncTask not exist.");
        }
        catch (Throwable e)
        {
        }

        new AsyncTask<Void, Void, Set<String>>()
        {
            @Override
            protected Set<String> doInBackground(Void... voids)
            {
                return new HashSet<String>();
            }

            @Override
            protected void onPostExecute(Set<String> installedPackages)
            {
            }
        };

        super.onCreate();
    }

    @Override
    public void onTrimMemory (int level)
    {
        if (listener != null)
        {
            long pss = GetPSS();
            if (pss > 0) {
                listener.onTrimMemory(level, Long.toString(pss));
            }
        }

        super.onTrimMemory (level);
    }

    @Override
    public void onLowMemory ()
    {
        if (listener != null)
        {
            listener.onLowMemory();
        }

        super.onLowMemory ();
    }

    public void SetListener(MemoryListener _listener)
    {
        listener = _listener;
    }

    long GetPSS()
    {
        long pss = -1;

        // Without a Unity activity there is no ActivityManager to ask, and the -1 keeps
        // onTrimMemory from notifying.
        if (UnityPlayer.currentActivity == null)
            return pss;

        ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
            return pss;

        Debug.MemoryInfo[] pmi = am
                .getProcessMemoryInfo(new int[]{android.os.Process
                        .myPid()});
        if (pmi.length > 0) {
            // getTotalPss reports kilobytes, so dividing by 1024 gives whole megabytes: for
            // example, 153600 kB becomes 150.
            pss = pmi[0].getTotalPss() / 1024;
        }

        return pss;
    }
}
