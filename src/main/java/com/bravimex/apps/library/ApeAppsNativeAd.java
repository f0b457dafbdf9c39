/*
 * Shows a self-hiding promotional banner view for one app, styled by a platform code and filled
 * from a JSON reply. The constructor inflates one of three layouts, sets store text, price color
 * and download button image, then hides the view and wires its click handler. juiceUpBanner stores
 * the unit id and calls refreshAd, which hides the view and starts a fetchBanner task. Its
 * background step reads the HTTP body through readStream, and its UI step parses name, icon and
 * url, applies colors, draws a QR code for the TV layout and only then shows the view.
 * setBlendColor only takes effect if it is called before the reply is handled.
 */
package com.bravimex.apps.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ApeAppsNativeAd extends LinearLayout{
	private ImageView appIcon;
	private ImageView downloadButton;
	private TextView appName;
	private TextView appPrice;
	private TextView appStore;
	private ImageView qrCodeView;
	private LinearLayout adBackground;
	/**
	 * Sent as the "a" query parameter; stays "0" until juiceUpBanner sets it.
	 */
	private String adUnitId = "0";
	private String platform;
	private String downloadLink;
	private boolean inLine = false;
	private boolean forTv = false;
	/**
	 * Read when the reply is handled; only a value containing "#" is treated as a color, so the
	 * default "0" keeps the standard styling.
	 */
	private String blendColor = "0";
	
	
	/**
	 * p is the platform code sent to the server and used to pick store styling; isForTV takes
	 * precedence over isInLine when choosing the layout.
	 */
	public ApeAppsNativeAd(Context context, String p, boolean isInLine, boolean isForTV) {
	    super(context);
	    inLine = isInLine;
	    forTv = isForTV;
	    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    if(forTv){
	    	layoutInflater.inflate(R.layout.ape_apps_tv_ad_layout, this);
	    }else if(inLine){ 
	    	layoutInflater.inflate(R.layout.inline_ape_apps_ad, this);
	    }else{
		    
		    layoutInflater.inflate(R.layout.ape_apps_native_ad_layout, this);
	    }
	    // The same ids are looked up whichever layout was inflated; appPrice and downloadButton
	    // are null-checked below, so layouts without them are tolerated.
	    appIcon = (ImageView)findViewById(R.id.aana_app_icon);
	    downloadButton = (ImageView)findViewById(R.id.aana_download_button);
	    appName = (TextView)findViewById(R.id.aana_app_name);
	    appPrice = (TextView)findViewById(R.id.aana_app_price);
	    appStore = (TextView)findViewById(R.id.aana_app_store);
	    adBackground = (LinearLayout)findViewById(R.id.aana_bg);
	    platform = p;
	    
	    if(forTv){
	    	appStore.setText("Find it on the Sample Store\n\nstore.example");
	    }else{
	    	appStore.setText("on the Sample Store.");
	    }
	    // Store defaults are set first, and a matching platform code below overrides them.
	    if(appPrice != null){
	    	appPrice.setTextColor(Color.parseColor("#a67c60"));
	    }
	    
	    if(downloadButton != null){
	    	downloadButton.setImageResource(R.drawable.apemarket_download_button);
	    }
	    // Platform codes: "2" Google Play, "3" Amazon, "7" SlideMe; anything else keeps the default store
	    if(p.contentEquals("2")){
	    	if(forTv){
	    		appStore.setText("Find it on Google Play");
	    	}else{
	    		appStore.setText("on Google Play.");
	    	}
	    	if(appPrice != null){
	    		appPrice.setTextColor(Color.parseColor("#a4c739"));
	    	}
	    	if(downloadButton != null){
	    		downloadButton.setImageResource(R.drawable.android_download_button);
	    	}
	    }else if(p.contentEquals("3")){
	    	if(forTv){
	    		appStore.setText("Find it on the Amazon App Store");
	    	}else{
	    		appStore.setText("on the Amazon App Store.");
	    	}
	    	if(appPrice != null){
	    		appPrice.setTextColor(Color.parseColor("#ff9900"));
	    	}
	    	if(downloadButton != null){
	    		downloadButton.setImageResource(R.drawable.amazon_download_button);
	    	}	    	
	    }else if(p.contentEquals("7")){
	    	if(forTv){
	    		appStore.setText("Find it on the SlideMe Market");
	    	}else{
	    		appStore.setText("on the SlideMe Market.");
	    	}
	    	if(appPrice != null){
	    		appPrice.setTextColor(Color.parseColor("#009999"));
	    	}
	    	if(downloadButton != null){
	    		downloadButton.setImageResource(R.drawable.slideme_download_button);
	    	}	    	
	    }
	    // Stays hidden until a banner reply has been parsed.
	    this.setVisibility(View.GONE);
	    this.setOnClickListener(adClicked);
	}
	public void setBlendColor(String color){
		blendColor = color;
	}
	/**
	 * Call after construction; each call starts a new network fetch.
	 */
	public void juiceUpBanner(String unitId){
		adUnitId = unitId;
		refreshAd();
	}
	
	private OnClickListener adClicked = new OnClickListener(){
		public void onClick(View v) {
			// downloadLink stays null until a reply with a nonempty url arrives, so clicks before
			// that do nothing.
			if(downloadLink != null){
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
				getContext().startActivity(browserIntent);
				
			}
		}
	};
	private void refreshAd(){
		// Hidden during the fetch; if the fetch or parsing fails, the view stays gone.
		this.setVisibility(View.GONE);
		// For platform "2" and unit "abc", the request ends with ?p=2&a=abc.
		String apiURL = "https://store.example/app_resources/native_banner.php?p="+platform+"&a="+adUnitId;
		new fetchBanner().execute(apiURL);
	}
	private class fetchBanner extends AsyncTask<String, Void, String>{
		/**
		 * Runs off the UI thread; any exception, including an error status making getInputStream
		 * throw, yields null, which onPostExecute ignores.
		 */
		protected String doInBackground(String... api){
			String ret = null;
			HttpURLConnection urlConnection = null;
			try{
				URL url = new URL(api[0]);
				urlConnection = (HttpURLConnection)url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				ret = readStream(in);
			}catch(Exception e){
			}finally{
				if(urlConnection != null){urlConnection.disconnect();}
			}
			return ret;
		}
		
		@SuppressLint("DefaultLocale")
		protected void onPostExecute(String data){
			if(data != null){
				JSONObject jo;
				try{
					jo = new JSONObject(data);
				}catch(Exception e){
					return;
				}
				// Absent keys leave empty strings, while a failed read of a present key returns
				// early and keeps the view hidden.
				String appNameStr = "";
				String iconUrl = "";
				String dlURL = "";
				if(jo.has("name")){
					try{
						appNameStr = jo.getString("name");
					}catch(Exception e){return;}
				}
				if(jo.has("icon")){
					try{
						iconUrl = jo.getString("icon");
					}catch(Exception e){return;}
				}
				if(jo.has("url")){
					try{
						dlURL = jo.getString("url");
					}catch(Exception e){return;}
				}
				appName.setText(appNameStr);
				// An empty dlURL is stored as no link, so a click opens nothing.
				downloadLink = dlURL.length() > 0 ? dlURL : null;
				ImageLoader.getInstance().displayImage(iconUrl,appIcon);
				// Inline banners keep their layout's colors; others take blendColor when it
				// contains "#", with ThemeSetter choosing the text color, and otherwise get a dark
				// grey background except on TV.
				if(!inLine){
				if(blendColor.contains("#")){
					adBackground.setBackgroundColor(Color.parseColor(blendColor));
					String textColor = ThemeSetter.getForeground(blendColor);
					appName.setTextColor(Color.parseColor(textColor));
					appStore.setTextColor(Color.parseColor(textColor));
					Log.d("ApeAppsNativeAd","Blending "+blendColor);
				}else{
					if(!forTv){
						adBackground.setBackgroundColor(Color.parseColor("#333333"));
					}
				}
				}
				if(forTv){
					try{
						if(blendColor.contains("#")){
							// Expects a RelativeLayout parent; any other parent throws into the
							// empty catch and its background is left unchanged.
							RelativeLayout ad = (RelativeLayout)ApeAppsNativeAd.this.getParent();
							ad.setBackgroundColor(Color.parseColor(blendColor));
						}
					}catch(Exception e){}
					qrCodeView = (ImageView)findViewById(R.id.aana_app_qr_code);
				    try{
				    	String QRUrl ="http://catalog.example/"+appNameStr.toLowerCase().replace(" ", "-")+"/";
				        MultiFormatWriter writer = new MultiFormatWriter();
				        int size = 300;
				        // The 300 by 300 matrix is copied to an RGB_565 bitmap with set bits black
				        // and the rest white; an encoding failure hides the QR view instead.
				        BitMatrix bm = writer.encode(QRUrl, BarcodeFormat.QR_CODE, size, size);
				        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
				        // Draw the QR matrix pixel by pixel
				        for (int x = 0; x < size; x++) {
				            for (int y = 0; y < size; y++) {
				                bitmap.setPixel(x, y, bm.get(x, y) ? Color.BLACK : Color.WHITE);
				            }
				        }
				        qrCodeView.setVisibility(View.VISIBLE);
				        qrCodeView.setImageBitmap(bitmap);
				    }catch (Exception e){
				    	qrCodeView.setVisibility(View.GONE);
				    }
				}
				// Reached only after every field was read, so the view appears with its new
				// content.
				ApeAppsNativeAd.this.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Appends a newline after every line, so "a\nb" becomes "a\nb\n"; on a read error it logs and
	 * returns what was read so far, and the stream is closed either way.
	 */
	private static String readStream(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	      while ((line = reader.readLine()) != null) {
	        sb.append(line).append("\n");
	      }
	    } catch (IOException e) {
	      Log.e("ApeAppsNativeAd", "IOException", e);
	    } finally {
	      try {
	        is.close();
	      } catch (IOException e) {
	        Log.e("ApeAppsNativeAd", "IOException", e);
	      }
	    }
	    return sb.toString();
	}
}
