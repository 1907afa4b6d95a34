/*
 * Shows a loading screen with cycling dot text and a tip, then sends the user on to MainActivity
 * after showing either a MoPub interstitial or an in-house backup ad. onCreate decides whether an
 * interstitial is tried at all: if not, a backup ad is scheduled for after the minimum display
 * time; otherwise a timeout timer starts and the MoPub listener callbacks compare elapsed time
 * against minDisplayMs to show at once or wait. Timer tasks run on timer threads, act only while
 * the resumed flag is set, and hop back with runOnUiThread. A pause while an ad could still be
 * shown marks a pending return, so the next onResume goes straight to MainActivity. When ads were
 * bought away, onCreate forwards at once and finishes.
 */
package com.torneto.snakeonscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.snakeonscreen.billing.BillingManager;
import com.torneto.snakeonscreen.gdpr.GDPRCheckActivity;
import com.torneto.snakeonscreen.moreapps.AdUtils;
import com.torneto.snakeonscreen.houseads.HouseAds_InterstitialActivity;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity implements MoPubInterstitial.InterstitialAdListener
{
	boolean tablet=false;
	/**
	 * Set once in onCreate from the prefs flag or the launching intent, and passed on to
	 * MainActivity as an extra by openMainActivity.
	 */
	boolean removeAnimal=false;
	/**
	 * Starts equal to removeAnimal but is cleared by the first onResume after it stops
	 * SnakeService, so the service is stopped only once.
	 */
	boolean removeAnimalExtra=false;
	/**
	 * Cleared by showInterstitial and showBackupAd before any pause they cause, so only a pause
	 * while no ad has been shown yet sets returnPending.
	 */
	boolean canShowAd=true;

	String[] loadingTexts;
	String[] tips;
	String[] backupPackages;
	String[] backupPackagesSamsung;

	/**
	 * Used as the same index into backupPackages, backupPackagesSamsung and
	 * HouseAds_InterstitialActivity.closeButtonPositions, so the latter two need at least as many
	 * entries as backupPackages.
	 */
	private int backupIndex;
	int dotsInterval;
	
	Timer dotsTimer;
	Timer timeoutTimer;
	Timer interstitialTimer;
	Timer backupTimer;

	int timeoutMs;
	int minDisplayMs;
  	
	private TextView loadingText;
	private TextView tipText;
	/**
	 * Once true, showBackupAd returns early, a late onInterstitialLoaded is ignored and the back
	 * key is allowed to leave.
	 */
	boolean backupShown;
	private View backupView;
	
	private Resources res;
	private boolean resumed;
        
 	private AdUtils adUtils;
	private MoPubInterstitial interstitial;
	
	/**
	 * Set only on the interstitial path; all minimum-time checks measure from it.
	 */
	private long startTime;
	/**
	 * Set when the interstitial exists before the SDK finished initializing; the init listener in
	 * initMoPub then loads it.
	 */
	boolean mopubLoadPending;
	
	private boolean noInterstitial;
	
	private boolean returnPending;
	
	/**
	 * Back is swallowed while loading; only once the backup ad is visible does it continue to
	 * MainActivity.
	 */
	@Override
	public void onBackPressed () 
	{
		if(backupShown)
		{
            openMainActivity();
		}
	}
	
	//opens the store page of the current backup ad's app
	public void onClickBackUpAd(View v)
	{
		// backupIndex holds the index showBackupAd picked for the visible ad.
		adUtils.openStorePage(this, backupPackages[backupIndex], backupPackagesSamsung[backupIndex]);
	}
	
	public void onClickExitBackUpAd(View v)
	{
        openMainActivity();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Prefs.setPressedStart(this, false);
		removeAnimal=removeAnimal();
		removeAnimalExtra=removeAnimal;
		
		// This branch sets no layout and no timers, which is why onDestroy checks each timer and
		// the interstitial for null.
		if(BillingManager.hasRemovedAds(this))
		{
		    //don't show loading activity
		    openMainActivity();

		    finish();
		}
		else
		{
			setContentView(R.layout.activity_loading);
			
            // Initialization starts before the interstitial is created; its listener reads
            // mopubLoadPending later, after the code below may have set it.
            initMoPub();
			
			res=getResources();
			adUtils= AdUtils.getInstance(this);
			// Screens 600dp wide or more count as tablets and use the tablet ad unit.
			tablet= AdUtils.getScreenWidthDp(this)>=600;

			//skip the interstitial on old APIs, when ads can't be shown, depending on consent or on the device check
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || !AdUtils.canShowAds(this) || GDPRCheckActivity.getConsentAnswer(this)==1 || DeviceCheck.isKnownDevice()) noInterstitial=true;
			
			if(!noInterstitial){
                 String adUnit = res.getString(
                         tablet ? R.string.mopub_interstitial_tablet_id : R.string.mopub_interstitial_phone_id);
                 interstitial=new MoPubInterstitial(this, adUnit);
                 interstitial.setInterstitialAdListener(this);
                 // Only on API 17 is the load guarded; a throw sets noInterstitial, so the check
                 // further down schedules the backup ad instead of the timeout.
                 if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1){
                     if(MoPub.isSdkInitialized()){
                         try{
                             interstitial.load();
                         }catch(Throwable error){
                             noInterstitial=true;
                         }
                     }else mopubLoadPending=true;
                 }else{
                     if(MoPub.isSdkInitialized()) interstitial.load();
                     else mopubLoadPending=true;
                 }
			}

            backupView = findViewById(R.id.view_backUp);

            loadingTexts = res.getStringArray(R.array.loading_txt);
            tips=res.getStringArray(R.array.loading_tips);
            backupPackages=res.getStringArray(R.array.loading_backupad_packages);
            backupPackagesSamsung=res.getStringArray(R.array.loading_backupad_packages_samsung);

            dotsInterval= res.getInteger(R.integer.loadingScreen_DotsChangeTimeInMs);
            timeoutMs= res.getInteger(R.integer.loadingScreen_MaxTimeToDiplayLoading);
            minDisplayMs= res.getInteger(R.integer.loadingScreen_MinTimeToDiplayLoading);

            loadingText=(TextView) findViewById(R.id.txt_loading);
            tipText=(TextView) findViewById(R.id.txt_tip);

			// The tip shown is chosen from tips.length by Prefs, so it can differ between
			// launches.
			int idx= Prefs.nextTipIndex(this, tips.length);
			tipText.setText(tips[idx]);
			
            if(noInterstitial)
            {
				scheduleBackupAd(minDisplayMs);
			}
			else
			{
				// If neither a load nor a failure callback arrives within timeoutMs, TimeoutTask
				// shows the backup ad, or the interstitial if it became ready meanwhile.
				timeoutTimer=new Timer();
				timeoutTimer.schedule(new TimeoutTask(), timeoutMs);
				startTime=System.currentTimeMillis();
			}
			canShowAd=true;
		}
	}

	@Override
	protected void onDestroy() 
	{
		// Cancelling stops pending tasks from touching views after the activity is gone.
		if(timeoutTimer!=null) timeoutTimer.cancel();
		if(backupTimer!=null) backupTimer.cancel();
		if(interstitialTimer!=null) interstitialTimer.cancel();
		
		if(interstitial!=null)
		{
			interstitial.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial arg0) 
	{
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial arg0) 
	{
        openMainActivity();
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial arg0, MoPubErrorCode arg1) 
	{
		// Example: minDisplayMs 3000 and failure after 1200 ms gives a backup ad scheduled 1800 ms
		// later. If the minimum has passed while paused, nothing is shown here.
		if(timeoutTimer!=null) timeoutTimer.cancel();
		
		long currentTime=System.currentTimeMillis();

		//interstitial failed after minimum desired time has elapsed
		if(currentTime - startTime >= minDisplayMs)
		{
			if(resumed)
			{
				showBackupAd();
			}
		}
		else 
		{
			scheduleBackupAd(minDisplayMs - (int)(currentTime - startTime)); 
		}
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial arg0) 
	{
		// A load that arrives after the backup ad is already visible is dropped.
		if(!backupShown)
		{
			if(interstitial.isReady()) 
			{
				if(timeoutTimer!=null) timeoutTimer.cancel();
				
		        long currentTime=System.currentTimeMillis();
		        
		        if(currentTime - startTime >= minDisplayMs)
		        {
		        	if(resumed)
		        	{
		        		showInterstitial();
		        	}
		        }
		        else
		        {
		        	// InterstitialTask checks readiness again when it fires and falls back to the
		        	// backup ad.
		        	interstitialTimer=new Timer();
		        	interstitialTimer.schedule(new InterstitialTask(), minDisplayMs - (int)(currentTime - startTime));
		        }
			}
			else
			{
				// A loaded but not ready interstitial goes down the same path as a failed load.
				onInterstitialFailed(arg0, MoPubErrorCode.UNSPECIFIED);
			}
		}
	}

	@Override 
	public void onInterstitialShown(MoPubInterstitial arg0) 
	{
	}

	@Override
	protected void onPause() 
	{
		resumed=false;
		// The first pause before any ad is shown means the user left; coming back then skips the
		// ads and opens MainActivity.
		if(canShowAd) 
		{
			returnPending=true;
			canShowAd=false;
		}
		super.onPause();
		MoPub.onPause(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		MoPub.onResume(this);
		resumed=true;

		//stop snake service
		if(removeAnimalExtra)
		{
			removeAnimalExtra=false;
			stopService(new Intent(this, SnakeService.class));
		}
		if(returnPending)
		{
			openMainActivity();
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Restarted on each onStart and cancelled in onStop, so the dots only change while the
		// activity is visible.
		dotsTimer=new Timer();
		dotsTimer.schedule(new DotsTask(), dotsInterval, dotsInterval);		
	}
	
	@Override
	protected void onStop() 
	{
		if(dotsTimer!=null) dotsTimer.cancel();
		super.onStop();
		MoPub.onStop(this);
	}

	/**
	 * Each call cancels the previous backupTimer, if any, and puts a new Timer in its place, as a
	 * cancelled Timer cannot schedule again.
	 */
	private void scheduleBackupAd(long delayMs)
    {
        if(backupTimer!=null) backupTimer.cancel();
        backupTimer=new Timer();
        backupTimer.schedule(new BackupAdTask(), delayMs);
    }
	
    /**
     * Clearing the task removes this activity from the back stack, so no finish call is made here.
     */
    private void openMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);

        //let main know to inform user that the snake has been put away
        if(removeAnimal) intent.putExtra("com.just4funmobile.main.animalWasRemoved", true);

        //clear the back stack
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
	
	/**
	 * Like TimeoutTask, it does nothing when paused; the UI work is posted to the main thread.
	 */
	class BackupAdTask extends TimerTask
	{
		public void run()
		{
			if(resumed)
			{
				runOnUiThread(new Runnable(){public void run(){showBackupAd();}});
			}
		}
	}
	
	class TimeoutTask extends TimerTask
	{
		public void run()
		{
			if(resumed)
			{
				runOnUiThread(new Runnable(){public void run(){showBackupAd();}});
			}
		}
	}
	class InterstitialTask extends TimerTask
	{
		public void run()
		{
			if(resumed)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(interstitial!=null && interstitial.isReady())
						{
							showInterstitial();
						}
						else showBackupAd();
					}
				});
			}
		}
	}
	
	/**
	 * index starts at -1 so the first tick shows entry 0 and then wraps; with three texts it shows
	 * 0, 1, 2, 0, and so on.
	 */
	class DotsTask extends TimerTask
	{
		private int index=-1;
		
		public void run()
		{
			LoadingActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					index++;
					if(index>outerActivity().loadingTexts.length - 1) index=0;
					loadingText.setText(outerActivity().loadingTexts[index]);
				}
			});
		}
	    final LoadingActivity outerActivity() {
	        return LoadingActivity.this;
	    }
	}
	
	
    /**
     * The SDK is configured with the phone ad unit whatever the device type; the listener loads
     * only when a load was deferred.
     */
    private void initMoPub()
    {
		mopubLoadPending = false;

        if (!MoPub.isSdkInitialized()) {

            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.mopub_interstitial_phone_id))
                    .build();

            MoPub.initializeSdk(this, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {

                    if (mopubLoadPending) {
						mopubLoadPending = false;
                        interstitial.load();
                    }
                }
            });
        }

    }
    
	/**
	 * A ready interstitial still wins over the backup ad, even when called from a timeout.
	 */
	private void showBackupAd() 
	{
		if(backupShown) return;
		
		//if the mopub interstitial is loaded we show it
		if(interstitial != null && interstitial.isReady())
		{
			showInterstitial();
		}
		else
		{
			//otherwise we show a backup ad
			backupShown=true;
				
            SharedPreferences prefs=getPreferences(MODE_PRIVATE);
            backupIndex=prefs.getInt("loading.backupadindex", 0);

            //try to display next ad
            boolean detectedAlready=true;

            // Steps forward past installed packages, checking at most length minus one times.
            // Example: four packages, stored index 2, packages 2 and 3 installed, package 0 not:
            // the index becomes 3, then wraps to 0 and stops.
            for(int n = backupPackages.length - 1; detectedAlready && n > 0; n--)
            {
                detectedAlready=AdUtils.isPackageInstalled(backupPackages[backupIndex], this);

                if(detectedAlready)
                {
                    //if this app is already installed, try the next one
                    backupIndex++;

                    //wrap around to the start of the list
                    if(backupIndex > backupPackages.length - 1)
                    {
                        backupIndex = 0;
                    }
                }
            }

            ImageView iv= (ImageView) backupView.findViewById(R.id.iv_backup_ad);
            // The drawable is looked up by name, prefix plus index, so each backup package needs a
            // matching drawable.
            int id=res.getIdentifier(res.getString(R.string.loadingScreen_backupad_res_prefix)
                                                    +backupIndex, "drawable", getPackageName());
            iv.setImageResource(id);

            ImageView iv_x= (ImageView)findViewById(R.id.image_closebutton);

            Rect rect=AdUtils.getDrawableBounds(this, id);
            positionCloseButton(iv, iv_x, rect);

            //store the index of next backup ad so that it looks different each time
            SharedPreferences.Editor edit=prefs.edit();
            // Stores the following index, wrapping: with four packages, index 3 stores 0.
            edit.putInt("loading.backupadindex", backupIndex + 1 > backupPackages.length - 1 ? 0: backupIndex + 1);
            edit.commit();

            backupView.setVisibility(View.VISIBLE); 
        }
			
        canShowAd=false;
	}

	
	private void showInterstitial()
	{
		interstitial.show();		
		canShowAd=false;
	}
	
	
	//true if the snake should be removed, requested through the prefs or the intent
	private boolean removeAnimal()
	{
		boolean fromPrefs= Prefs.isRemoveAnimalSet(this);
		if(fromPrefs) 
			Prefs.setRemoveAnimal(this, false);

		boolean fromIntent=false;
		Bundle bundle=getIntent().getExtras();
		
		if(bundle!=null) fromIntent= bundle.getBoolean("com.just4funmobile.loading.removeAnimal");
		
		return (fromPrefs || fromIntent);
	}

    /**
     * The Integer.MIN_VALUE values make the first call always recompute; later calls skip work
     * when width and height are unchanged.
     */
    private int[] lastBounds=new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};

    private void positionCloseButton(ImageView imageView, ImageView cb, Rect rect)
    {
        //We want to set the location of the close button on the backup ad based on the percentages.
        //We account for the padding that the centerInside scaling of the media creates
        //on two sides of the containing ImageView.

        int[] mediaSize = {imageView.getLeft(), imageView.getTop(), lastBounds[2], lastBounds[3]};

         //if a backup ad
        if(imageView.getDrawable() != null && ((BitmapDrawable)imageView.getDrawable()).getBitmap() != null)
        {
            mediaSize[2]= imageView.getWidth();
            mediaSize[3]= imageView.getHeight();
        }

        if(lastBounds[2] != mediaSize[2] || lastBounds[3] != mediaSize[3])
        {
            lastBounds[0] = mediaSize[0];
            lastBounds[1] = mediaSize[1];
            lastBounds[2] = mediaSize[2];
            lastBounds[3] = mediaSize[3];

            //(view size) divided by (media size) gives the scaling factor for each axis
            float rectRelToMediaFactorX = (float)lastBounds[2] / (float)rect.width();
            float rectRelToMediaFactorY = (float)lastBounds[3] / (float)rect.height();

            float scaledActualMediaWidth = (float)mediaSize[2];
            float scaledActualMediaHeight =(float)mediaSize[3];

            float leftMargin = 0;
            float topMargin = 0;

            //the smaller factor decides the scaled media size; the other axis gets centered with padding
            if(rectRelToMediaFactorX < rectRelToMediaFactorY)
            {
                scaledActualMediaHeight = (float)rect.height() * rectRelToMediaFactorX;

                //centerInside aka center origin equation
                leftMargin = 0;
                topMargin = (float)(lastBounds[3] - scaledActualMediaHeight)/2.0f;
            }
            else if(rectRelToMediaFactorX > rectRelToMediaFactorY)
            {
                scaledActualMediaWidth = (float)rect.width() * rectRelToMediaFactorY;

                //centerInside aka center origin equation
                leftMargin = (float)(lastBounds[2] - scaledActualMediaWidth)/2.0f;
                topMargin = 0;
            }

            //finally position the close button
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cb.getLayoutParams();

            // Centers the button on a fractional point of the scaled image: 100 plus the view left
            // plus 800 times the X fraction, minus half the button width.
            params.leftMargin = (int)leftMargin
                    + lastBounds[0]
                    + (int)(scaledActualMediaWidth* HouseAds_InterstitialActivity.closeButtonPositions[backupIndex][0])
                    - params.width/2;

            params.topMargin = (int)topMargin
                    + lastBounds[1]
                    + (int)(scaledActualMediaHeight* HouseAds_InterstitialActivity.closeButtonPositions[backupIndex][1])
                    - params.height/2;

            //keep the close button inside its parent
            if(params.leftMargin + params.width > ((View)cb.getParent()).getWidth())
            {
                params.leftMargin = (((View)cb.getParent()).getWidth()) - params.width;
            }

            // Negative margins are clamped to zero on each axis.
            if(params.leftMargin < 0 ) params.leftMargin = 0;

            if(params.topMargin + params.height > ((View)cb.getParent()).getHeight())
            {
                params.topMargin = (((View)cb.getParent()).getHeight()) - params.height;
            }

            if(params.topMargin < 0 ) params.topMargin = 0;

            cb.setLayoutParams(params);
        }
    }

}
