/*
 * Hosts the app's menu and in-game screens in one ViewAnimator: child 0 is the main menu, 1
 * settings, 2 more apps and 3 the game. Pressing start passes an overlay-permission check and an
 * occasional rate prompt, then starts SnakeService with the saved settings and finishes. Billing
 * callbacks drive whether the banner, the remove-ads button and the consent button are shown. If a
 * callback arrives while the activity is paused, static pending flags hold the change until
 * onResume or the loading timer applies it. After Google sign-in, the leaderboard client submits
 * scores and can raise the local best score from the server's value.
 */
package com.torneto.snakeonscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.g;
import com.google.android.gms.games.l.h;
import com.torneto.snakeonscreen.billing.BillingListener;
import com.torneto.snakeonscreen.billing.BillingManager;
import com.torneto.snakeonscreen.game.SnakeGame;
import com.torneto.snakeonscreen.gdpr.GDPRCheckActivity;
import com.torneto.snakeonscreen.houseads.BannerAds;
import com.torneto.snakeonscreen.houseads.InterstitialAds;
import com.torneto.snakeonscreen.moreapps.AdUtils;
import com.torneto.snakeonscreen.moreapps.AppCatalog;
import com.torneto.snakeonscreen.moreapps.AppInfo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onFinalScore is the route by which the game hands this activity its final score, and that score
 * is submitted to the leaderboard.
 */
