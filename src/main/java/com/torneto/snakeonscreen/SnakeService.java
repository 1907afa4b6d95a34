/*
 * Foreground service that puts a full-screen, non-touchable overlay holding a FieldSurfaceView
 * over other apps. onStartCommand reads settings from intent extras and posts a start or stop
 * message to a handler on the service's own HandlerThread, so the notification and overlay add or
 * remove run on that thread; orientation changes post showOverlay there too. The overlay view is
 * static, guarded by lock and synchronized methods; showOverlay adds it once and later only
 * updates its layout, sized from the real screen plus extra for a navigation bar. The notification
 * opens LoadingActivity with the removeAnimal extra, and that activity stops this service.
 */
package com.torneto.snakeonscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.InvocationTargetException;

public class SnakeService extends Service 
{
	private ServiceHandler handler;
	/**
	 * Message codes for ServiceHandler; any value other than startWhat is handled as a stop.
	 */
	int stopWhat=430;
	int startWhat=7582;
	Notification notification=null;
	
	private Looper serviceLooper;
	/**
	 * Static, so it is shared across service instances; null means no overlay, which also decides
	 * whether the notification is built.
	 */
	private static RelativeLayout overlayView;
	/**
	 * The thread that added the overlay; removeOverlay clears child views only on that thread.
	 */
	private static Thread overlayThread;
	FieldSurfaceView fieldView;

	private int delayIndex=1;
	private int delayTime=5;
	private boolean hideIcon=false;
	private int snakeSize=0;
	private boolean sound=false;
	private boolean stopService=false;
	
	static final Object lock=new Object();

	
    @TargetApi(26)
    private String createNotificationChannel()
    {
        // Only called on API 26 and above, where channels exist; a high importance channel is
        // used.
        String channelId = "animal_channel";
        NotificationChannel channel = new NotificationChannel(channelId, "Snake Channel", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return channel.getId();
    }

    private int getNotificationIcon()
    {
        // From Lollipop the dedicated notification drawable is used, below it the launcher icon.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.icon_notification : R.mipmap.ic_launcher;
    }


	@Override
	public IBinder onBind(Intent intent) 
	{ 
	    return null; 
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    
	    // Both orientations re-run showOverlay so the overlay is resized; other orientation values
	    // are ignored.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	refreshOverlay();
	    }
	    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	refreshOverlay();
	    }
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
	    // All start and stop work goes through this thread's looper, which refreshOverlay also
	    // posts to.
	    HandlerThread thread = new HandlerThread("ServiceStartArguments", android.os.Process.THREAD_PRIORITY_DEFAULT);
	    thread.start();

