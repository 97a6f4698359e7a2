/*
 * Static bridge that Unity script code calls into Android. It shows dialogs, launches
 * NativeProxyActivity for sharing, camera and album picks, reads device settings, volume and
 * manifest metadata, checks and requests permissions, and manages an on-screen +1 button. Every
 * method uses UnityPlayer.currentActivity as its context, and view work is posted to that
 * activity's UI thread. Results that arrive later, such as alert buttons and permission outcomes,
 * go back through the static niListener, so setListener must run before showAlert or
 * grantPermission. Permission states share one integer code across HasPermission, grantPermission
 * and the fragment: 0 undeclared, 1 denied, 2 granted, -1 package lookup failed.
 */
package com.selvevik.bitmangoext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.plus.PlusOneButton;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class bitmangoext { // 해당 클래스는 유니티와 유니티 쉘 사이에 쓰이는 클래스 입니다.
	
    /**
     * Private constructor: everything is reached through static members.
     */
    private bitmangoext() { }
    
    // =========================================================================================
    // Listener Part
    // =========================================================================================
    
    public static com.selvevik.bitmangoext.NativeInterfaceListener niListener; 
    
    /**
     * Stores the single receiver for asynchronous results, and a later call replaces it. The
     * dialog and permission callbacks below call it directly, so it must be set before they fire.
     */
    public static void setListener(com.selvevik.bitmangoext.NativeInterfaceListener listener)
    {
        niListener = listener;
        Log.v("NativeInterface","bitmangoext : set Listener");
    }
    
    // =========================================================================================
    // Common API Part
    // =========================================================================================
    
	private static boolean isAsyncTaskExist = true;
	
	/**
	 * Blocks the calling thread until the UI thread has run initRunnable, then returns whether
	 * AsyncTask could be loaded. The flag is reset to true first, so only a failed load during
	 * this call reports false.
	 */
	public static boolean init()
	{
        // 이 함수를 호출하는 쓰레드에서는 안드로이드 UI 작업을 할 수 없기 때문에
        // UI 쓰레드에서 실행합니다.
		isAsyncTaskExist = true;
		
		Runnable initRunnable = new Runnable() {
			public void run() {
                // AsyncTask 사용시에 메인쓰레드에서 한번 실행을 시켜주어야 클래스가 정의됩니다.
				try 
				{
                    Class.forName("android.os.AsyncTask");
				}
				catch (ClassNotFoundException e)
				{
					Log.e("NativeInterface", "android.os.AsyncTask not exist");
					isAsyncTaskExist = false;
				}
				catch (Throwable e)
				{
				    
				}
				
				// Locks the runnable itself, the same object init waits on, so this notify wakes
				// that waiting thread.
				synchronized(this) {
					notify();
				}
			}
		};
		
		try {
			// The lock is taken before posting, so the UI thread cannot notify before wait starts;
			// wait then releases the lock, which lets the UI thread enter its synchronized block.
			synchronized(initRunnable) 
			{
				UnityPlayer.currentActivity.runOnUiThread(initRunnable);
				initRunnable.wait(); // wait ensures that initialization has finished executing before continuing
			}
		} 
		catch (InterruptedException e) 
		{
			// On interrupt the method still returns the flag, which may not yet reflect the
			// UI-thread check.
			Log.e("NativeInterface", "Thread interrupted while waiting");
		}
		
		Log.v("NativeInterface","init end");
		return isAsyncTaskExist;
	}
	
    // =========================================================================================
    // Alert Part
    // =========================================================================================
    
	private static final int PLUSONE_REQUEST_CODE = 0;
	
    /**
     * Single-button form: the empty negative label makes the check below skip the negative button.
     */
    public static void showAlert(final String title, final String message, final String positiveButton)
    {
        showAlert(title, message, positiveButton, "");
    }
	
    /**
     * Builds and shows the dialog on the UI thread and returns at once; the choice is reported
     * later through niListener.
     */
    public static void showAlert(final String title, final String message, final String positiveButton, final String negativeButton)
    {
		Log.d("SelvevikExt", "called showAlert");
	
        // Without a current activity there is no context for the dialog, so nothing is shown and
        // no callback fires.
        if (UnityPlayer.currentActivity == null)
        {
            Log.e("SelvevikExt", "showAlert : Activity is null..");
            return;
        }

        
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Reports the label text rather than an index, so the receiver tells
                        // buttons apart by their labels.
                        niListener.alertButtonClicked(positiveButton);
                        dialog.dismiss();
                    }
                })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    // Fires when the dialog is cancelled, for example by the back key, and also
                    // after the negative button, because dialog.cancel() invokes this listener.
                    public void onCancel(DialogInterface dialog)
                    {
                        Log.v("jdoe","alert canceled");
                        niListener.alertButtonCanceled();
                    }
                });

                // A null or empty label means no negative button is added.
                if (negativeButton != null && !negativeButton.equals(""))
                {
                    builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            niListener.alertButtonClicked(negativeButton);
                            // cancel rather than dismiss, so a negative click yields
                            // alertButtonClicked followed by alertButtonCanceled.
                            dialog.cancel();
                        }
                    });
                }

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
    
    // =========================================================================================
	// Social API Part
	// =========================================================================================
    
    public static void showShare(String title, String text)
    {
        // Hands the share to NativeProxyActivity with the same extra keys that takePhoto and
        // selectAlbum fill; the type extra marks it as a share, and the image extras are left zero
        // or empty.
        Intent proxy = new Intent(UnityPlayer.currentActivity, NativeProxyActivity.class);
        proxy.setType("text/plain");

        proxy.putExtra("width", 0);
        proxy.putExtra("height", 0);
        proxy.putExtra("fileName", "");
        proxy.putExtra("title", title);
        proxy.putExtra("text", text);
        proxy.putExtra("type", "share");
        
        UnityPlayer.currentActivity.startActivity(proxy);
    }

	/**
	 * Wrapper for the +1 button; non-null from the first makePlusOneButton until
	 * removePlusOneButton, and it decides whether a call creates a button or reuses one.
	 */
	private static FrameLayout plusOneButtonLayout = null;

	static PlusOneButton plusOneButton = null;

    public static boolean isRotationLock()
    {
        // Starts at 0, so a failed read counts as locked; only a stored 1 (auto-rotate on) makes
        // the method return false.
        int setting = 0;

        try
        {
            setting = Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION);
        }
        catch (Exception e)
        {
            Log.i("RotationLockUtil", "Couldn't retrieve auto rotation setting: " + e.getMessage());
        }

        return setting != 1;
    }
    
    private static final int OPEN_GALLERY = 0; 
    private static final int OPEN_CAMERA_APP = 1; 
    private static final int SAVE_IMAGE = 2; 
    
    /**
     * Asks NativeProxyActivity for a camera capture; width, height and fileName are passed through
     * unchanged.
     */
    public static void takePhoto(int imgWidth, int imgHeight, String name)
    {
        Intent proxy = new Intent(UnityPlayer.currentActivity, NativeProxyActivity.class);

        proxy.putExtra("width", imgWidth);
        proxy.putExtra("height", imgHeight);
        proxy.putExtra("fileName", name);        
        proxy.putExtra("type", "camera");    
        UnityPlayer.currentActivity.startActivity(proxy);
    }

    /**
     * Same extras as takePhoto, with type album instead of camera.
     */
    public static void selectAlbum(int imgWidth, int imgHeight, String name)
    {
        Intent proxy = new Intent(UnityPlayer.currentActivity, NativeProxyActivity.class);

        proxy.putExtra("width", imgWidth);
        proxy.putExtra("height", imgHeight);
        proxy.putExtra("fileName", name);        
        proxy.putExtra("type", "album");    
        UnityPlayer.currentActivity.startActivity(proxy);
    }
    
    public static String GetUserLevel()
    {
        // Default returned when the lookup throws; if metadata exists but has no userLevel key,
        // getString yields null instead.
        String userLevel = "0";

        try
        {
            ApplicationInfo ai = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which lands in the
            // NullPointerException handler and keeps the default.
            userLevel = ai.metaData.getString("userLevel");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("bitmangoext","Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        catch (NullPointerException e)
        {
            Log.e("bitmangoext","Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return userLevel;
    }
    
    public static int GetBannerHeightInPixel(AdSize adSize)
    {
        // Converts the ad size's height to pixels using the current activity's display density.
        return adSize.getHeightInPixels(UnityPlayer.currentActivity);
    }
    
    /**
     * The value is the raw index of STREAM_MUSIC on the device's own scale, not a percentage.
     */
    public static int GetMediaVolume() {
        AudioManager audioManager = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    public static void SetMediaVolume(int volume) {     
        AudioManager audioManager = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0: the level changes without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

	/**
	 * Creates the button only once, inside a FrameLayout added over the activity's content at
	 * margins x, y. Later calls only re-initialize it with the new url and keep the size,
	 * annotation and position set at first.
	 */
	public static void makePlusOneButton(final String url, final int annotation, final int size, final int x, final int y)
	{
	  UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		public void run() {
				if (plusOneButtonLayout == null) {
					plusOneButton = new PlusOneButton(UnityPlayer.currentActivity);
					plusOneButtonLayout = new FrameLayout(UnityPlayer.currentActivity);
					plusOneButtonLayout.addView(plusOneButton);
					plusOneButton.setSize(size);
					plusOneButton.setAnnotation(annotation);
					// PLUSONE_REQUEST_CODE is the request code for the activity the button starts
					// when tapped.
					plusOneButton.initialize(url, PLUSONE_REQUEST_CODE);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = x;
					params.topMargin = y;
					UnityPlayer.currentActivity.addContentView(plusOneButtonLayout, params);
				}
				else
				{
					plusOneButton.initialize(url, PLUSONE_REQUEST_CODE);
                    Log.e("bitmangoext","Failed to make plusonebutton cause already exist.");
				}
			}
		});
    }

	public static void removePlusOneButton()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
        public void run()
        {
            // Detaches the wrapper from the parent that addContentView gave it; nulling the field
            // lets the next makePlusOneButton build a fresh button.
            if (plusOneButtonLayout != null)
            {
                ((ViewManager)plusOneButtonLayout.getParent()).removeView(plusOneButtonLayout);
                plusOneButtonLayout = null;
            }
            else
            {
                Log.e("bitmangoext","Failed to remove plusonebutton cause do not exist.");
            }
			}
		});
    }

    /**
     * Returns 0 if the manifest does not request the permission, -1 if the package lookup fails,
     * otherwise 2 when granted and 1 when not. Example: a declared but ungranted camera permission
     * passes the manifest check and yields 1.
     */
    public static int HasPermission(String permission)
    {
        Log.i("PermissionGranter","isPermissionGranted called : "+permission);
        int result;
        try
        {
            PackageInfo packageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] reqPermissions = packageInfo.requestedPermissions;
            // Only permissions the manifest requests can be granted at run time, so undeclared
            // ones stop here with 0.
            result = Arrays.asList(reqPermissions).contains(permission) ? 1:0;

            if(result == 0)
            {
                Log.i("PermissionGranter",permission+" - not in AndroidManifest.xml ");
                return result;
            }
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            // should never happen: run-time name must match manifest package name
            Log.d("PermissionGranter","Package Not Found");
            return -1;
        }

        result = (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) ? 2:1;
        return result;
    }

    /**
     * Reports one of the HasPermission codes through niListener: at once when the permission is
     * undeclared, on Android below 6.0 or already granted, otherwise after the system dialog
     * answers.
     */
    public static void grantPermission(Activity activity, final String permissionString)
    {
        int permissionState = HasPermission(permissionString);

        // 0 means undeclared, so no request is made.
        if(permissionState == 0){
            niListener.OnPermissionGranted(0);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6.0 permissions are granted at install time, so this path reports
            // granted.
            niListener.OnPermissionGranted(2);
        }
        else
        {
            //입력 받은 파라메터로 부터 권한 체크후
            //권한이 없는 경우 권한 승인 요청을 한다.
            try{
                if (activity.checkCallingOrSelfPermission(permissionString) == PackageManager.PERMISSION_GRANTED) {
                    Log.i("PermissionGranter","already granted");
                    niListener.OnPermissionGranted(2);
                    return;
                }
                else {
                    // The activity's own fragment manager hosts the request, so this path needs a
                    // live activity; any exception falls to the catch below.
                    final FragmentManager fragmentManager = activity.getFragmentManager();
                    // The view-less PermissionRequestFragment below receives the permission result.
                    PermissionRequestFragment request = new PermissionRequestFragment();
                    request.permissionString = permissionString;
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Container id 0 attaches the fragment without placing it in any view.
                    fragmentTransaction.add(0, request);
                    fragmentTransaction.commit();
                }
            }
            catch (Exception error)
            {
                Log.w("[PermissionGranter]", String.format("Unable to request permission: %s", error.getMessage()));
                // Any failure while requesting is reported as denied (1).
                niListener.OnPermissionGranted(1);
            }
        }
    }

    /**
     * A view-less fragment used to receive the permission result. The request is issued in onStart
     * so the fragment is attached first, and the fragment removes itself once the result arrives.
     */
    public static class PermissionRequestFragment extends android.app.Fragment
    {
        /**
         * Set by grantPermission before the transaction commits, so it is in place when onStart
         * runs.
         */
        String permissionString;

        public PermissionRequestFragment() { }

        @Override
        public void onStart()
        {
            super.onStart();
            Log.i("PermissionGranter","fragment start");
            String[] permissionsToRequest = {permissionString};
            // Request code 0 matches the check in onRequestPermissionsResult.
            requestPermissions(permissionsToRequest, 0);
        }

        public void onRequestPermissionsResult(int code, String[] permission, int[] grantResults)
        {
            Log.i("PermissionGranter","onRequestPermissionsResult");
            if (code==0) {
                // An empty result array, as when the request is interrupted, counts as denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("PermissionGranter","Permission Granted");
                    niListener.OnPermissionGranted(2);
                }
                else
                {
                    Log.i("PermissionGranter","Permission Denied");
                    //permission denied
                    niListener.OnPermissionGranted(1);
                }

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.remove(this);
                fragmentTransaction.commit();
            }
        }
    }
}