public class MainActivity extends Activity implements BannerAds.BannerListener, BillingListener, 
				com.torneto.snakeonscreen.game.ScoreListener, InterstitialAds.InterstitialListener
{
	/**
	 * A radio button's position in this array is the delay value stored in Prefs. Index 2 means a
	 * custom delay, read from customDelayInput when the service starts.
	 */
	public static final int[] radioButtonIds = new int[]{ R.id.rg_immediately, R.id.rg_10sec, R.id.rg_custom};
	/**
	 * These dialog ids go to showDialog. The framework builds each dialog once in onCreateDialog
	 * and reuses it afterwards.
	 */
	private static final int DIALOG_CUSTOM_DELAY_INCORRECT_ID = 1;
	private static final int DIALOG_RATE_ID = 2;
	private static final int DIALOG_OVERLAY_PERMISION = 3;
	private static final int DIALOG_INFO_ID = 4;
	private static final int DIALOG_REMOVEADS_ID = 5;
	private static final int DIALOG_GAMEEND_ID = 6;
	private BannerAds bannerAds;
	Dialog gameEndDialog;
	Resources resources;
	boolean arabicLayout;
	/**
	 * True between onResume and onPause. Ad and billing UI changes run right away only while this
	 * is true; otherwise they are deferred.
	 */
	boolean resumed = false;
	/**
	 * Set when the banner either loads or fails. Until then, onResume covers the screen with the
	 * loading overlay.
	 */
	boolean bannerLoaded = false;
	boolean tabletLayout = false;
	private RelativeLayout loadingLayout;
	boolean loadingShown;
	/**
	 * Holds either the main-view loading timeout or the delayed interstitial show. onPause and the
	 * banner callbacks cancel it.
	 */
	Timer loadingTimer;
	/**
	 * Read from the launch intent. Once the remove-ads dialog has been shown for it in onResume,
	 * it is cleared.
	 */
	boolean animalRemoved = false;
	private BillingManager purchaseManager;
	private Button removeAdsButton;
	/**
	 * Keeps setupSettings from wiring its listeners twice.
	 */
	boolean settingsSetup = false;
	private SnakeGame snakeGame;
	/**
	 * Only when this is true does onResume try a silent sign-in.
	 */
	boolean googlePlayAvailable = false;
	boolean signedIn = false;
	g leaderboardsClient;
	ViewAnimator screenSwitcher;
	Animation slideInLeftAnim;
	Animation slideOutRightAnim;
	Animation slideInRightAnim; 
	Animation slideOutLeftAnim;
	ListView topAppsList;
	/**
	 * Set on the first banner load request, so loadBanner loads at most once per activity
	 * instance.
	 */
	boolean bannerLoadRequested = false;
	AdUtils socialShare;
	EditText customDelayInput;
	/**
	 * Counts invalid custom-delay entries since the last successful service start.
	 */
	private int invalidDelayCount = 0;
	/**
	 * The four static flags outlive this instance. Each one records a UI change requested while
	 * the activity was not resumed.
	 */
	static boolean hideRemoveAdsOnResume = false;
	static boolean pendingRemoveAdsTitle = false;
	static boolean pendingHideAds = false;
	static boolean pendingShowAds = false;
	private InterstitialAds interstitialAds;
	/**
	 * These ids are passed to AppCatalog.init. The shake thread also picks a random one of them to
	 * animate.
	 */
	private final int[] topAppButtonIds = new int[]{
			R.id.topapps_0, R.id.topapps_1, R.id.topapps_2, R.id.topapps_3};
	/**
	 * Loop flag shared by the UI thread and IconShakeThread.
	 */
	private volatile boolean iconShakeRunning = true;
	volatile IconShakeThread iconThread;
	/**
	 * Created on the UI thread when the activity is built, so runnables that IconShakeThread posts
	 * here run on the main thread.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If start was pressed on an earlier run, the app is reopened through LoadingActivity in a
		// fresh task and this instance finishes.
		if(shouldShowLoading())
		{
			Intent loadingIntent = new Intent(this, LoadingActivity.class);
			loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(loadingIntent);
			finish();
		}
		resources = getResources();	
		animalRemoved = hasRemovedAnimalExtra();
		setContentView(R.layout.activity_main);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A smallest width of 600 or more selects the tablet ad unit ids here and in loadBanner.
		tabletLayout = AdUtils.getSmallestScreenWidth(this) >= 600;
		interstitialAds = new InterstitialAds(this, resources.getString(tabletLayout ? R.string.mopub_interstitial_game_tablet_id : R.string.mopub_interstitial_game_phone_id));
		interstitialAds.setListener(this);
		// Only the exact resource text "true" turns on mirrored slide directions.
		arabicLayout = resources.getString(R.string.isArabicLayout).compareTo("true") == 0;
		removeAdsButton = (Button) findViewById(R.id.button_removeAds);
		boolean removedAds = BillingManager.hasRemovedAds(this);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		bannerAds = new BannerAds(this);
        // The banner is loaded only on API 16 or later, and only when ads were not bought.
        // Otherwise it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !removedAds)
        	loadBanner();
        else
        	bannerAds.setVisibility(View.GONE);
        socialShare = AdUtils.getSocialShare(this);
        customDelayInput = (EditText) findViewById(R.id.ed_delay_custom);
        customDelayInput.setText(""+Prefs.getCustomDelay(this)); 
        screenSwitcher = (ViewAnimator) findViewById(R.id.viewAnimator);     
        // Besides plain success, the other two codes named in the comment below also count as
        // available.
        int result = com.google.android.gms.common.c.a().c(this);
        // 0: success, 2: update required, 18: updating
        googlePlayAvailable = result == 0 || result == 18 || result == 2;
        snakeGame = (SnakeGame)findViewById(R.id.snakeGame);         
        snakeGame.setScoreListener(this);
        snakeGame.setActivity(this);
        AppCatalog.init(this, topAppButtonIds);
        // Stops any overlay service left running, since the menu is in use again.
        stopSnakeService();
        purchaseManager = BillingManager.getInstance(this, this);
        purchaseManager.startConnection();
        // resumed is still false at this point, so this only sets pendingHideAds. The change is
        // applied later in onResume or by the loading timer.
        if(removedAds)
        	hideAdsAndButtons();
        // A price already cached goes through onPriceLoaded. Since resumed is still false, that
        // sets pendingRemoveAdsTitle and the button text is updated in onResume.
        String price = purchaseManager.getPrice();
        if(price != null)
        	onPriceLoaded(price);
	}
	
	private void loadBanner(){
		if(!bannerLoadRequested)
		{
			bannerAds.setAdUnitId(getResources().getString(
					tabletLayout ? R.string.mopub_banner_tablet_id : R.string.mopub_banner_phone_id));
	        bannerAds.setListener(this);
	        bannerAds.load();
	        bannerLoadRequested = true;
		}
	}
	
	/**
	 * Runs on the Timer's thread, so it hops to the UI thread to hide the overlay and apply the ad
	 * changes that onResume held back.
	 */
	class LoadingTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					loadingLayout.setVisibility(View.INVISIBLE);
					applyPendingUpdates();
				}
			});
		}		
	}
	
	private boolean hasRemovedAnimalExtra()
	{
		Bundle extras = getIntent().getExtras();
		return extras != null && extras.getBoolean("com.just4funmobile.main.animalWasRemoved");
	}
	
	/**
	 * Can be called from a non-UI thread, because the view change is posted with runOnUiThread.
	 */
	public void hideGameLoadingText()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				findViewById(R.id.txt_gameloading).setVisibility(View.INVISIBLE);				
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the ad views and the game view, and stops the shake thread, before the activity
		// is torn down.
		if(bannerAds != null)
        	bannerAds.destroy();
		if(interstitialAds != null)
			interstitialAds.destroy();
		if(snakeGame != null)
			snakeGame.release();
		stopIconShakeThread();
		super.onDestroy();
	}
	
	public void onClickStart(View view)
	{
		// From API 23 the overlay permission has to be granted at runtime before the service can
		// draw over other apps.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			requestOverlayPermission();
		}
		else
			startGameOrRate();
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void requestOverlayPermission()
	{
		// Request code 777 brings control back to onActivityResult. If no activity handles the
		// first intent, an equivalent one built with setData is tried. If that also fails, the
		// user is told by toast to grant the permission by hand.
		if(!Settings.canDrawOverlays(this))
		{
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			try{
				startActivityForResult(intent, 777);
			}catch(ActivityNotFoundException e1)
			{
				intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				try{
					startActivityForResult(intent, 777);
				}catch(ActivityNotFoundException e2)
				{
					Toast.makeText(this, "Please give overlay permission manually in settings...", Toast.LENGTH_LONG).show();
				}				
			}			
		}
		else
		{
			startGameOrRate();
		}		
	}
	
	private void applyPendingUpdates()
	{
		// When both a show and a hide were queued while paused, the stored purchase state decides.
		// If ads were bought, the hide wins; otherwise the show wins. At most one of the two runs.
		if(pendingShowAds && pendingHideAds)
		{
			if(BillingManager.hasRemovedAds(this))
				pendingShowAds = false;
			else
				pendingHideAds = false;
		}
		if(pendingShowAds)
			showAdsAndButtons();
		else if(pendingHideAds)
			hideAdsAndButtons();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 777)
		{
			// From API 26 the check waits 500 ms, because the overlay permission state may not be
			// updated yet when the settings screen returns.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				new Handler().postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						checkOverlayPermission();	
					}
				}, 500);	
			}
			else
				checkOverlayPermission();			
		}
		else if(requestCode == 324561)
		{
			com.google.android.gms.auth.api.signin.e result = b.b.a.a.a.a.a_2.f.a(data);
			if(result != null)
			{
				Prefs.setAlreadyTriedToCheckIn(this);
				// The branch logged as success passes the account to onSignedIn. The other branch
				// leaves signedIn false.
				if(result.b())
				{
					SnakeGame.log("[GooglePlaySservices] logging with intent successfull");
					onSignedIn(result.a());
				}
				else
				{
					SnakeGame.log("[GooglePlaySservices] logging with intent failure:"+result.P().Z());
					signedIn = false;
				}
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void checkOverlayPermission()
	{
		// If the permission is still denied, a dialog offers to ask again.
		if(!Settings.canDrawOverlays(this))
			showDialog(DIALOG_OVERLAY_PERMISION);	
		else
			startGameOrRate();
	}
	
	private boolean shouldShowLoading()
	{
		// The flag is set by startSnakeService just before the activity finishes.
		return Prefs.isPressedStart(this);
	}
	
	private void loadAnimations()
	{
		// The four animations are loaded together, so a non-null first one means all are ready.
		if(slideInLeftAnim != null)
			return;
		slideInLeftAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slideOutRightAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right); 
        slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
	}
	
	private void ensureLoadingShown()
	{
		loadAnimations();
		if(!loadingShown)
		{
			loadingShown = true;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// On the game screen (child 3), back returns to the menu only while a game is playing and
		// the loading overlay is hidden. In all other cases it is ignored there. Other non-menu
		// screens always go back to the menu.
		if(screenSwitcher.getDisplayedChild() > 0)
		{
			if(screenSwitcher.getDisplayedChild() == 3 && snakeGame != null)
			{
				if(!snakeGame.isInGame()|| loadingLayout.getVisibility() == View.VISIBLE)
					;//dont move from game window
				else
					onClickBackToMainMenu(null);
				return;
			}
			onClickBackToMainMenu(null);
		}
		else
			super.onBackPressed();
	}
	
	public void onClickGame(View v)
	{
		ensureLoadingShown();
		stopIconShakeThread();
		// Mirrored layouts slide in from the left; others slide in from the right. Going back to
		// the menu uses the opposite pair.
		if(arabicLayout)
		{
			screenSwitcher.setInAnimation(slideInLeftAnim);
			screenSwitcher.setOutAnimation(slideOutRightAnim);
		}
		else
		{
			screenSwitcher.setInAnimation(slideInRightAnim);
			screenSwitcher.setOutAnimation(slideOutLeftAnim);
		}
		screenSwitcher.setDisplayedChild(3);
		// The interactive sign-in is offered only once per install, because onActivityResult
		// records the attempt.
		if(!signedIn && !Prefs.isAlreadyTriedToCheckIn(this))
			startGoogleSignIn();
		// Preloads an interstitial so showInGameLoading can show one after the game ends.
		if(!BillingManager.hasRemovedAds(this))
		{
			if(interstitialAds != null && !interstitialAds.isLoaded())
				interstitialAds.load();
		}
	}
	
	public void onClickSettings(View v)
	{
		setupSettings();
		stopIconShakeThread();
		// The remove-ads button is shown only when billing is connected and ads have not been
		// bought.
		if(purchaseManager.isReady() && !BillingManager.hasRemovedAds(this))
			removeAdsButton.setVisibility(View.VISIBLE);
		else
			removeAdsButton.setVisibility(View.GONE);
		if(arabicLayout)
		{
			screenSwitcher.setInAnimation(slideInLeftAnim);
			screenSwitcher.setOutAnimation(slideOutRightAnim);
		}
		else
		{
			screenSwitcher.setInAnimation(slideInRightAnim);
			screenSwitcher.setOutAnimation(slideOutLeftAnim);
		}
		screenSwitcher.setDisplayedChild(1);
	}
	
	public void onClickBackToMainMenu(View v)
	{
		// Leaving the game screen pauses the game. The top-apps icons are refreshed and their
		// shake animation restarts.
		if(screenSwitcher.getDisplayedChild() == 3 && snakeGame != null)
		{
			snakeGame.pause();
		}
		AppCatalog.showApps(this);
		startIconShakeThread();
		if(arabicLayout)
		{
			screenSwitcher.setInAnimation(slideInRightAnim);
			screenSwitcher.setOutAnimation(slideOutLeftAnim);
		}
		else
		{
			screenSwitcher.setInAnimation(slideInLeftAnim);
			screenSwitcher.setOutAnimation(slideOutRightAnim);
		}
		screenSwitcher.setDisplayedChild(0);
	}
	
	public void onClickShare(View v)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_txt)+" https://play.google.com/store/apps/details?id="+getPackageName());
		sendIntent.setType("text/plain");
		startActivity(sendIntent);	
	}
	
	public void onClickRemoveAds(View v)
	{		
		// Does nothing while the billing connection is not ready. The product id must match the
		// one used in the remove-ads dialog.
		if(purchaseManager.isReady())
			purchaseManager.launchPurchaseFlow("com.just4funmobile.purchase.removeads");		
	}
	
	public void onClickConsume(View v)
	{		
		purchaseManager.restorePurchases(true);		
	}
	
	public void onClickFacebook(View v)
	{	
		String uri = resources.getString(R.string.facebook_www);
		try
		{
			// AdUtils builds the intent from the page URL and the page id resources.
			startActivity(AdUtils.getFacebookIntent(getPackageManager(), uri, resources.getString(R.string.facebook_pageID)));
		}
		catch (ActivityNotFoundException e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(uri)));
		}		
	}
	
	public void onClickTwitter(View v)
	{
		AdUtils.openTwitter(this);
	}
	
	
	public void onClickMoreApps(View v)
	{
		setupTopApps();
		stopIconShakeThread();
		if(arabicLayout)
		{
			screenSwitcher.setInAnimation(slideInLeftAnim);
			screenSwitcher.setOutAnimation(slideOutRightAnim);
		}
		else
		{
			screenSwitcher.setInAnimation(slideInRightAnim);
			screenSwitcher.setOutAnimation(slideOutLeftAnim);
		}
		screenSwitcher.setDisplayedChild(2);
	}
	
	public void onClickInfo(View v)
	{
		showDialog(DIALOG_INFO_ID);
	}	
	
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id) 
        {
        case DIALOG_CUSTOM_DELAY_INCORRECT_ID:     
        	builder.setTitle(R.string.incorrect_customdelay);
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setMessage(R.string.incorrect_customdelay_msg);
			builder.setPositiveButton(R.string.ok, null);			
			return builder.create();
        case DIALOG_RATE_ID:  
        	// Declining the rate request still starts the service, so the user is not blocked.
        	// Accepting marks the app as rated and opens catalog entry 1 instead.
        	LayoutInflater inflater = LayoutInflater.from(this);
        	View layout = inflater.inflate(R.layout.rate_layout, null);
        	// Inserts the store name into the localized message's format placeholder.
        	String rateString = String.format(getString(R.string.ratemsg), StoreName.getStoreName());
        	TextView textView = (TextView)layout.findViewById(R.id.msg_text);
        	textView.setText(rateString);
        	builder.setTitle(R.string.app_name);
        	builder.setIcon(R.mipmap.ic_launcher_round);
        	builder.setView(layout);
        	builder.setPositiveButton(R.string.rateok, new DialogInterface.OnClickListener() 
        	{
        	    public void onClick(DialogInterface dialog, int whichButton) 
        	    {
        	    	Prefs.setRated(MainActivity.this); 
        	    	socialShare.openApp(MainActivity.this, AppCatalog.getPackageName(1), AppCatalog.getFallbackPackageName(1));
        	    }
        	   });
    		builder.setNegativeButton(R.string.rateno, new DialogInterface.OnClickListener() 
    		{
    		    public void onClick(DialogInterface dialog, int whichButton) 
    		    {
    		    	startSnakeService();
    		    }
    		});
    		return builder.create();
        case DIALOG_OVERLAY_PERMISION:
        	builder.setTitle(R.string.permission_title);
        	builder.setIcon(android.R.drawable.ic_dialog_alert);
        	builder.setMessage(R.string.permission_msg);
        	builder.setPositiveButton(R.string.permission_again, new DialogInterface.OnClickListener() 
        	{
        	    public void onClick(DialogInterface dialog, int whichButton) 
        	    {
        	    	requestOverlayPermission();
        	    }
        	   });
    		builder.setNegativeButton(R.string.permission_cancel, null);
        	return builder.create();
        case DIALOG_INFO_ID:
        	int titleId = R.string.app_name;
        	// On the first run the same info dialog is shown with a welcome title.
        	if(Prefs.isFirstTimeAppRun(this))
        		titleId = R.string.dialog_info_welcome;
        	builder.setTitle(titleId);
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setMessage(resources.getString(R.string.dialog_info_msg));
			builder.setPositiveButton(R.string.ok, null);			
			return builder.create();
        case DIALOG_REMOVEADS_ID:
        	// A null stored price gives a message without a price; see buildRemoveAdsMessage.
        	String storedPrice = BillingManager.getStoredPrice(this);
        	builder.setTitle(R.string.removeads_title);
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setMessage(buildRemoveAdsMessage(storedPrice));
			builder.setPositiveButton(R.string.removeads_possitive, new DialogInterface.OnClickListener() 
        	{
        	    public void onClick(DialogInterface dialog, int whichButton) 
        	    {
        	    	if(purchaseManager.isReady())
        	    		purchaseManager.launchPurchaseFlow("com.just4funmobile.purchase.removeads");
        	    }
        	   });
    		builder.setNegativeButton(R.string.removeads_negative, null);
    		return builder.create();
        case DIALOG_GAMEEND_ID:
        	// The dialog cannot be cancelled, so the player must press reset or the leaderboard
        	// button. Reset goes through showInGameLoading, which may show an interstitial first.
        	gameEndDialog = new Dialog(this);
        	gameEndDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	gameEndDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	gameEndDialog.setContentView(R.layout.dialog_gameend);        	
        	gameEndDialog.setCancelable(false);
        	gameEndDialog.findViewById(R.id.dialog_gameend_buttonreset)
        		.setOnClickListener(new View.OnClickListener()
        		{
        			 @Override
					 public void onClick(View view)
        			 {
        				 showInGameLoading();
        			 }
				});
        	gameEndDialog.findViewById(R.id.dialog_gameend_leaderboardbutton2)
    		.setOnClickListener(new View.OnClickListener()
    		{
    			 @Override
				 public void onClick(View view)
    			 {
    				 openLeaderboardOrSignIn();
    			 }
			});
        	// Fills the score when the dialog is created. onPrepareDialog refills it on every
        	// later showing of the reused dialog.
        	fillGameEndScore(gameEndDialog.findViewById(R.id.dialog_gameend));
        	return gameEndDialog;        
        }
        return null;
    }
    
    private String buildRemoveAdsMessage(String price)
    {
    	// For example, with price "1.99" it returns the with-price message with "1.99" inserted.
    	// With null it returns the without-price message.
    	return price == null ? resources.getString(R.string.removeads_msg_without_prize) : String.format(resources.getString(R.string.removeads_msg_with_prize), price);
    }
    
    @Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
    	switch(id)
    	{
    	case DIALOG_GAMEEND_ID:
    		// The dialog object is reused between games, so the current and best scores are
    		// refreshed on each showing.
    		fillGameEndScore(dialog.findViewById(R.id.dialog_gameend));
    		break;
    	}
    }
    
    private void setRemoveAdsTitle(String price)
    {	
		// Shows the price in the remove-ads button text through the format resource.
		removeAdsButton.setText(String.format(resources.getString(R.string.removeads_title_withprize), price));
    }
    
    private void fillGameEndScore(View dialogGameEnd)
    {
    	TextView scoreText = (TextView) dialogGameEnd.findViewById(R.id.gameend_score);
    	scoreText.setText(""+snakeGame.getScore());
    	scoreText = (TextView) dialogGameEnd.findViewById(R.id.gameend_scorebest);
    	scoreText.setText(""+Prefs.getTopScore(this));
    }
    
    private void setupTopApps()
    {
    	loadAnimations();
    	// The list is rebuilt each time the more-apps screen opens.
    	AppInfo[] apps = AppCatalog.buildAppList(this);
    	topAppsList = (ListView)findViewById(R.id.listView_topApps);
    	topAppsList.setAdapter(new ItemAdapter(this, R.id.rowLayout, apps));
    	topAppsList.setCacheColorHint(resources.getColor(R.color.mainmenu_back));
    	topAppsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id)
			{
				// An entry without a package name stands for the developer page rather than a
				// single app.
				if(apps[position].packageName == null)
				{
					socialShare.openDeveloperPage(MainActivity.this, "TorneTo");
				}
				else
					socialShare.openApp(MainActivity.this, apps[position].packageName, apps[position].fallbackPackageName);		
			}			
		});
    }
    
    private void setupSettings()
    {
    	loadAnimations();
    	// Animations are loaded before the guard, but the listeners below are wired only on the
    	// first call.
    	if(settingsSetup)
    		return;
    	RadioGroup rg = (RadioGroup)findViewById(R.id.rg_group);
    	rg.check(radioButtonIds[Prefs.getDelay(this)]);
    	rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// If checkedId matches no known button, the stored delay falls back to 1.
				int delay = 1;
				for(int i=0; i<radioButtonIds.length; i++)
					if(checkedId == radioButtonIds[i])
					{
						delay = i;
						break;
					}
				Prefs.setDelay(MainActivity.this, delay);				
			}
		});
    	CheckBox cb = (CheckBox)findViewById(R.id.checkbox_noticon);
    	cb.setChecked(Prefs.isTransparentIcon(this));
    	cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{		
				Prefs.setTransparentIcon(MainActivity.this, isChecked);				
			}
		});
    	cb = (CheckBox)findViewById(R.id.checkbox_sound);
    	cb.setChecked(Prefs.isSound(this));
    	cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{		
				Prefs.setSound(MainActivity.this, isChecked);				
			}
		});
    //PREVIEW:
    	AnimalZoomPreview preview = (AnimalZoomPreview)findViewById(R.id.iv_zoomPreview);
    	// The zoom is 1 plus the size as a percentage. For example, size 50 gives 1.5.
    	preview.setZoom(1f + Prefs.getSnakeSize(this)/100f);
    	SeekBar seek = (SeekBar)findViewById(R.id.sb_animalZoom);
    	seek.setProgress(Prefs.getSnakeSize(this));
    	seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The size is saved only when the drag ends, while the preview follows every
				// progress change.
				Prefs.setSnakeSize(MainActivity.this, seekBar.getProgress());
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				float zoom = 1f + seekBar.getProgress()/100f;
				preview.setZoom(zoom);
			}
		});
    	// The consent button appears only in GDPR countries when ads were not bought. It clears
    	// the stored consent and relaunches the app's launch activity so consent is asked again.
    	if(GDPRCheckActivity.isGdprCountry(this) && !BillingManager.hasRemovedAds(this))
    	{
    		consentButton = (Button)findViewById(R.id.button_consent);
    		consentButton.setVisibility(View.VISIBLE);
    		consentButton.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v)
				{
					GDPRCheckActivity.resetConsent(MainActivity.this);
					Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(i);
				}
			});
    	}
        settingsSetup = true;
    }
    
    private Button consentButton;
	
	private void startSnakeService()
	{
		// With the custom delay (index 2), the trimmed text must parse to 0 through 600 inclusive.
		// For example, "601" or "abc" goes to onInvalidDelay, and the service is not started.
		if(Prefs.getDelay(this) == 2)
		{
			String customDelayText = customDelayInput.getText().toString().trim();
			try
			{
				int value = Integer.parseInt(customDelayText);
				if(value < 0 || value > 600)
					throw new Exception();
				Prefs.setCustomDelay(this, value);
			}
			catch (Exception e)
			{
				onInvalidDelay();
				return;
			}				
		}
		// A successful start clears the invalid-entry streak.
		invalidDelayCount = 0;
		Intent intent = new Intent(this, SnakeService.class);
		intent.putExtra(Prefs.EXTRA_DELAY_INDEX, Prefs.getDelay(this));
		intent.putExtra(Prefs.EXTRA_DELAY_TIME, Prefs.getCustomDelay(this));
		intent.putExtra(Prefs.EXTRA_HIDE_ICON, Prefs.isTransparentIcon(this));
		intent.putExtra(Prefs.EXTRA_SIZE, Prefs.getSnakeSize(this));
		intent.putExtra(Prefs.EXTRA_SOUND, Prefs.isSound(this));
		startService(intent);	
		// Sets the flag that makes the next onCreate open LoadingActivity. Finishing then leaves
		// only the overlay service running.
		Prefs.setPressedStart(this, true);
		finish();
	}
	
	private void stopSnakeService()
	{
		stopService( new Intent(this, SnakeService.class));
	}
	
	private void startGameOrRate()
	{
		// The service starts directly on the first run, once the app is rated, or within 5 minutes
		// (300000 ms) of the last prompt time. Otherwise the prompt time is stored and the rate
		// dialog opens. For example, with the last prompt 4 minutes ago and the app not rated, the
		// service starts.
		if(!Prefs.hasRunAtLeastOnce(this) || Prefs.isRated(this) || 
				(System.currentTimeMillis() - Prefs.getRatedTime(this) <= 5 * 60 * 1000 ))
		{
			Prefs.setRunsAtLeastOnce(this);
			startSnakeService();	
			return;
		}
		else
		{
			Prefs.setRatedTime(this);
			showDialog(DIALOG_RATE_ID);
			return;
		}		
	}
    
    private void onInvalidDelay()
    {
    	invalidDelayCount++;
    	// On the third invalid entry in a row, the field and the stored value are reset to 15 and
    	// the count to 0. The error dialog still shows every time.
    	if(invalidDelayCount > 2)
    	{
    		customDelayInput.setText("15");
    		Prefs.setCustomDelay(this, 15);
    		invalidDelayCount = 0;
    	}
    	showDialog(DIALOG_CUSTOM_DELAY_INCORRECT_ID);   	
    }
    
    @Override
	public void onResume()
    {
    	super.onResume();
    	resumed = true;
    	boolean removedAds = BillingManager.hasRemovedAds(this);
    	boolean applyNow = true;
    	// While the banner has neither loaded nor failed, the loading overlay covers the menu. The
    	// timer then hides it after the resource duration and applies the pending ad changes. That
    	// is why applyNow is false here.
    	if(!bannerLoaded && !removedAds)
    	{
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
    			loadingLayout.setVisibility(View.VISIBLE);
            	loadingTimer = new Timer();
        		loadingTimer.schedule(new LoadingTimerTask(), getResources().getInteger(R.integer.loadingScreen_inMainView_duration));
        		applyNow = false;
            }
    	}
    	else
    		loadingLayout.setVisibility(View.INVISIBLE);
    	AppCatalog.showApps(this);
    	startIconShakeThread();
    	// The first run shows the info dialog. Otherwise, after the animal was removed, the
    	// remove-ads offer appears at most once per hour (3600000 ms) and only while billing is
    	// ready.
    	if(Prefs.isFirstTimeAppRun(this))
    	{
    		showDialog(DIALOG_INFO_ID);
    		Prefs.clearFirstTimeAppRun(this);
    	}
    	else if(animalRemoved && purchaseManager.isReady() && !BillingManager.hasRemovedAds(this))
    	{
    		if(System.currentTimeMillis() - Prefs.getLastTimeRemoveAdsDialog(this) > 1000 * 60 * 60)
    		{
    			animalRemoved = false;
        		showDialog(DIALOG_REMOVEADS_ID);
        		Prefs.setLastTimeRemoveAdsDialog(this);
    		}
    	}
    	// Applies billing UI changes that arrived while the activity was paused.
    	if(hideRemoveAdsOnResume)
    	{
    		hideRemoveAdsOnResume = false;
    		removeAdsButton.setVisibility(View.GONE);
    	}
    	if(pendingRemoveAdsTitle)
    	{
    		pendingRemoveAdsTitle = false;    		
    		setRemoveAdsTitle(purchaseManager.getPrice());
    	}
    	if(applyNow)
    	{
    		applyPendingUpdates();
    	}    	
    	// Silent sign-in is tried only after at least one earlier successful sign-in.
    	if(googlePlayAvailable && Prefs.isSignedInOnce(this))
    	{
    		signInSilently();
    	}
	}
    
    private void signInSilently()
    {
		SnakeGame.log("[GooglePlaySservices] starting silent logging");
        // The completion callback passes the account to onSignedIn on the branch logged as
        // success. Otherwise signedIn is cleared.
        com.google.android.gms.auth.api.signin.a_2.a(this, GoogleSignInOptions.p).j()
                .a(this, new b.b.a.a.h.b_2<GoogleSignInAccount>()
		{
			@Override
			public void a(b.b.a.a.h.e<GoogleSignInAccount> task)
			{
                if (task.d())
                {
					SnakeGame.log("[GooglePlaySservices] silent logging successfull");
					onSignedIn(task.b());
                }
                else
                {
					SnakeGame.log("[GooglePlaySservices] silent logging failure.");
                    signedIn = false;
                }				
			}
		});
    }
	
    private void startGoogleSignIn()
    {
		SnakeGame.log("[GooglePlaySservices] starting loggin with intent");
        // The result arrives in onActivityResult under 324561. If no activity can handle the
        // intent, the attempt is skipped without a message.
        Intent intent = com.google.android.gms.auth.api.signin.a_2.a(this, GoogleSignInOptions.p).i();
       try
       {
               startActivityForResult(intent, 324561);
       }
       catch (ActivityNotFoundException e)
       {
       }
	}
	
    @Override
    public void onPause()
    {
    	super.onPause();
    	resumed = false;
    	if(snakeGame != null)
    		snakeGame.pause();
    	// Cancelling stops a pending overlay hide or interstitial show. Queued ad changes then
    	// wait for the next onResume.
    	if(loadingTimer != null)
    		loadingTimer.cancel();
    }
    
    class InterstitialTimerTask extends TimerTask
    {
		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs on the UI thread once the in-game loading delay set in
					// showInGameLoading has passed.
					interstitialAds.show();
				}
			});
		}		
	}
    
    @Override
	public void onBannerLoaded(MoPubView banner)
	{
		// A loaded banner and a failed banner both settle the loading state. The timeout is
		// cancelled and the overlay hidden at once.
		if(loadingTimer != null)
			loadingTimer.cancel();
		loadingLayout.setVisibility(View.INVISIBLE);
		bannerLoaded = true;
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
	{
		if(loadingTimer != null)
			loadingTimer.cancel();
		loadingLayout.setVisibility(View.INVISIBLE);		
		bannerLoaded = true;
	}

	@Override
	public void onPurchaseSuccess()
	{
		// Each purchase, restore, failure and revocation callback becomes a show or a hide, and is
		// deferred if the activity is paused.
		hideAdsAndButtons();
	}

	@Override
	public void onPurchaseFailed()
	{
		showAdsAndButtons();		
	}

	@Override
	public void onPurchaseRestored()
	{
		hideAdsAndButtons();		
	}

	@Override
	public void onPriceLoaded(String price)
	{
		if(price != null)
		{
			// While paused, only a flag is set. onResume then reads the price again from
			// purchaseManager.
			if(resumed)
				setRemoveAdsTitle(price);
			else
				pendingRemoveAdsTitle = true;
		}
	}

	@Override
	public void onBillingError()
	{
		// While paused, the button is hidden on the next onResume instead.
		if(resumed)
			removeAdsButton.setVisibility(View.GONE);
		else
			hideRemoveAdsOnResume = true;
			
	}

	@Override
	public void onBillingReady()
	{
		// Once billing is connected, the stored purchase state decides whether ads and buttons are
		// shown.
		if(BillingManager.hasRemovedAds(this))
		{			
			hideAdsAndButtons();
		}
		else
			showAdsAndButtons();		
	}

	@Override
	public void onPurchaseRevoked()
	{
		showAdsAndButtons();		
	}
	
	public void showAdsAndButtons()
	{
		if(resumed)
		{
			pendingShowAds = false;
			// The banner is shown only on API 16 or later. loadBanner requests it once per
			// instance even if this runs several times.
			if(bannerAds != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				loadBanner();
				if(bannerAds.getVisibility() != View.VISIBLE)
					bannerAds.setVisibility(View.VISIBLE);
			}
			if(removeAdsButton != null && removeAdsButton.getVisibility() != View.VISIBLE)
				removeAdsButton.setVisibility(View.VISIBLE);
			// The consent button is shown again only in GDPR countries and only if setupSettings
			// has already created it.
			if(consentButton != null && consentButton.getVisibility() != View.VISIBLE && GDPRCheckActivity.isGdprCountry(this))
			    consentButton.setVisibility(View.VISIBLE);
		}
		else
			pendingShowAds = true;
	}
	
	public void hideAdsAndButtons()
	{
		if(resumed)
		{
			pendingHideAds = false;
			if(bannerAds != null && bannerAds.getVisibility() != View.GONE)
				bannerAds.setVisibility(View.GONE);
			if(removeAdsButton != null && removeAdsButton.getVisibility() != View.GONE)
				removeAdsButton.setVisibility(View.GONE);
			if(consentButton != null && consentButton.getVisibility() != View.GONE)
			    consentButton.setVisibility(View.GONE);
		}
		else
			pendingHideAds = true;
	}

	@Override
	public void onFinalScore(int score)
	{
		// Nothing is submitted until sign-in has set up the leaderboard client. The submit result
		// is only logged.
		if(!signedIn || leaderboardsClient == null)
			return;
		SnakeGame.log("[GooglePlaySservices] Submitting score "+score);
        leaderboardsClient.a(getString(R.string.leaderboard_id), (long)score)
                .a(new b.b.a.a.h.b_2<h>()
                {
                    @Override
                    public void a(b.b.a.a.h.e<h> task)
                    {
                        if(task.d()) 
                        {
                            SnakeGame.log("[GooglePlaySservices] Submitting score succesfull");
                        }
                        else
                        	SnakeGame.log("[GooglePlaySservices] Submitting score failure: "+task.a());
                    }
                });		
	}
	
	private void onSignedIn(GoogleSignInAccount account)
	{
		// Recording the sign-in makes onResume try silent sign-in on later starts.
		Prefs.setSignedInOnce(this);
		signedIn = true;
        leaderboardsClient = com.google.android.gms.games.b_2.b(this, account);
        com.google.android.gms.games.c playersClient = com.google.android.gms.games.b_2.a(this, account);
        if(playersClient != null)
        {
	        playersClient.a(findViewById(R.id.main_layout));
        }
        SnakeGame.log("[GooglePlaySservices] sign in and we have _leaderBoardsClient?"+(leaderboardsClient != null));
        leaderboardsClient.a(
                resources.getString(R.string.leaderboard_id),
                2, 0)
                .a(new b.b.a.a.h.c<com.google.android.gms.games.a_2<com.google.android.gms.games.l.c>>() {
                    @Override
                    public void onSuccess(final com.google.android.gms.games.a_2<com.google.android.gms.games.l.c> task) {
                        SnakeGame.log("[GooglePlaySservices] we are about to get score from server.");
                        com.google.android.gms.games.l.c lbs = task.a();
                        boolean isStale = task.b();
                        SnakeGame.log("[GooglePlaySservices] we are about to get score from server. lbs is null? "+(lbs == null)+" isStale="+isStale);
                        // A non-stale server score higher than the local best replaces it in Prefs
                        // and in the game. For example, a server score of 120 against a local 90
                        // sets both to 120.
                        if(!isStale && lbs != null)
                        {
                        	int scoreFromServer = (int)lbs.X();
                        	SnakeGame.log("[GooglePlaySservices] score from server="+scoreFromServer);
                        	if(scoreFromServer > Prefs.getTopScore(MainActivity.this))
                        	{
                        		Prefs.setTopScore(MainActivity.this, scoreFromServer);
                        		snakeGame.setHighScore(scoreFromServer);
                        	}
                        }
                    }
                });
	}
	
	public void showLeaderboard()
	{
		if(leaderboardsClient != null)
        {
            // Opens the returned leaderboard intent. onActivityResult has no branch for 9004, so
            // its result is ignored. A missing activity is also skipped without a message.
            leaderboardsClient.a(resources.getString(R.string.leaderboard_id), 2).a(
                    new b.b.a.a.h.c<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                    		try
                    		{
                        		startActivityForResult(intent, 9004);
                    		}catch(ActivityNotFoundException e)
                    		{
                    		}                        }
                    });
        } 
	}
	
	public void openLeaderboardOrSignIn()
	{
		// Without a sign-in, the leaderboard button starts the interactive sign-in instead.
		if(signedIn)
			showLeaderboard();
		else
			startGoogleSignIn();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial)
	{
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
	{
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial)
	{
		loadingLayout.setVisibility(View.INVISIBLE);
		// The recorded time drives the two-minute gap between interstitials in showInGameLoading.
		Prefs.setLastTimeAd(this);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial)
	{
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial)
	{
		loadingLayout.setVisibility(View.INVISIBLE);
		// Preloads the next interstitial as soon as this one closes.
		if(interstitialAds != null)
			interstitialAds.load();
	}
	
	public void showInGameLoading()
	{
		// An interstitial comes only when ads were not bought, more than 2 minutes (120000 ms)
		// have passed since the last ad, and one is loaded. For example, with the last ad 90
		// seconds ago, the game just resets.
		if(!BillingManager.hasRemovedAds(this) &&
				(System.currentTimeMillis() - Prefs.getLastTimeAd(this) > 2 * 60 * 1000) &&
				interstitialAds.isLoaded())
		{
			loadingLayout.setVisibility(View.VISIBLE);
			dismissGameEndAndReset();
			// Cancels any earlier task so only one timer task is pending.
			if(loadingTimer != null)
				loadingTimer.cancel();
			loadingTimer = new Timer();
			loadingTimer.schedule(new InterstitialTimerTask(), getResources().getInteger(R.integer.loadingScreen_inGameView_duration));
		}
		else
			dismissGameEndAndReset();
	}
	
	@Override
	public void onBannerExpanded(MoPubView banner) {
		
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		
	}

	private void dismissGameEndAndReset()
	{
		// gameEndDialog is set in onCreateDialog, so the game-end dialog must have been created
		// before this runs.
		gameEndDialog.dismiss();
		snakeGame.restart();		
	}
	
	private void startIconShakeThread()
	{
		// The null check keeps at most one shake thread running.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && iconThread == null)
		{
			iconThread = new IconShakeThread();
			iconThread.start();
		}
	}
	
	private void stopIconShakeThread()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Clearing the flag and interrupting the sleep ends the loop. Dropping the reference
			// lets the next start create a new thread.
			iconShakeRunning = false;
			if(iconThread != null)
			{
				iconThread.interrupt();
				iconThread = null;
			}
		}
	}
	
	public class IconShakeThread extends Thread
	{
		@Override
		public void run()
		{
			// Sets the flag back to true at start, because stopIconShakeThread may have cleared
			// it; a thread that is no longer iconThread leaves the loop all the same.
			iconShakeRunning = true;
			while(iconShakeRunning && iconThread == this)
			{
				try
				{
					// Every 5 seconds it posts to the main handler. The posted code picks a random
					// one of the four top-app buttons and shakes it only if the activity is
					// resumed and the button is visible. An interrupt during the sleep is caught
					// below, and the loop re-checks the flag and the current thread.
					Thread.sleep(5000);
					handler.post(new Runnable()
					{						
						@Override
						public void run()
						{
							if(resumed)
							{
								Random rand = new Random();
								int index = rand.nextInt(topAppButtonIds.length);
								View view = findViewById(topAppButtonIds[index]);
								if(view != null && view.getVisibility() == View.VISIBLE)
									view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.icon_shake));
							}							
						}
					});
					
				}catch(Exception ignore){}
			}
		}
	}
}