	    serviceLooper = thread.getLooper();
	    handler = new ServiceHandler(serviceLooper);
	  }

	  private final class ServiceHandler extends Handler 
	  {
	      public ServiceHandler(Looper looper) 
	      {
	          super(looper);
	      }
	      @Override
	      public void handleMessage(Message msg) 
	      {
	    	  if(msg.what==startWhat)
	    	  {
	    		  startForegroundNotification();
	    		  showOverlay();
	    	  }
	    	  else
	    	  {
	    		  removeOverlay();
	    	  }
	      }
	  }	

	  @Override
	  public void onDestroy() 
	  {
		  // Removal is posted, so it runs on the handler thread after onDestroy has returned; the
		  // looper then ends its thread once that message is handled.
		  handler.sendEmptyMessage(stopWhat);
		  serviceLooper.quitSafely();
		  super.onDestroy();
	  }

	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) 
	  {
		  // On a sticky restart the intent can be null, and the current field values are kept.
		  if(intent!=null)
		  {
			  Bundle bundle=intent.getExtras();
			  if(bundle!=null)
			  {
				  readExtras(bundle);
			  }
		  }
		  
		  // A stop request returns START_NOT_STICKY so the system does not restart the service for
		  // it.
		  if(stopService)
		  {
			  handler.sendEmptyMessage(stopWhat);
			  return Service.START_NOT_STICKY;
		  }
		  else
		  {
			  handler.sendEmptyMessage(startWhat);
			  return Service.START_STICKY;
		  }
	  }

	  
	private void refreshOverlay() 
	{
		// A new Handler on the service looper is made per call; showOverlay then takes the update
		// branch.
		new Handler(serviceLooper).post(new Runnable()
		{
			public void run()
			{
				showOverlay();
			}
		});
	}

	private void startForegroundNotification() 
	{
		// Built only when no overlay exists, so repeated start commands do not rebuild the
		// notification.
		boolean showNotification= overlayView==null;

		if(showNotification)
		{
			// Below API 26 a fixed id is passed, as channels do not apply there.
			final String channelId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					? createNotificationChannel()
					: "miscellaneous";
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
			builder.setSmallIcon(hideIcon ? R.drawable.transparent_icon : getNotificationIcon());
		    builder.setContentTitle(getResources().getString(R.string.app_name));
		    builder.setContentText(getResources().getString(R.string.notification_msg));
			Intent notificationIntent = new Intent(this, LoadingActivity.class);
			notificationIntent.setAction("fix_snake");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Tapping opens LoadingActivity with this extra; its onResume then stops this service.
			notificationIntent.putExtra("com.just4funmobile.loading.removeAnimal", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,  notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);

			//dismiss when tapped
			builder.setAutoCancel(true); 
			
		    notification = builder.build();
		    notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
			
			startForeground(256, notification);
		}
		
	}
	  
	  
    private synchronized void showOverlay()
    {
		// The window type depends on whether the API level is 26 or above.
		int overlayType= Build.VERSION.SDK_INT >=Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

		WindowManager wm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int statusBarHeight= getStatusBarHeight(getResources());

		Point navBar=getNavigationBarSize(wm);
		Point actual=getRealScreenSize(wm);
		boolean navOnTop=false;
		boolean navOnSide=false;
		
		// getNavigationBarSize returns the bar thickness on one axis and the usable size on the
		// other. Example: real 1080x2340, usable 1080x2208 gives (1080, 132), so y < x and
		// navOnTop is set; a side bar gives a small x and a large y, so navOnSide; (0, 0) means no
		// bar.
		if(navBar.y<=0 && navBar.x<=0){}
		else if(navBar.y< navBar.x) navOnTop=true;
		else navOnSide=true;
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT ,
                                overlayType, 
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                                PixelFormat.TRANSLUCENT);
				
	    params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		params.width=params.width + (navOnSide ? 5*statusBarHeight : 2*statusBarHeight);
		params.height=params.height - (navOnTop ? 2*statusBarHeight : 0);

		//the overlay covers the real screen size, extended when a navigation bar is present
		WindowManager.LayoutParams overlayViewParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 
				overlayType, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);

		// Example: real 1080x2340, status bar 63 and navOnTop gives an overlay 1080 wide and 2466
		// high.
		overlayViewParams.width = actual.x + (navOnSide ? 2*statusBarHeight : 0);
		overlayViewParams.height = actual.y + (navOnTop ? 2*statusBarHeight : 0);
		overlayViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
			
		synchronized(lock)
		{
			// The first call inflates and adds the overlay; later calls only resize the existing
			// one.
			if (overlayView == null) 
			{
					//add the view that contains the canvas that is the snake
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					overlayView = (RelativeLayout) inflater.inflate(R.layout.activity_snake, null);
					fieldView=(FieldSurfaceView) overlayView.findViewById(R.id.view_Scan);
				
					fieldView.setStart(delayIndex,delayTime);
					fieldView.setSound(sound);
					fieldView.setSnakeSize(snakeSize);
					try{
						wm.addView(overlayView, overlayViewParams);
					} 
					catch(android.view.WindowManager.BadTokenException ex)
					{
						// On BadTokenException the state is reset by removeOverlay, and the toast
						// is posted to the main looper when this runs elsewhere, since a Toast
						// needs it.
						removeOverlay();
						if(Looper.myLooper()==Looper.getMainLooper())
						{
							Toast.makeText(this, getString(R.string.service_error), Toast.LENGTH_SHORT).show();
						}
						else
						{
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								public void run(){Toast.makeText(SnakeService.this, getString(R.string.service_error), Toast.LENGTH_SHORT).show();}
							});
						}
					}
					overlayThread=Thread.currentThread();
					
				} 
				else 
				{
					wm.updateViewLayout(overlayView, overlayViewParams);
				}
				
				// After layout, shifts fieldView by the negative of the overlay's screen offset on
				// the bar's axis, e.g. a window placed at y 63 gets topMargin -63; the listener
				// removes itself after the first run.
				if((navOnSide || navOnTop) && overlayView != null)
				{
					final boolean hackNav=navOnTop;
					overlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@SuppressLint("NewApi")
						public void onGlobalLayout()
						{
							if(overlayView==null) return;
	
							int[] loc=new int[2];
							overlayView.getLocationOnScreen(loc);
							
							if(hackNav)
							{
								if(loc[1] != 0)
								{
									RelativeLayout.LayoutParams viewParams=(RelativeLayout.LayoutParams) fieldView.getLayoutParams();
									viewParams.topMargin=-loc[1];
									viewParams.leftMargin = 0;
									fieldView.setLayoutParams(viewParams);
								}
							}
							else
							{
								if(loc[0]!= 0)
								{
									RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) fieldView.getLayoutParams();
									viewParams.leftMargin=-loc[0];
									viewParams.topMargin = 0;
									fieldView.setLayoutParams(viewParams);
								}
							}

							// Below API 16 the listener is removed with the older method name.
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
							{
								overlayView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
							else
							{
								overlayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						}
		
					});
				}
			}
			
    }

    /**
     * Stops the field view, takes the overlay off the window manager, and in every path leaves
     * overlayView null before dropping the foreground notification.
     */
    public synchronized void removeOverlay()
    {
		synchronized(lock)
		{
			if(overlayView!=null)
			{
				fieldView=(FieldSurfaceView) overlayView.findViewById(R.id.view_Scan);
				if(fieldView!=null)
				{
					fieldView.stopThread();
				}
				// Only a shown overlay is removed from the window manager; a failing removal is
				// caught and the view reference still cleared.
				if(overlayView.isShown())
				{
					//the child views are only removed on the thread that added them
					if(overlayThread!=null)
					{
						if(overlayThread==Thread.currentThread())
						{
							overlayView.removeAllViews();
						}
					}
					else
					{
						overlayView.removeAllViews();
					}
					try
					{
						((WindowManager)getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
					}
					catch(Exception e)
					{
						overlayView=null;
					}
				}
				overlayView=null;
			}
		}
		overlayThread=null;
		stopForeground(true);
    }

	//size of the navigation bar, from the difference between the real and the usable screen size
	public static Point getNavigationBarSize(WindowManager windowManager) 
    {
        Point usable = getUsableScreenSize(windowManager);
        Point real = getRealScreenSize(windowManager);
        if (usable.x < real.x) 
        {
            usable.x = real.x - usable.x;
        } 
        else if (usable.y < real.y) 
        {
            usable.y = real.y - usable.y;
        } 
        else 
        {
            usable.x = 0;
            usable.y = 0;
        }
        return usable;
    }

	public static int getStatusBarHeight(Resources resources) 
	{
	    int result = 0;
	    // Uses the system dimension when present; otherwise 24dp from API 23 or 25dp below it,
	    // rounded up, e.g. density 2.625 gives 63 px.
	    int resourceId = resources.getIdentifier("status_bar_height", "dimen",
	            "android");
	    if (resourceId > 0) 
	    {
	        result = resources.getDimensionPixelSize(resourceId);
	    } 
	    else 
	    {
	    	float density= resources.getDisplayMetrics().density;
	        result = (int) Math.ceil((Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ? 24 : 25) * density);
	    }
	    return result;
	}

	public static Point getUsableScreenSize(WindowManager windowManager) 
	{
	   Display display = windowManager.getDefaultDisplay();
	   Point point = new Point();
       display.getSize(point);
       
	   return point;
	}

	public static Point getRealScreenSize(WindowManager windowManager) 
    {
		   Display display = windowManager.getDefaultDisplay();
		   Point point = new Point();
		   // API 17 and above use getRealSize, 14 to 16 call the raw size methods by reflection; a
		   // failed call or an older API leaves zeros.
		   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) 
		   {
	          display.getRealSize(point);
		   } 
		   else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		   {
			   try 
			   {
	               point.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
	               point.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
	           } 
		   	catch (IllegalAccessException e) 
		    {	
		    }
		   	catch (InvocationTargetException e) 
		   	{	
		   	}
	           catch (NoSuchMethodException e) 
	           {
	           }
	       } 
	       
		   return point;
    }
 	

    private void readExtras(Bundle bundle)
    {
    	
		// Missing keys fall back to these defaults on every start command that carries extras, so
		// a partial bundle resets the other settings; sound defaults to true here although the
		// field starts false.
		delayIndex=bundle.getInt(		"snakeonscreen.delay.index", 	1);
		delayTime=bundle.getInt(		"snakeonscreen.delay.time", 	5);
		hideIcon=bundle.getBoolean(		"snakeonscreen.hide.icon", 		false);
		snakeSize=bundle.getInt(		"snakeonscreen.size",			0);
		sound=bundle.getBoolean(		"snakeonscreen.sound",			true);
		stopService=bundle.getBoolean(	"snakeonscreen.stop_service",	false);
    }
    
}
