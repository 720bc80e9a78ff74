package com.ralletec.RugbyTry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Timer;
import java.util.TimerTask;

public class TouchdownRunActivity extends Activity {
	/**
	 * Effects pool created in onCreate with up to five streams; every playSound task loads into
	 * it, and onDestroy releases it.
	 */
	static SoundPool _soundPool;
	/**
	 * Holds the id of the latest effects load; playback itself uses the id passed to the
	 * load-complete listener.
	 */
	static int _mySoundId;
	static AssetManager _assetManager;
	static SoundPool _musicPool;
    	/**
    	 * _menuMusicId holds the id of the current music track, loaded by playMusic and paused by
    	 * stopMusic.
    	 */
    	static int _menuMusicId, _gameplayMusicId;
    	static AssetManager _musicAssetManager;
	/**
	 * Static, like the music pool it tells of; onDestroy clears it as it releases that pool.
	 */
	static boolean _playingMusic = false;

	private WebView _wv;
	private AdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Five simultaneous streams on the music stream; the last argument is the sample-rate
		// quality, left at its default of 0.
		_soundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
		_assetManager = getAssets();
		_musicAssetManager = getAssets();


		_wv = findViewById(R.id.web_engine);

		// In Android, a WebView defaults to not having JavaScript turned on
		// -- make sure it's turned on for this app!

		// Configure the WebView Settings
		WebSettings wvSettings = _wv.getSettings();
		wvSettings.setJavaScriptEnabled(true);
		// Hide the zoom buttons and keep the page at its own scale rather than shrinking it to fit
		// the screen.
		wvSettings.setDisplayZoomControls(false);
		wvSettings.setLightTouchEnabled(false);
		wvSettings.setLoadWithOverviewMode(false);

		_wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				
	            		// A new Timer for each navigation; its tasks run on that timer's
	            		// background thread, not the UI thread.
	            		Timer timer = new Timer();
				
