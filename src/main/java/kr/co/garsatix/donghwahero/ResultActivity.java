/*
 * Turns a captured photo into a round face picture and lets the user keep it or retake it. The
 * photo path and the camera flag come in through the intent. The photo is rotated or mirrored by
 * API level and flag, and a 634x634 square is cut from it. An overlay image copied from assets is
 * drawn on top, pure blue pixels become transparent, and the result is scaled to 512x512. On API
 * 17+ a blurred halo is added behind it. Saving writes face01.png, sets application state 1 and
 * opens Player4UxActivity; retake, close and back return to CameraActivity, and the sound icons
 * follow whether the music stream volume is zero.
 */
package kr.co.garsatix.donghwahero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.renrivik.donghwahero.glrepair.R;

public class ResultActivity extends Activity {

	
	ImageView img;

	Button button01, button02,home,close;
	ImageView sound,sound2;
	Intent intent;
	Canvas canvas;
	private AudioManager audio;

	FileOutputStream outStream = null;
	Uri uri = null;
	Bitmap resultBitmap = null;
	Bitmap photoBitmap = null;
	Bitmap faceBitmap = null;
	Bitmap copyBitmap = null;
	/**
	 * Sharp face drawn over its blurred halo; only filled on API 17+, and then it is the bitmap
	 * shown and saved.
	 */
	Bitmap output2 = null;
	String selection = null;
	String faceFilePath = null;
	String del_1 = null;
	String del_2 = null;
	String del_3 = null;
	String del_4 = null;
	String photoPath = null;
	String storageDir = null;
	/**
	 * Camera flag from the intent, default 0; the value 1 selects the mirrored handling below.
	 */
	int num;
	ViewerApplication mode;
	int cropHeight = 0;
	int cropWidth = 0;
	int pixelWidth = 0;
	int pixelHeight = 0;
	private int uiOption;
	String cropFacePath;
	private View decorView;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Window w = getWindow();
		// requestWindowFeature must come before setContentView, or the framework throws.
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result);
		
		
		// 소프트키 and status bar hide
		if (Build.VERSION.SDK_INT >= 14) {
		    boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		 
		    if (!hasMenuKey && !hasBackKey) {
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
		// Keeps the display awake while the result is shown.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		button01 = (Button) findViewById(R.id.button01);
		button02 = (Button) findViewById(R.id.button02);

		intent = getIntent();
		photoPath = intent.getStringExtra("strParamName");
		num = intent.getIntExtra("camera", 0);
		
		home = (Button)findViewById(R.id.btn_home);
		sound = (ImageView)findViewById(R.id.btn_sound);
		sound2 = (ImageView)findViewById(R.id.btn_sound2);
		close=(Button)findViewById(R.id.btn_close);

		
		audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if(audio.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
			sound.setVisibility(View.GONE);
			sound2.setVisibility(View.VISIBLE);
		}
		else{
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
		}
		

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution; the same options are reused later for the
		// overlay.
		options.inSampleSize = 1;

		photoBitmap = BitmapFactory.decodeFile(photoPath, options);
		
		
		// On API 21+, flag 1 rotates by -90 and then mirrors horizontally, and any other flag
		// rotates by 90; below 21, only flag 1 is changed, by mirroring. A 90 degree turn swaps
		// the sides, so 1200x1600 becomes 1600x1200, which sets which crop branch is taken below.
		if(android.os.Build.VERSION.SDK_INT >= 21){
			Matrix matrix = new Matrix();
			Matrix matrix2 = new Matrix();
			if (num == 1) {
				matrix.postRotate(-90);
				matrix2.setScale(-1, 1);
				photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
				photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix2, true);
			}
			else {
				matrix.postRotate(90);
				photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
			}

		}
		else{
			if (num == 1) {
				Matrix matrix = new Matrix();
				matrix.setScale(-1,1);
				photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
			}
			
		}

		
		storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			
		// The overlay is copied from assets into the face folder on each start, replacing any
		// earlier copy; an IOException is only logged, and the decode below reads this copy.
		cropFacePath = String.format(storageDir+ "/fairytalehero/face/crop_face.png");		// set path
		
		try {
			String source = "crop_face.png";
			InputStream is = getAssets().open(source);
			int size = is.available();
			byte[] buffer = new byte[size];
			File outfile = new File(cropFacePath);
			FileOutputStream fos = new FileOutputStream(outfile);
			
			try {
			int c = is.read(buffer);
			while(c != -1){
			fos.write(buffer,0,c);
			c = is.read(buffer);
			}	
			} finally {
			is.close();
			fos.close();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}


		faceFilePath = String.format(storageDir+ "/fairytalehero/face/face01.png");		// set path
		
		
		// A fixed 634x634 window is chosen by the bitmap's size. For example, 1000x1600 starts at
		// (183,483) and ends at (817,1117), inside the bitmap. A height of 2448 is first scaled to
		// 1600x1200 so the same rotated window as the 1200 case fits. Any other size uses
		// (230,686), which needs at least 864x1320.
		try{
			if (photoBitmap.getHeight() == 1600 && photoBitmap.getWidth() == 1000) {
				copyBitmap = Bitmap.createBitmap(photoBitmap, 183, 483, 634, 634);
			}
			else if (photoBitmap.getHeight() == 1280 && photoBitmap.getWidth() == 960) {
				copyBitmap = Bitmap.createBitmap(photoBitmap, 163, 323, 634, 634);
			}
			else if (photoBitmap.getHeight() == 1200) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				copyBitmap = Bitmap.createBitmap(photoBitmap, 483,283,634,634, matrix, true);
			}
			else if (photoBitmap.getHeight() == 2448){
				photoBitmap = Bitmap.createScaledBitmap(photoBitmap, 1600, 1200, true);
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				
				copyBitmap = Bitmap.createBitmap(photoBitmap, 483 ,283 ,634 ,634, matrix, true);
			}
			else{
				copyBitmap = Bitmap.createBitmap(photoBitmap, 230 ,686 ,634 ,634);
			}
		}catch(Exception e){
			try{
				if(android.os.Build.VERSION.SDK_INT >= 21){
					Matrix matrix = new Matrix();
					matrix.postRotate(-90);
					
					copyBitmap = Bitmap.createBitmap(photoBitmap, 586 ,230  ,634 ,634, matrix, true);
				}
				else{
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					
					copyBitmap = Bitmap.createBitmap(photoBitmap, 686 ,230  ,634 ,634, matrix, true);
				}
			}catch(Exception e2){
				// Last resort: after scaling to 1600x1200, the window at (483,283) ends at
				// (1117,917), so it fits.
				photoBitmap = Bitmap.createScaledBitmap(photoBitmap, 1600, 1200, true);
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				
				copyBitmap = Bitmap.createBitmap(photoBitmap, 483 ,283 ,634 ,634, matrix, true);
			}
		}
		
		
		// The full photo is freed here; every later step works on the crop alone.
		photoBitmap.recycle();
		photoBitmap = null;
		
		cropHeight = copyBitmap.getHeight();
		cropWidth = copyBitmap.getWidth();


		// The overlay is stretched to the crop's size and drawn at the origin, so it covers the
		// whole square.
		faceBitmap = BitmapFactory.decodeFile(cropFacePath, options);
		
		faceBitmap = Bitmap.createScaledBitmap(faceBitmap, cropWidth, cropHeight, true);

		canvas = new Canvas(copyBitmap);
		canvas.drawBitmap(faceBitmap, 0, 0, null);


		pixelWidth = copyBitmap.getWidth();
		pixelHeight=copyBitmap.getHeight();
		// Only pixels exactly equal to opaque pure blue become transparent; blue shades blended by
		// scaling stay as they are.
		int[] pixels = new int[pixelWidth * pixelHeight];
		copyBitmap.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);

		for(int i=0;i<pixels.length;i++)
			if(pixels[i]==Color.rgb(0, 0, 255)) pixels[i] = Color.TRANSPARENT;

		resultBitmap = Bitmap.createBitmap(pixels, 0, pixelWidth, pixelWidth,pixelHeight, Bitmap.Config.ARGB_8888);
		
		// Fixed 512x512 output; output2 is made the same size to hold the composite.
		resultBitmap = Bitmap.createScaledBitmap(resultBitmap, 512, 512, true);
		
		output2 = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		//blur bitmap
		if(android.os.Build.VERSION.SDK_INT >= 17){
			Canvas canvas2 = new Canvas(output2);
			int blurWidth = resultBitmap.getWidth()+10;
			int blurHeight = resultBitmap.getHeight()+10;
			Bitmap blurBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, 512, 512);
			blurBitmap = Bitmap.createScaledBitmap(blurBitmap, blurWidth, blurHeight, true);
			// rendering 에 필요한 변수들
			RenderScript rs = RenderScript.create(getApplicationContext());
			Allocation input = Allocation.createFromBitmap(rs, blurBitmap);
			Allocation output = Allocation.createTyped(rs, input.getType());
			// blur 효과
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			script.setRadius(15.f);
			script.setInput(input);
			script.forEach(output);
			// blurBitmap에 값을 복사한다.
			output.copyTo(blurBitmap);
			// The context and its objects hold native memory, so they are freed once the blur is
			// copied out.
			script.destroy();
			input.destroy();
			output.destroy();
			rs.destroy();
			
			canvas2.drawBitmap(blurBitmap, -5, -5, null);
			// The sharp face goes on top of the blur, so the blur shows only where the face is
			// transparent.
			canvas2.drawBitmap(resultBitmap, 0, 0, null);
		}
		
		// Only the intermediate bitmaps are freed; resultBitmap and output2 stay alive for display
		// and saving.
		faceBitmap.recycle();
		faceBitmap = null;
		copyBitmap.recycle();
		copyBitmap = null;

		img = (ImageView) findViewById(R.id.imageView1);
		
		// The API split here matches the one in the save handler, so the saved image is the one
		// shown.
		if(android.os.Build.VERSION.SDK_INT >= 17){
			img.setImageBitmap(output2);
		}
		else{
			img.setImageBitmap(resultBitmap);
		}


		// Save: face01 to face04 are deleted first, so face01 is the only one of those four names
		// left afterwards. The PNG is lossless, so the quality value 100 has no effect, and the
		// scanner broadcast makes the new file visible to the media store. State 1 is set on the
		// application object before Player4UxActivity opens without a history entry.
		button01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				del_1 = String.format(storageDir + "/fairytalehero/face/face01.png");		// set del path
				del_2 = String.format(storageDir + "/fairytalehero/face/face02.png");		// set del path
				del_3 = String.format(storageDir + "/fairytalehero/face/face03.png");		// set del path
				del_4 = String.format(storageDir + "/fairytalehero/face/face04.png");		// set del path
				File file = new File(del_1);
				file.delete();
				file = new File(del_2);
				file.delete();
				file = new File(del_3);
				file.delete();
				file = new File(del_4);
				file.delete();

				try {
					outStream = new FileOutputStream(faceFilePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Without a writable face folder nothing is saved and the screen stays.
					return;
				}
				if(android.os.Build.VERSION.SDK_INT >= 17){
					output2.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				}
				else{
					resultBitmap.compress(Bitmap.CompressFormat.PNG, 100,outStream);
				}	
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.Images.Media.DATA + " = ?";
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + faceFilePath)));


				Toast.makeText(getApplicationContext(), "start", Toast.LENGTH_LONG).show();
				mode = (ViewerApplication) getApplicationContext();
				mode.setState(1);
				intent = new Intent(ResultActivity.this, Player4UxActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				finish();	
				startActivity(intent);

			}
		});

		// Retake: the original photo is rescanned so the gallery sees it, then the camera screen
		// opens again and this one finishes.
		button02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.Images.Media.DATA + " = ?";
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
				
				intent = new Intent(ResultActivity.this, CameraActivity.class);
				finish();	
				startActivity(intent);
			}
		});
		
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CLEAR_TOP removes activities above an existing MainActivity instead of stacking
				// a new one on top.
				intent = new Intent(ResultActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();	
				startActivity(intent);
			}
		});
		
		// Mute sets the music stream to 0, and unmute sets it to the fixed level 3, not to the
		// level it had before muting.
		sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sound.setVisibility(View.GONE);
				sound2.setVisibility(View.VISIBLE);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			}
		});
		
		sound2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sound2.setVisibility(View.GONE);
				sound.setVisibility(View.VISIBLE);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, AudioManager.FLAG_PLAY_SOUND);
			}
		});
		
		// Close behaves the same as the retake button.
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.Images.Media.DATA + " = ?";
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
				
				intent = new Intent(ResultActivity.this, CameraActivity.class);
				finish();	
				startActivity(intent);
				
			}
		});	
	}
	
	/**
	 * Volume keys change the music stream with the system volume bar shown and keep the icons in
	 * sync; volume up always shows the unmuted icon, and volume down shows the muted one only once
	 * the level reaches 0. Every key returns true, so even keys passed on to super count as
	 * handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:  
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
			break; 

		case KeyEvent.KEYCODE_VOLUME_DOWN: 
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			if(audio.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
				sound.setVisibility(View.GONE);
				sound2.setVisibility(View.VISIBLE);
			}
			break;

		default: 
			super.onKeyDown(keyCode, event);

		} 
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// The base class finishes the activity here, and the code then follows the same path as
		// the close button.
		super.onBackPressed();
		
		uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		selection = MediaStore.Images.Media.DATA + " = ?";
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
		
		intent = new Intent(ResultActivity.this, CameraActivity.class);
		finish();	
		startActivity(intent);

	}
	
	/**
	 * The icons are checked again because the volume may have changed while the screen was away,
	 * and the bar flags are applied again because the system can clear them.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onResume(){
		super.onResume();
		if(audio.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
			sound.setVisibility(View.GONE);
			sound2.setVisibility(View.VISIBLE);
		}
		else{
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
		}
		if (Build.VERSION.SDK_INT >= 14) {
		    boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		    if (!hasMenuKey && !hasBackKey) {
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
	}
}
