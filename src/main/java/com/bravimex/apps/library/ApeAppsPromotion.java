package com.bravimex.apps.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ApeAppsPromotion {

	private  Context context;
	
	private   String applicationID;
	private   String platform;
	private   String applicationVersion;
	private   String applicationName;
	private   String packageName;
	private   String localizedName;
	private   String marketName;
	private   String rateURL;
	private   String shareURL;
	private   String updateLocation;
	private   String featuredPrefix;
	private   int    run_count = 0;
	private   int    gPlayCode = 0;
	private   boolean updateAvailable = false;
	private   ProgressDialog mProgressDialog;

	/**
	 * Create a new instance of ApeAppsPromotion.  Use this to create any Ape 
	 * content that is funneled to Ape Apps Market from this app.  This will 
	 * check markets to see if you are calling from a Google Play market
	 * application version (platform 2) if this app is not found on Google
	 * Play.  If so, it will switch this app to platform 1.  You can also use
	 * this interface to present rate screens and update screens.
	 * 
	 * @param c              Context used for preferences and the package manager
	 * @param appName        Your app name (in English)
	 * @param apeMarketId         Your apeMarket ID
	 * @param appVersion     Your app version
	 * @param newPackageName Your app's package name
	 * @param currentPlatform    The platform of this app (1=Ape Market, 2=Google Play, 
     *                       3=Amazon Appstore, 7=SlideMe, 8=Opera Mobile Store, 9=Anzhi Market)
	 * @param appNameLocalized         The name of the app as presented in the device's localized message
	 */
	public ApeAppsPromotion(Context c, String appName, String apeMarketId, String  appVersion, String newPackageName, String currentPlatform, String appNameLocalized)
	{
		
		this.context = c;
		this.applicationName = appName;
		this.applicationID = apeMarketId;
		this.applicationVersion = appVersion;
		this.packageName = newPackageName;
		this.platform = currentPlatform;
		this.localizedName = appNameLocalized ;
		
		SharedPreferences app_preferences = c.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);


// if we're running on android platform 2 on a device that has the Google Play market installed,
// check if we need to switch to platform 1

		if(hasGooglePlayMarket())
		{
			gPlayCode = 1;
		    boolean appIsOnGPlay = app_preferences.getBoolean("app_is_on_google_play",	true);
			
			// The stored flag comes from the background check started in an earlier run, so a
			// result only takes effect on the next construction. It defaults to true, so until a
			// check has written false, platform 2 stays on 2 here.
			if(this.platform.contentEquals("2") && !appIsOnGPlay)
			{
				this.platform = "1";
			}	
			// Runs asynchronously and only writes the preference. The platform and URLs chosen
			// below for this instance are not affected by its result.
			CheckIfOnGooglePlay cog = new CheckIfOnGooglePlay();
			
		    cog.execute();
		}

		//if this is android platform 2, but there is no Google Play Store app, switch it to platform 1.
		
		if (this.platform.contentEquals("2") && gPlayCode == 0){
			this.platform = "1";
		}
		
		this.marketName = "Ape Market";
		String apeMarketUrlName = this.applicationName.toLowerCase();
		apeMarketUrlName = apeMarketUrlName.replace(" ", "-");
		
		this.rateURL = "http://market.ape-apps.com/"+apeMarketUrlName+".html";
		this.shareURL = this.rateURL;
		this.featuredPrefix = "http://market.ape-apps.com/app.php?app=";
		
		if(this.platform.contentEquals("2"))
		{
			this.rateURL = "market://details?id="+this.packageName;
			this.shareURL = "http://play.google.com/store/apps/details?id="+this.packageName;
	        this.featuredPrefix = "market://details?id=";
	        this.marketName = "Google Play";
		}
		
		if(this.platform.contentEquals("3"))
		{
			this.rateURL = "amzn://apps/android?p="+this.packageName;
			this.shareURL = "http://www.amazon.com/gp/mas/dl/android?p="+this.packageName;
	        this.featuredPrefix = "amzn://apps/android?p=";
	        this.marketName = "Amazon Appstore";
		}
		
		if(this.platform.contentEquals("7"))
		{
			this.rateURL = "sam://details?id="+this.packageName;
			this.shareURL = "http://slideme.org/app/"+this.packageName;
	        this.featuredPrefix = "sam://details?id=";
	        this.marketName = "SlideMe";
		}
		
        // Platforms 8 and 9 change only the market name and keep the Ape Market rate, share and
        // featured URLs set above.
        if(this.platform.contentEquals("8"))
        {
            this.marketName = "Opera Mobile Store";
        }

        if(this.platform.contentEquals("9"))
        {
          this.marketName = "Anzhi Market";
        }


		//read the preferences for Ape Apps from shared preferences.  The preferences name is
		//'aap_prefs.'  If you want to clear the user's rating actions, or the 
		//auto-updater state, clear the shared preferences file.
		if(!this.applicationID.contentEquals("0"))
		{
	
			int updateCount = app_preferences.getInt("updateCount", 0);
			run_count = app_preferences.getInt("run_count", 0);
			this.updateAvailable = app_preferences.getBoolean("update_ready", false);
		    this.updateLocation = app_preferences.getString("update_location","0");
		    
		    //check for a new update every few runs
			if(updateCount > 5){
				
				//don't check for updates on platform 2 or 3
				if(!this.platform.contentEquals("2") && !this.platform.contentEquals("3"))
				{
					updateCount = 1;
					new checkForUpdate().execute();
				}
			}
			
			// run_count is incremented here, so presentRateIfTime sees 5 on the fifth construction
			// (reads 4, stores 5).
			updateCount++;
			run_count++;
			
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putInt(
					"run_count", run_count);
			editor.putInt(
					"updateCount", updateCount);
			editor.commit();
			}
	}

	
	/**
	 * Get the name of the Market you are using
	 * @return market name (eg, Google Play, Amazon Appstore, SlideMe, Ape Market)
	 */
	public   String getMarketName(){
		return this.marketName;
		}
	
	/**
	 * Get the platform code (1, 2, 3, 7, 8 or 9)
	 * @return platform
	 */
	public   String getPlatform(){
		return this.platform;
		}


	
	/**
	 * Get the URL for rating this app
	 */
	public   String getRateURL(){
		return this.rateURL;
		}
	
	
	/**
	 * Get the URL for sharing this app
	 */
	public   String getShareURL(){
		return this.shareURL;
		}
	
	/**
	 * Get the URL for where your app is featured
	 * (market://details?id=, http://market.ape-apps.com/app.php?app=, etc)
	 */
	public   String getFeaturePrefix(){
		return this.featuredPrefix;
		}


	/**
	 * Determine if it's time to present a rate request screen.  We don't do this
	 * on the first run of the app; it is shown on the fifth run.
	 * @param contextPassed The activity context to present this under.
	 */
	public   void presentRateIfTime(Context contextPassed){
		// Exact match on 5. After the user accepts, the count is 99 and keeps growing past 5, so
		// the prompt never returns. After a decline it restarts from 0.
		if(run_count == 5)
				{ping_for_rate(contextPassed);}
		return;
		}
	
	
	/**
	 * Intent uri action launch for market:details market URIs on different platforms
	 * @param contextPassed The activity context to present this under.
	 */
	public   void launchRateUri(Context contextPassed){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(this.rateURL));
		contextPassed.startActivity(intent);
		return;
		}
	
	

	
	private   void ping_for_rate(final Context c){
		{
		      	AlertDialog.Builder builder = new AlertDialog.Builder(c);
		      	builder.setTitle(c.getString(R.string.rate_me_nagger_title) + " "+this.localizedName);
		     	builder.setCancelable(true);
		     	
		    	builder.setPositiveButton(c.getString(R.string.dialog_ok_option), new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int id) {
			       		// 99 is any value above 5. It is persisted before launching so the prompt
			       		// is not repeated even if the launch fails.
			       		ApeAppsPromotion.this.run_count = 99;
			       		SharedPreferences app_preferences = ApeAppsPromotion.this.context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
		            	SharedPreferences.Editor editor = app_preferences.edit();	
		       			editor.putInt("run_count", run_count);
		       			editor.commit();
					    ApeAppsPromotion.this.launchRateUri(c);
		    	        }
		       		});
		    	
		       	builder.setNegativeButton(c.getString(R.string.dialog_harsh_no),
		    		    				new DialogInterface.OnClickListener() {
		    	    					public void onClick(DialogInterface dialog, int id) {
		    	    						// Declining or cancelling restarts the count, so the
		    	    						// prompt shows again five runs later.
		    	    						ApeAppsPromotion.this.resetRunCount();
		    	                            }
		    	      	                    });
		    	
		       	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		  	    	@Override
		 	    	public void onCancel(DialogInterface dialog) {
		    			ApeAppsPromotion.this.resetRunCount();	   				
		    	}       	
		       	});	    	   		
		    	
		    	builder.setMessage(c.getString(R.string.general_greeting) + 
		            "  "+ c.getString(R.string.general_thanks_for) + " " + this.localizedName + "." +
		             "  "+ c.getString(R.string.rate_me_nagger_plea));
		    	builder.create().show(); 
		      	}
		return;
		}
	
	
	/**
	 * Reset the run count (eg, because the user declined to rate the app)
	 */
	private   void resetRunCount(){
		this.run_count = 0;
		SharedPreferences app_preferences =  this.context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = app_preferences.edit();
		editor.putInt("run_count", this.run_count);
		editor.commit();
		return;
		}
	
	/**
	 * Check if there is an update to this app available.  This shared preference is checked
	 * every few runs (never on the first run).
	 * @return update ready
	 */
	public   boolean updateReady(){
		return this.updateAvailable;
		}
	
	/**
	 * Presents an auto updater screen to the user for each time it's called.  If no
	 * update is available, a message saying so is shown instead.  Use in conjunction
	 * with updateReady() to only present it when you decide the user should see it:
	 * if(updateReady()){presentUpdate(c);}
	 * @param c The activity context to present this under.
	 */
	public   void presentUpdate(final Context c){
		 		
		 if(!this.updateAvailable){		 
			 	AlertDialog.Builder builder = new AlertDialog.Builder(c);
		      	builder.setTitle(c.getString(R.string.auto_updater_no_update_header));
		     	builder.setCancelable(true);
		     	
		    	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int id) {
		    	    	
		    	    	}
		       		});
		    	
		       	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		  	    	@Override
		 	    	public void onCancel(DialogInterface dialog) {	   				
		    	}       	
		       	});	    	   		
		    	
		    	builder.setMessage(c.getString(R.string.auto_updater_no_update_message) + " " + this.localizedName + ".");
		    	builder.create().show();
		 	 }else{
	        	AlertDialog.Builder builder = new AlertDialog.Builder(c);
		      	builder.setTitle(c.getString(R.string.auto_updater_update_available_header));
		     	builder.setCancelable(true);
		     	
		    	builder.setPositiveButton(c.getString(R.string.dialog_download), new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int id) {
			       		
			       		// The host must equal market.ape-apps.com exactly, including subdomains,
			       		// to download in-app. Any other location is handed to whatever activity
			       		// handles the URI.
			       		if("market.ape-apps.com".equals(Uri.parse(ApeAppsPromotion.this.updateLocation).getHost())){
			       			ApeAppsPromotion.this.downloadAndInstallApp(ApeAppsPromotion.this.updateLocation, c);
			       		}else{
			       			
			       			//not hosted on Ape Market: open the update location in whatever handles it
			       			
					        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
					        		Uri.parse(ApeAppsPromotion.this.updateLocation));
					        c.startActivity(goToMarket);
			       			
			       		}
		    	        }
		       		});
		    	
		       	builder.setNegativeButton(c.getString(R.string.dialog_soft_no), new DialogInterface.OnClickListener() {
		    	    					public void onClick(DialogInterface dialog, int id) {
				    	                  // User cancelled the dialog
		    	                            }
		    	      	                    });	    	
		    	
		     	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    		    @Override
		    		 public void onCancel(DialogInterface dialog) {	
		    		    		
		    		    	}
		    		 	});		    		 	
		       	
		    	builder.setMessage(c.getString(R.string.auto_updater_update_available_prompt)+ " " + this.localizedName + ".  " + c.getString(R.string.auto_updater_update_available_reason));
		    	builder.create().show(); 
		    	
		 	    }
		
		return;
		}
	
	public   boolean hasGooglePlayMarket(){

		List<ResolveInfo> marketHandlers = getMarketHandlers();
				
	        for (ResolveInfo handler : marketHandlers) {
	        	// This is a substring match, so any handler whose package name contains this text
	        	// counts as Google Play.
	        	if(handler.activityInfo.packageName.contains("com.android.vending")){
	        		return true;
	        	}
	        }
	        
	        return false;
		}
	
	/**
	 * Get the list of Market handler apps on this device
	 * @return List of market apps
	 */
	public   List<ResolveInfo> getMarketHandlers(){
    	
    	String URL = "market://search?q=foo";
	
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(URL));
    	final PackageManager manager = this.context.getPackageManager();
    
    	return manager.queryIntentActivities(intent, 0);
    }

	/**
	 * Download and install an app from URL (used by updater)
	 * @param url  URL of the app
	 * @param c  Activity context
	 */
	public   void downloadAndInstallApp(String url, Context c){

		mProgressDialog = new ProgressDialog(c);
		mProgressDialog.setMessage(c.getString(R.string.auto_updater_downloading_indicator)+"...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		
		// execute this when the downloader must be fired
		final DownloadTask downloadTask = new DownloadTask(c);
		// The task's onPreExecute shows mProgressDialog, so the dialog must be configured before
		// execute.
		downloadTask.execute(url);

		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Requests cancellation with interruption. doInBackground checks isCancelled
				// between reads, and AsyncTask then calls onCancelled instead of onPostExecute.
				downloadTask.cancel(true);
			}
		});
		
	}

	public   String getAppVersion(){return this.applicationVersion;}


	private class CheckIfOnGooglePlay extends AsyncTask<String, Integer, Boolean> {
				
		@Override
		protected Boolean doInBackground(String... sUrl) {
			HttpURLConnection connection = null;

			try {
				URL url = new URL("https://play.google.com/store/apps/details?id="+ApeAppsPromotion.this.packageName);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 404 when app is not found
				if (connection.getResponseCode() == 404) {
					return false;
				}

			} catch (Exception e) {
				return true;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			SharedPreferences app_preferences =  ApeAppsPromotion.this.context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = app_preferences.edit();	
			editor.putBoolean("app_is_on_google_play",result);
			editor.apply();


		}
	}


	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user 
			// presses the power button during download
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
			getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report 
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode() 
					+ " " + connection.getResponseMessage();
				}

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				// Always the same file name in the cache directory, so each download overwrites
				// the previous one.
				output = new FileOutputStream(new File(context.getCacheDir(), "temp.apk"));

				byte data[] = new byte[4096];
				// total is a long so total * 100 cannot overflow int for large files. For example,
				// 2048 of 4096 bytes gives 50.
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
				// allow canceling with back button
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
				// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// A non-null return is an error message shown in the toast. null means success, or
				// cancellation, which never reaches onPostExecute.
				return e.toString();
			} finally {
				try {
					if (output != null)
					output.close();
					if (input != null)
					input.close();
				} catch (IOException ignored) { }
					if (connection != null)
					connection.disconnect();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				mWakeLock.release();
				mProgressDialog.dismiss();


				if (result != null) {

					Toast.makeText(context,context.getString(R.string.auto_updater_download_error)+": " + result, Toast.LENGTH_LONG).show();
					return;

				}else {
					Toast.makeText(context,	context.getString(R.string.auto_updater_download_complete), Toast.LENGTH_SHORT).show();
				}

				String PATH = new File(context.getCacheDir(), "temp.apk").getPath();
				File outFile = new File( PATH );
				// The file is made readable and handed to the installer only after its package
				// name and signatures match the running app.
				if (!matchesInstalledSignature(PATH)) {
					Toast.makeText(context, context.getString(R.string.auto_updater_download_error), Toast.LENGTH_LONG).show();
					return;
				}
				// the app's own folder is private: the installer may read the package, no app may write it
				outFile.setReadable(true, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType( Uri.fromFile( outFile ), "application/vnd.android.package-archive");

				context.startActivity(intent);

			}

			@Override
			protected void onCancelled() {
				mWakeLock.release();
			}

			/**
			 * Returns true only when the archive's package name equals this app's and both
			 * signature sets are non-empty and equal. Order is ignored. Any exception yields
			 * false.
			 */
			private boolean matchesInstalledSignature(String archivePath) {
				try {
					PackageManager pm = context.getPackageManager();
					PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
					if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
						return false;
					}
					if (!context.getPackageName().equals(archive.packageName)) {
						return false;
					}
					PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
					if (installed.signatures == null || installed.signatures.length == 0) {
						return false;
					}
					return new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
				} catch (Exception e) {
					return false;
				}
			}
		}
	
		
		private class checkForUpdate extends AsyncTask<String, Void, String> {

		    @Override
		    protected String doInBackground(
		    		String... params) {

				// "fail" marks a network or read error and leaves the stored state untouched.
				// readLine returns null on an empty body, which is also ignored.
				String result = "fail";
				
				try {
					String urlstring = "https://market.ape-apps.com/app_resources/new_check_for_updates.php"
							+ "?a=" + ApeAppsPromotion.this.applicationID + "&v=" + ApeAppsPromotion.this.applicationVersion + "&p=" + ApeAppsPromotion.this.platform;
	    		URL updateCheckUrl = new URL(urlstring);
				URLConnection conn = updateCheckUrl.openConnection();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(
						conn.getInputStream()));
				result = in.readLine();
				in.close();
				} catch (Exception e) {
				}
		    	
		    return result;
		    }
		    
		    @Override
		    protected void onPostExecute(String result) {
		    	SharedPreferences app_preferences =  ApeAppsPromotion.this.context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
			 	SharedPreferences.Editor editor = app_preferences.edit();	
			 	// Only the first line of the response is used. "current" clears the flag. A blank
			 	// line keeps whatever was stored. Any other text is taken as the update location.
			 	if(result != null){
				 	if(!result.contentEquals("fail")){
				 		if(result.contentEquals("current")){
				 			editor.putBoolean("update_ready", false);
				 			editor.apply();
				 		}else{
		    				if(result.trim().length() < 1){
		    					//blank response: do nothing
		    				}else{
			    				//there's an update available.
				     			ApeAppsPromotion.this.updateLocation = result;
			    				// The in-memory fields are updated too, so updateReady and
			    				// presentUpdate on this same instance see the update without
			    				// reconstructing it.
			    				ApeAppsPromotion.this.updateAvailable = true;
				    			editor.putBoolean("update_ready", true);
				    			// The location is stored together with update_ready, so a later
				    			// run that reads update_ready as true also gets its location
				    			// rather than the "0" default.
				    			editor.putString("update_location", ApeAppsPromotion.this.updateLocation);
				     			editor.apply();
		    				}
		    			}
				 	}
			 	}
		        	
		    }
	}
}