				// the page calls back into the app through "fake://myApp/<command>:" urls
				String commandPrefix = (url.length() >= 23) ? url.substring(0, 23) : url;
				if (commandPrefix.equals("fake://myApp/playSound:")) {
					String payload = url.substring(commandPrefix.length());
					
					int totalSounds = 0;
					
					// The payload is colon-separated sound names: "kick:cheer" plays
					// www/sounds/kick.mp3 at 0 ms and www/sounds/cheer.mp3 at 100 ms.
					String sounds[] = payload.split(":");
					
					// loads and plays one sound once its scheduled delay has passed
					class PlaySoundTask extends TimerTask {
						private String soundPath;

						PlaySoundTask(String soundPath) {
							this.soundPath = soundPath;
						}

						@Override
						public void run() {
							try {
								// A missing asset is only logged; the listener below is still
								// installed.
								_mySoundId = _soundPool.load(_assetManager.openFd(soundPath), 1);
							}
							catch (IOException e) {
								e.printStackTrace();
							}

							// The listener plays whichever sample finishes loading, by the id it
							// is given, and it replaces any listener set earlier on the shared
							// pool.
							_soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
								@Override
								public void onLoadComplete(SoundPool soundPool, int sampleId,
										int status) {
									_soundPool.play(sampleId, 1, 1, 0, 0, 1);
								}
							});
						}
					}
					
					// sounds are spaced 100 ms apart
					for ( String snd : sounds ) {
						String soundPath = "www/sounds/"+snd+".mp3";
		        		        timer.schedule(new PlaySoundTask(soundPath), (totalSounds*100));
		        		        totalSounds ++;
					}
					
				}
				
				
				
				else if (commandPrefix.equals("fake://myApp/saveScore:")) {
					String payload = url.substring(commandPrefix.length());
					
					// The payload is stored as it is; getScore reads its first line back on the
					// next launch.
					saveScore(payload);
				}
				
				
				
				
				else if (commandPrefix.equals("fake://myApp/saveEmail:")) {
					String payload = url.substring(commandPrefix.length());
					
					saveEmail(payload);
				}
				
				else if (commandPrefix.equals("fake://myApp/submitKip:")) {
					// nothing to do
				}
				
				else if (commandPrefix.equals("fake://myApp/playMusic:")) {
					
					// While a track is flagged as playing, further playMusic commands are ignored
					// until stopMusic clears the flag.
					if (_playingMusic == false) {
						_playingMusic = true;
						String payload = url.substring(commandPrefix.length());
	            
						// A payload of "menu" loads www/sounds/music/menu.mp3.
						String soundPath = "www/sounds/music/"+payload+".mp3";

						// A pool still held from before is paused and released before a new one is
						// built.
						if (_musicPool != null) {
							
				                _musicPool.play(_menuMusicId, 1, 1, 0, -1, 1f);
				                
				                _musicPool.pause(_menuMusicId);
				                
				                _musicPool.release();
				                
				                _musicPool = null;
				                
				           }

				           // A fresh pool for each track; the loop count of -1 in the listener
				           // repeats the track until it is paused or the pool is released.
				           _musicPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);

				           try {
				             _menuMusicId = _musicPool.load(_musicAssetManager.openFd(soundPath), 1);
				           } 
				           catch (IOException e) {
				               e.printStackTrace();
				           }

				           _musicPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
								@Override
								public void onLoadComplete(SoundPool soundPool, int sampleId,
										int status) {
									_musicPool.play(_menuMusicId, 1, 1, 0, -1, 1f);
								};
				            });
					}
	            			
				}
				
				else if (commandPrefix.equals("fake://myApp/stopMusic:")) {
					
					// Only acts while music is flagged as playing, so a stopMusic with no track
					// never reaches a null pool.
					if (_playingMusic == true) {
						_playingMusic = false;
						
			               _musicPool.pause(_menuMusicId);
			                
			               _musicPool.release();
			                
			               _musicPool = null;
					}
	            			
				}
				
				// open uri in browser
				else {
	                        		// Any URL that is not one of the commands above, web links
	                        		// included, goes to whichever app handles ACTION_VIEW for it.
	                        		Intent i = new Intent(Intent.ACTION_VIEW);
	                        		i.setData(Uri.parse(url));
	                        		startActivity(i);
				}
				
				// Returning true stops the WebView from loading any URL itself, commands and
				// outside links alike.
				return true;
			}
		});

		// Builds the query string: "?persistedScore=S", then "&persistedEmail=E", or
		// "?persistedEmail=E" when no score came first; both are skipped on API level 15 and
		// below.
		String params = "";
		String persistedScore = getScore();
		if ( ! (persistedScore == null || persistedScore == "") ) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				params = "?persistedScore="+persistedScore;
			}
		}
			
		String email = getEmail();
		if ( ! (email == null || email == "") ) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				params +=  ( (params.length() > 0) ? "&" : "?" )+"persistedEmail="+email;
			}

		}
			
		// With a saved score of 120 and no email, this loads index.html?persistedScore=120.
		_wv.loadUrl("file:///android_asset/www/index.html"+params);
        	
	}
	
	@Override
	public void onDestroy() {

		if (adView != null) {
			adView.destroy();
		}

		// The pools are static and outlive this activity: release them, so that no sound
		// or music plays on once it is gone.
		_soundPool.release();
		// The flag and the pool are reset together, so a later playMusic builds a new pool.
		if (_playingMusic == true) {
			_playingMusic = false;
			_musicPool.release();
			_musicPool = null;
		}

		super.onDestroy();
	}

	
	/**
	 * Overwrites file_name.txt in app-private storage; returns true only if both the write and the
	 * close succeed, and false after a logged IOException.
	 */
	public boolean saveScore(String mytext) {
		boolean status = false;
		try {
			FileOutputStream fos = openFileOutput("file_name.txt",Context.MODE_PRIVATE);
			Writer out = new OutputStreamWriter(fos);
			out.write(mytext);
			out.close();
			
			status = true;
		
        } catch (IOException e) {
           e.printStackTrace();
        } 
		return status;
    }
	
	/**
	 * Works as saveScore does, but writes email.txt, which getEmail reads.
	 */
	public boolean saveEmail(String mytext) {
		boolean status = false;
		try {
			FileOutputStream fos = openFileOutput("email.txt",Context.MODE_PRIVATE);
			Writer out = new OutputStreamWriter(fos);
			out.write(mytext);
			out.close();
			
			status = true;
		
        } catch (IOException e) {
           e.printStackTrace();
        } 
		return status;
    }
	
	/**
	 * Returns the first line of file_name.txt, or null when the file is empty, missing or
	 * unreadable; onCreate treats null as no saved score.
	 */
	public String getScore() {
		try {
			FileInputStream fis = openFileInput("file_name.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			
            String s = r.readLine();
            r.close();

			if (s != null) {
                return s;
            }
			
			else {
                return null;
            }
		}
        catch (IOException e) {
           e.printStackTrace();
           Log.i("TESTE", "FILE - false");
        }
        return null;
    }
		
	/**
	 * Works as getScore does for email.txt; a missing file is logged under the tag TESTE before
	 * null is returned.
	 */
	public String getEmail() {
		try {
			FileInputStream fis = openFileInput("email.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			
            String s = r.readLine();
            r.close();

			if (s != null) {
                return s;
            }
			else {
                return null;
            }
        }
        catch (IOException e) {
           e.printStackTrace();
           Log.i("TESTE", "FILE - false");
        }
		 return null;
    }

}
