/*
 * Runs the app's home screen: it sets up full-screen mode, reports an app view to Google
 * Analytics, checks connectivity and a remote status file, and wires the menu buttons to other
 * screens. Which screen a button opens depends on whether face image files exist under the
 * external storage folder, and those same files pick the count image shown on the menu. A
 * background service, addressed by an action string limited to this package, is started and
 * stopped across the lifecycle callbacks and when a call goes off hook. A "run" preference written
 * in onCreate and onDestroy decides whether the start popup appears at launch.
 */
package kr.co.garsatix.donghwahero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.net.URL;

import kr.co.renrivik.donghwahero.glrepair.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("NewApi")
public class MainActivity extends Activity
{
	/**
	 * Paths to the first and fourth face images, rebuilt from the external storage root in both
	 * onCreate and onResume so the existence checks see files added while this screen was hidden.
	 */
	String basic_path = null, path_1 = null, path_4 = null;
	File file_1, file_4;
	ImageView photo_cnt;

	private AudioManager audio;
	Button btn01, btn02, btn03, btn04, btn05, home, close;

	private BackPress backPress;
	private View decorView;
	/**
	 * System UI flags read from the decor view, then extended with hide-navigation, fullscreen and
	 * immersive-sticky bits depending on API level.
	 */
	private int uiOption;
	public static Activity mainActivity;

	PhoneStateCheckListener phoneCheckListener;
	ImageView sound, sound2;
	/**
	 * Static, so shared by SearchTask's parse loop and onPostExecute: tagname holds the currently
	 * open element, and text holds the last text seen inside a glrepair element.
	 */
	static String tagname = "", text = "";
	Intent intent;
	ActivityManager am;
	Tracker easyTracker;
	String appname;

	// sharedpreferences
	String check = "setting";
	/**
	 * Holds the "run" preference read in onCreate; only onDestroy writes "first", and onCreate
	 * writes "second".
	 */
	String save = null;
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// requestWindowFeature is called before setContentView, which Android requires for the
		// no-title feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Immersive mode is applied only on devices with neither a hardware menu key nor a back
		// key. Each flag is added only at the API level that defines it, and onResume repeats the
		// same block so the flags are set again when the screen returns.
		if (Build.VERSION.SDK_INT >= 14) {   
            final boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    
            // There is no permanent menu key or back key, so set the flags to get them
            if (!hasMenuKey && !hasBackKey) {
                //Make full screen mode
                decorView = getWindow().getDecorView();
                uiOption = getWindow().getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= 14) {
                    uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                decorView.setSystemUiVisibility(uiOption);
            }
        }
		
		mainActivity = this;
		// for smart back
		backPress = new BackPress(this);
		// Keeps the display on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Button & Resource
		btn01 = (Button) findViewById(R.id.btn01);
		btn02 = (Button) findViewById(R.id.btn02);
		btn05 = (Button) findViewById(R.id.btn05);

		// Button & Resource
		home = (Button) findViewById(R.id.btn_home);
		sound = (ImageView) findViewById(R.id.btn_sound);
		sound2 = (ImageView) findViewById(R.id.btn_sound2);
		close = (Button) findViewById(R.id.btn_close);
		// ga
		appname = getString(kr.co.welrirex.playerres.R.string.app_name);
		easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd",appname);
		easyTracker.send(MapBuilder.createAppView().build());
		
		// 전화 수신
		phoneCheckListener = new PhoneStateCheckListener(this);
		// The listener stays registered with the telephony service. Of the call states it
		// receives, only the off-hook state acts, by stopping the background service.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneCheckListener,PhoneStateListener.LISTEN_CALL_STATE);
		
		// SdCard Path
		basic_path = Environment.getExternalStorageDirectory().getAbsolutePath();

		// audio setting
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);

		// 네트워크가 연결이 안되있으면 종료.
		isNetworkStat(this);

		// 서비스 상태 확인
		SearchTask searchTask = new SearchTask();
		// Runs the status check off the main thread; its dialog appears later, in onPostExecute,
		// only if the server reports off.
		searchTask.execute();

		// sound button visible and gone
		if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			sound.setVisibility(View.GONE);
			sound2.setVisibility(View.VISIBLE);
		} else {
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
		}

		path_1 = String.format(basic_path + "/fairytalehero" + "/face/face01.png");
		path_4 = String.format(basic_path + "/fairytalehero" + "/face/face04.png");
		file_1 = new File(path_1);
		file_4 = new File(path_4);
		// Menu button Count Controller
		photo_cnt = (ImageView) findViewById(R.id.cnt_iv);
		// face04 is checked first so the highest count wins. With face01 and face04 present the
		// menu shows photo_cnt_4; with only face01 it shows photo_cnt_1; with neither it shows
		// photo_cnt_0.
		if (file_4.exists()) {
			photo_cnt.setImageResource(R.drawable.photo_cnt_4);
		} else if (file_1.exists()) {
			photo_cnt.setImageResource(R.drawable.photo_cnt_1);
		} else {
			photo_cnt.setImageResource(R.drawable.photo_cnt_0);
		}
		//SharedPreferences 사용
		SharedPreferences sf = getSharedPreferences(check, MODE_PRIVATE);	
		save = sf.getString("run", "");
		
		// The start popup is skipped only when the stored value is "first", which onDestroy
		// writes. On a fresh install the value is empty, so the popup shows. Because "second" is
		// written right after, a run that ends without onDestroy shows the popup again next
		// launch.
		if(!save.equals("first"))
		{
			
			intent = new Intent(this, StartPopup.class);
			startActivity(intent);
		}
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("run", "second");
		editor.commit();
		

		btn01.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Without face01 the user goes to FaceSelect; with it, MainPopup asks first before
				// leading on to FaceSelect.
				if (file_1.exists()) {

					intent = new Intent(MainActivity.this, MainPopup.class);
					startActivity(intent);
				} else {
					intent = new Intent(MainActivity.this, FaceSelect.class);
					startActivity(intent);
				}
			}
		});
		// 플레이어 실행
		btn02.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The background service is stopped before the player starts; without face01,
				// PhotoPopup is shown instead.
				if (file_1.exists()) {
					// 서비스 종료
					stopService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName()));
					Intent intent = new Intent(MainActivity.this, Player4UxActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(MainActivity.this, PhotoPopup.class);
					startActivity(intent);
				}
			}
		});
		// 공식 페이지
		btn05.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Opens an external web page through whichever app handles ACTION_VIEW for the
				// link.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.facebook.com/exampleapp/"));
				startActivity(intent);
			}
		});
		// Home button does nothing here
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// sound off
		sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sound.setVisibility(View.GONE);
				sound2.setVisibility(View.VISIBLE);
				// Muting sets the music stream to level 0 and swaps the icons so sound2 is the one
				// the user can tap.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
						AudioManager.FLAG_PLAY_SOUND);
			}
		});
		// sound on
		sound2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sound2.setVisibility(View.GONE);
				sound.setVisibility(View.VISIBLE);
				// Unmuting always sets level 3, not the volume that was in effect before muting.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3,
						AudioManager.FLAG_PLAY_SOUND);
			}
		});
		// Exit application
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(MainActivity.this, ClosePopup.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 하드웨어 버튼에 따른 화면 변화를 위한 임의의 함수
	 * */
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys move the music stream and keep the sound icons in step. Raising always shows
		// sound; lowering shows sound2 only once the level reaches 0. True is returned for every
		// key, including those passed on to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			// sound button visible and gone
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);

			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			// sound button visible and gone
			if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
				sound.setVisibility(View.GONE);
				sound2.setVisibility(View.VISIBLE);
			}

			break;

		default:
			super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * initialize.
	 * */
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// Stopping and then starting the service restarts it each time the screen comes back. The
		// stop is wrapped so that any exception it throws is ignored and the start still runs.
		super.onResume();
		try{
			stopService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName()));
		}
		catch (Exception e) {
		}
		startService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName()));
		// sound button visible and gone
		if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			sound.setVisibility(View.GONE);
			sound2.setVisibility(View.VISIBLE);
		} else {
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
		}
		if (Build.VERSION.SDK_INT >= 14) {   
            final boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    
            // There is no permanent menu key or back key, so set the flags to get them
            if (!hasMenuKey && !hasBackKey) {
                //Make full screen mode
                decorView = getWindow().getDecorView();
                uiOption = getWindow().getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= 14) {
                    uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                decorView.setSystemUiVisibility(uiOption);
            }
        }

		// Paths and files are rebuilt here too, so face images created while this screen was
		// hidden update the count image.
		basic_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// SdCard Path
		path_1 = String.format(basic_path + "/fairytalehero" + "/face/face01.png");
		path_4 = String.format(basic_path + "/fairytalehero" + "/face/face04.png");
		file_1 = new File(path_1);
		file_4 = new File(path_4);
		// Menu button Count Controller
		photo_cnt = (ImageView) findViewById(R.id.cnt_iv);
		if (file_4.exists()) {
			photo_cnt.setImageResource(R.drawable.photo_cnt_4);
		} else if (file_1.exists()) {
			photo_cnt.setImageResource(R.drawable.photo_cnt_1);
		} else {
			photo_cnt.setImageResource(R.drawable.photo_cnt_0);
		}
	}

	/**
	 * appliaction close
	 * */
	public void onStop() {
		// The service stops whenever this screen is no longer visible, and onRestart starts it
		// again. onStart and onStop bracket the activity for EasyTracker.
		super.onStop();
		stopService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName()));
		EasyTracker.getInstance(this).activityStop(this);
	}
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onRestart() {
		super.onRestart();
		startService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName()));

	}

	/**
	 * 백버튼 눌렀을 때 팝업이 나올 수 있도록 만들어진 임의의 함수
	 * */
	public void onBackPressed() {
		// Back does not finish this activity; it opens ClosePopup, the same screen the close
		// button opens.
		intent = new Intent(MainActivity.this, ClosePopup.class);
		startActivity(intent);
	}
	public void onDestroy() {
		// Writing "first" marks a shutdown that reached onDestroy, so the next onCreate skips the
		// start popup.
		super.onDestroy();
		//SharedPreferences 사용
		SharedPreferences sf = getSharedPreferences(check, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("run", "first");
		editor.commit();
		
		stopService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName()));
		
		// System.exit ends the whole process once the service has been told to stop.
		System.exit(0);
	}
	/**
	 * 전화 수신에 따른 어플 제어
	 * */
	public class PhoneStateCheckListener extends PhoneStateListener {
		MainActivity mainActivity;

		PhoneStateCheckListener(MainActivity _main) {
			mainActivity = _main;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only OFFHOOK acts: placing or answering a call stops the background service. Idle
			// and ringing leave it alone, and nothing here starts it again.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 전화 정지 상태
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 전화를 걸거나 받는 상태
				stopService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName()));
				break;
			case TelephonyManager.CALL_STATE_RINGING: // 전화가 걸려오는 상태
				break;
			}
		}
	}

	/**
	 * Returns true when mobile, Wi-Fi or WiMAX reports connected; WiMAX counts only when its info
	 * is not null. Example: mobile disconnected and Wi-Fi connected gives true. When the mobile
	 * entry is null, only Wi-Fi and WiMAX are checked.
	 */
	public boolean isNetworkStat(Context context) {
		boolean isNetworkOK = true; // network state value , boolean type setting
		ConnectivityManager cManager = (ConnectivityManager) context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo wimax = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
	    boolean bWimax=false;
	    if(wimax!= null) bWimax = wimax.isConnected();
	    
	    if (mobile != null)
	    {
		    if( mobile.isConnected() || wifi.isConnected() || bWimax)
		    {
		    }
		    else
		    {
		    	isNetworkOK = false;
		    }
	    }
	    else{
		    if(wifi.isConnected() || bWimax )
		    {
		    }
		    else
		    {
		    	isNetworkOK = false;
		    }
	    }
	    
	    if(!isNetworkOK) {
		    // The dialog does not block, so false is returned right away. Its single button stops
		    // the service and exits the process, and the dialog cannot be dismissed any other way.
		    AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		    dlg.setMessage("인터넷에 연결되어 있지 않습니다. 네트워크 상태를 확인해 주십시요.");
		    dlg.setNegativeButton("종료",new DialogInterface.OnClickListener()
		    { public void onClick(DialogInterface dialog, int whichButton)
	        { stopService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName())); System.exit(0);dialog.dismiss(); }
			});
		    dlg.setCancelable(false);
		    dlg.show(); // 다이얼로그 실행
		    
		}
		return isNetworkOK;
	}
	
	// 서버에서 서비스 상태 확인
	class SearchTask extends AsyncTask<String, Void, String> {
		/**
		 * Fetches the remote XML and stores the text of a glrepair element in the static text
		 * field. The returned string is always empty, so onPostExecute reads text instead. Any
		 * exception, such as no network, is swallowed and leaves text unchanged.
		 */
		protected String doInBackground(String... search) {
			String url = "http://server.example/donghwahero/access/renrivik.xml";
			String returnResult = "";
			try {
				URL xmlUrl = new URL(url);
				xmlUrl.openConnection().getInputStream();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(xmlUrl.openStream(), "utf-8");
				int eventType = xpp.getEventType();

				// Example: for <glrepair>off</glrepair>, START_TAG sets tagname to glrepair, TEXT
				// stores "off", and END_TAG clears tagname.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						tagname = xpp.getName();
						break;
					case XmlPullParser.TEXT:
						if (tagname.equals("glrepair"))
							text = xpp.getText();
						break;
					case XmlPullParser.END_TAG:
						// Clearing the name on every end tag keeps whitespace between elements
						// from overwriting text.
						tagname = "";
						break;
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
			}
			return returnResult;
		}

		protected void onPostExecute(String result) {
			// Only the exact value "off" shows the stop dialog. Any other value, or a fetch that
			// never set text, lets the app keep running.
			if (text.equals("off")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setPositiveButton("\uC885\uB8CC", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName())); System.exit(0);dialog.dismiss();
					}
				});
				alert.setMessage("해당 앱은 서비스가 중지되었습니다. 다른 앱을 이용해 주세요.");
				alert.setCancelable(false);
				alert.show();
			}
		}
	}
}
