/*
 * Shows a framed face cut from a captured photo and lets the user save it into one of four
 * rotating face slots. onCreate decodes the photo path passed in the intent and rotates or mirrors
 * it by API level and camera flag. It then crops a 634-pixel square chosen by image size, overlays
 * a frame copied from assets, turns pure blue pixels transparent and scales the result to 512
 * pixels, adding a blurred halo on API 17 and later. The save button writes that bitmap to the
 * slot named by the application's shared state and advances the state 1, 2, 3, 4, then back to 1.
 * After the first three slots it returns to the camera; after the fourth it opens the player. The
 * other buttons and back return to the camera or home, and the two sound icons show and set the
 * music stream volume.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.renrivik.donghwahero.glrepair.R;

public class ResultActivity2 extends Activity{

	/**
	 * Save and retake buttons. Both stay disabled for the first second and again after a click, so
	 * a result is handled once.
	 */
	Button button01, button02;
	FileOutputStream outStream = null;
	Intent intent;
	Uri uri = null;
	/**
	 * Bitmaps for each processing stage. photoBitmap, copyBitmap and frameBitmap are recycled
	 * inside onCreate, while faceBitmap and output2 stay alive for saving.
	 */
	Bitmap faceBitmap = null, spareBitmap = null, photoBitmap = null, frameBitmap = null, copyBitmap = null,output2 = null;
	Canvas canvas;
	Button home, close;
	String cropFacePath, del_1 =null, del_2 = null, del_3 =null, del_4 = null, selection = null, faceFilePath = null, photoPath=null, storageDir= null;
	int cropHeight=0, cropWidth=0,flag_num, pixelWidth=0, pixelHeight=0, num;
	ImageView img, sound, sound2;
	private AudioManager audio;
	/**
	 * Both are set from getApplicationContext() and hold the slot counter shared with other
	 * screens.
	 */
	ViewerApplication flag,mode;
	private View decorView;
	private int uiOption;
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow(); 
	    w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result2);
		
		// Immersive mode is applied only on devices without hardware menu and back keys, because
		// there the on-screen navigation bar would otherwise cover the layout.
		if(Build.VERSION.SDK_INT >= 14){
			boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			
			if(!hasMenuKey && !hasBackKey){
				decorView = getWindow().getDecorView();
				
				uiOption = getWindow().getDecorView().getSystemUiVisibility();
				
				// Each system UI flag is added only on the API level that defines it.
				if(Build.VERSION.SDK_INT >= 14) uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				if(Build.VERSION.SDK_INT >= 16) uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				if(Build.VERSION.SDK_INT >= 19) uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				
				decorView.setSystemUiVisibility(uiOption);
			}
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        button01 = (Button) findViewById(R.id.result2_btn1);
        button02 = (Button) findViewById(R.id.result2_btn2);
        button01.setEnabled(false);
        button02.setEnabled(false);
        // splashhandler re-enables the two buttons 1000 ms later, once the image below has been
        // built and shown.
        Handler h = new Handler();
		h.postDelayed(new splashhandler(),1000);
        
        intent = getIntent();
        photoPath =intent.getStringExtra("strParamName");
        // When the camera extra is 1 the photo is mirrored horizontally as well as rotated; a
        // missing extra defaults to 0.
        num = intent.getIntExtra("camera", 0);
        
        home = (Button) findViewById(R.id.btn_home);
        sound = (ImageView) findViewById(R.id.btn_sound);
        sound2 = (ImageView) findViewById(R.id.btn_sound2);
        close = (Button)findViewById(R.id.btn_close);
        
        audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	if(audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
    		sound.setVisibility(View.GONE);
    		sound2.setVisibility(View.VISIBLE);
    	}else{
    		sound2.setVisibility(View.GONE);
    		sound.setVisibility(View.VISIBLE);
    	}
    	
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
      
        photoBitmap = BitmapFactory.decodeFile(photoPath, options);
        
        // On API 21 and later the decoded photo is turned upright, by -90 degrees plus a mirror
        // when num is 1 and by 90 degrees otherwise. Older versions only mirror when num is 1.
        if(Build.VERSION.SDK_INT >= 21){
        	Matrix matrix = new Matrix();
        	Matrix matrix2 = new Matrix();
        	if(num==1){
        		matrix.postRotate(-90);
        		matrix2.setScale(-1, 1);
        		photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(),matrix,true);
        		photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(),matrix2,true);
        	}else{
        		matrix.postRotate(90);
        		photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(),matrix,true);
        	}
        }else{
        	if(num==1){
        		Matrix matrix = new Matrix();
        		matrix.setScale(-1, 1);
        		photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(),matrix,true);
        	}
        }
    
        /*프레임 설정*/
        storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		cropFacePath = String.format(storageDir+"/fairytalehero/face/crop_face.png");
		
		try {
			// Copies the frame asset to external storage on every start, so cropFacePath can then be read
			// with decodeFile. available() is treated as the full asset size, and the loop writes
			// whatever each read returns.
			InputStream is = getAssets().open("crop_face.png");
			
			int size = is.available();
			
			byte[] buffer = new byte[size];
			
			File outfile = new File(cropFacePath);
			
			FileOutputStream fos = new FileOutputStream(outfile);
			
			int read = is.read(buffer);
			
			while (read != -1) {
				fos.write(buffer, 0, read);
				read = is.read(buffer);
			}
			
			is.close();
			
			fos.close();
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		/*이미지 자르기*/
		
		try{
			// A 634x634 square is cut at an offset chosen by resolution. For 1000x1600 the x
			// offset is (1000-634)/2 = 183, and for 960x1280 it is (960-634)/2 = 163, so those
			// crops are horizontally centred.
			if(photoBitmap.getHeight()==1600 && photoBitmap.getWidth() == 1000){
				copyBitmap  = Bitmap.createBitmap(photoBitmap, 183, 483, 634, 634);
			}else if(photoBitmap.getHeight()==1280 && photoBitmap.getWidth() == 960){
				copyBitmap  = Bitmap.createBitmap(photoBitmap, 163, 323, 634, 634);
			}else if(photoBitmap.getHeight()==1200){
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				copyBitmap  = Bitmap.createBitmap(photoBitmap, 483, 283, 634, 634,matrix,true);
			}else if(photoBitmap.getHeight()==2448){
				photoBitmap = Bitmap.createScaledBitmap(photoBitmap, 1600, 1200, true);
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				copyBitmap  = Bitmap.createBitmap(photoBitmap, 483, 283, 634, 634,matrix,true);
			}else{
				copyBitmap  = Bitmap.createBitmap(photoBitmap, 230, 686, 634, 634);
			}
			
		}catch(Exception e){
			// createBitmap throws when the requested square lies outside the bitmap. The first
			// fallback tries rotated crops at other offsets, and the last one rescales to
			// 1600x1200 and uses the 1200 case.
			try{
				if(Build.VERSION.SDK_INT >= 21){
					Matrix matrix = new Matrix();
					matrix.postRotate(-90);
					copyBitmap  = Bitmap.createBitmap(photoBitmap, 586, 230, 634, 634,matrix,true);
				}else{
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					copyBitmap  = Bitmap.createBitmap(photoBitmap, 686, 230, 634, 634,matrix,true);
				}
				
			}catch(Exception ee){
				photoBitmap = Bitmap.createScaledBitmap(photoBitmap, 1600, 1200, true);
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				copyBitmap  = Bitmap.createBitmap(photoBitmap, 483, 283, 634, 634,matrix,true);
			}
		}
		
		// photoBitmap is no longer needed once copyBitmap exists and is released early to lower peak
		// memory. This assumes createBitmap returned a new bitmap rather than photoBitmap itself.
		photoBitmap.recycle();
        photoBitmap = null;
        
		/*사용자의 이미지 */
		cropHeight = copyBitmap.getHeight();
		cropWidth = copyBitmap.getWidth();
		
		/*이미지와 합성할 프레임*/
		frameBitmap = BitmapFactory.decodeFile(cropFacePath, options); //frame 이미지
		// The frame is stretched to the crop size, normally 634x634, so drawing it at 0,0 covers
		// the whole photo crop.
		frameBitmap = Bitmap.createScaledBitmap(frameBitmap, cropWidth, cropHeight, true); //프레임 이미지의 크기를 사용자의 이미도 크기와 동일하게
		
		canvas = new Canvas(copyBitmap); //사용자 이미지
		canvas.drawBitmap(frameBitmap, 0, 0, null); //사용자이미지 & 프레임
		
		pixelWidth = copyBitmap.getWidth();
		pixelHeight = copyBitmap.getHeight();
		
		// For a 634x634 crop this buffer holds 634 * 634 = 401,956 ARGB ints.
		int[] pixels = new int[pixelWidth * pixelHeight];
		
		copyBitmap.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
		
		for (int i = 0; i < pixels.length; i++) {
			// Only exact opaque pure blue (0xFF0000FF) is cleared. Blended pixels near blue
			// regions of the frame keep their colour.
			if (pixels[i] == Color.rgb(0, 0, 255)) {
				pixels[i] = Color.TRANSPARENT;
				
			}
		}
		
		faceBitmap = Bitmap.createBitmap(pixels, 0, pixelWidth, pixelWidth, pixelHeight,Bitmap.Config.ARGB_8888);
		faceBitmap = Bitmap.createScaledBitmap(faceBitmap, 512, 512, true);
		
		// Starts fully transparent at 512x512. Below API 17 nothing is drawn into it, so
		// faceBitmap is shown and saved instead.
		output2 = Bitmap.createBitmap(faceBitmap.getWidth(),faceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		if(Build.VERSION.SDK_INT >= 17){
			
			Canvas canvas2 = new Canvas(output2);
			
			int blurWidth  = faceBitmap.getWidth()+10;
			int blurHeight  = faceBitmap.getHeight()+10;
			
			// The blur works on a copy so faceBitmap keeps its sharp pixels for the top layer.
			Bitmap blurBitmap  = Bitmap.createBitmap(faceBitmap,0,0,512,512);
			// Scaled to 522x522, 10 pixels larger than the face, so the halo can extend past its
			// edges.
			blurBitmap  = Bitmap.createScaledBitmap(blurBitmap, blurWidth, blurHeight, true);
			
			RenderScript rs = RenderScript.create(getApplicationContext());
			
			Allocation input = Allocation.createFromBitmap(rs, blurBitmap);
			Allocation output = Allocation.createTyped(rs,input.getType());
			
			// U8_4 matches the four 8-bit channels of ARGB_8888, which Allocation.createFromBitmap
			// produces here. ScriptIntrinsicBlur accepts radii up to 25.
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,Element.U8_4(rs));
			
			script.setRadius(15);
			script.setInput(input);
			script.forEach(output);
			output.copyTo(blurBitmap);
			// The context and its objects hold native memory, so they are freed once the blur is
			// copied out.
			script.destroy();
			input.destroy();
			output.destroy();
			rs.destroy();
			
			// Drawing the 522-pixel blur at -5,-5 centres it on the 512 canvas and trims 5 pixels
			// per side. The sharp face drawn next covers it, leaving the blur visible only through
			// transparent areas.
			canvas2.drawBitmap(blurBitmap, -5, -5, null);
			canvas2.drawBitmap(faceBitmap,0,0,null);
		}
		
		// frameBitmap and copyBitmap are not used again after their pixels were copied into
		// faceBitmap.
		frameBitmap.recycle();
        frameBitmap = null;
        
        copyBitmap.recycle();
        copyBitmap = null;
		/*ImageView 에 Bitmap 으로 자른 이미지를 보여줌*/

		img = (ImageView) findViewById(R.id.imageView1);
		if(Build.VERSION.SDK_INT >= 17){
			img.setImageBitmap(output2);
		}else{
			img.setImageBitmap(faceBitmap);
		}
		
		button01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				
				// The slot number lives in the application object, so it survives finishing and
				// recreating this activity between captures.
				flag = (ViewerApplication)getApplicationContext();
				flag_num = flag.getState();
				
				try {
					/*플레그 상태에 따른 이미지 처리*/
					if(flag_num == 1){
						del_1 = String.format(storageDir+"/fairytalehero/face/face01.png");
						File file1 = new File(del_1);
						file1.delete();
						
						faceFilePath = String.format(storageDir+"/fairytalehero/face/face01.png");
						flag.setState(2);
						outStream = new FileOutputStream(faceFilePath);
						
						if(Build.VERSION.SDK_INT >= 17){
							output2.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}else{
							faceBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}
						
					}else if(flag_num == 2){
						del_2 = String.format(storageDir+"/fairytalehero/face/face02.png");
						File file2 = new File(del_2);
						file2.delete();
						
						faceFilePath = String.format(storageDir+"/fairytalehero/face/face02.png");
						flag.setState(3);
						outStream = new FileOutputStream(faceFilePath);
						
						if(Build.VERSION.SDK_INT >= 17){
							output2.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}else{
							faceBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}
						
					}else if(flag_num == 3){
						del_3 = String.format(storageDir+"/fairytalehero/face/face03.png");
						File file3 = new File(del_3);
						file3.delete();
						
						faceFilePath = String.format(storageDir+"/fairytalehero/face/face03.png");
						flag.setState(4);
						outStream = new FileOutputStream(faceFilePath);
						
						if(Build.VERSION.SDK_INT >= 17){
							output2.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}else{
							faceBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}
						
					}else if(flag_num == 4){
						del_4 = String.format(storageDir+"/fairytalehero/face/face04.png");
						File file4 = new File(del_4);
						file4.delete();
						
						faceFilePath = String.format(storageDir+"/fairytalehero/face/face04.png");
						flag.setState(1);
						outStream = new FileOutputStream(faceFilePath);
						
						if(Build.VERSION.SDK_INT >= 17){
							output2.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}else{
							faceBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}
						
					}
					// The PNG is complete on disk once its stream is closed.
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				 		
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.Images.Media.DATA + " = ?";
				
			    // The media scan is sent for faceFilePath, which is still null if no slot was written.
			    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ faceFilePath)));
				
			    button01.setEnabled(false);
			    button02.setEnabled(false);
			    
				// Slots 1 to 3 show a toast and return to the camera after 2000 ms to capture the
				// next face. Slot 4 opens the player at once.
				if(flag_num != 4){
			    	Toast.makeText(getApplicationContext(), "save", Toast.LENGTH_LONG).show();
			    	Handler h2 = new Handler();
				    h2.postDelayed(new changed(),2000);
			    }else{
			    	Toast.makeText(getApplicationContext(), "start", Toast.LENGTH_LONG).show();
			    	mode = (ViewerApplication)getApplicationContext();
			    	mode.setState(4);
			    	flag.setState(1);
			    	intent = new Intent(ResultActivity2.this, Player4UxActivity.class);
					finish();
					startActivity(intent);
			    }
			}
		});
		
		// Retake: rescans the original photo file and goes back to the camera without writing a
		// slot.
		button02.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.Images.Media.DATA + " = ?";
				
			    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ photoPath)));
				
			    button01.setEnabled(false);
			    button02.setEnabled(false);
        		
			    intent = new Intent(ResultActivity2.this, CameraActivity2.class);
		    	finish();
		    	startActivity(intent);
		    	
			}
		});
		
		home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// CLEAR_TOP drops the activities above an existing MainActivity in the task
				// instead of stacking a new one.
				intent = new Intent(ResultActivity2.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
			}
		});
		
		// Muting sets the music stream to 0 and swaps to the muted icon; sound2 restores the
		// volume to a fixed level of 3.
		sound.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sound.setVisibility(View.GONE);
				sound2.setVisibility(View.VISIBLE);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			}
		});
		
		sound2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sound2.setVisibility(View.GONE);
				sound.setVisibility(View.VISIBLE);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, AudioManager.FLAG_PLAY_SOUND);			
			}
		});
		
		// Acts like retake but leaves the save and retake buttons enabled while the activity
		// finishes.
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.Images.Media.DATA + " = ?";
				
			    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ photoPath)));
			    
		    	intent = new Intent(ResultActivity2.this, CameraActivity2.class);
		    	finish();
		    	startActivity(intent);
		    	
			}
		});
	}                                                                                                                 

	
	/**
	 * Posted once from onCreate with a 1000 ms delay to unlock the save and retake buttons.
	 */
	class splashhandler  implements Runnable{
        public void run(){
        	button01.setEnabled(true);
        	button02.setEnabled(true);
        }
    }
	
	/**
	 * Posted 2000 ms after saving slots 1 to 3 so the toast is visible before returning to the
	 * camera with CLEAR_TOP.
	 */
	class changed implements Runnable{
        public void run(){     	
        	intent = new Intent(ResultActivity2.this, CameraActivity2.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
	        startActivity(intent);
        }
    }
	
	/**
	 * Volume keys change the music stream and update the icons: down shows the muted icon only
	 * once volume reaches 0, while up always shows the sound icon. Every key is reported handled,
	 * whatever super returns.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			if(audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
				sound.setVisibility(View.GONE);
	    		sound2.setVisibility(View.VISIBLE);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
			break;
		default:
			super.onKeyDown(keyCode, event);
			break;
		}
		return true;
	}
	
	/**
	 * After the default back handling, rescans the photo and reopens the camera in the same way as
	 * the close button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		selection = MediaStore.Images.Media.DATA + " = ?";
		
	    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ photoPath)));
		
	    intent = new Intent(ResultActivity2.this, CameraActivity2.class);
    	finish();
    	startActivity(intent);
	}
		
	/**
	 * Re-syncs the sound icons, since volume may change while paused, and re-applies the immersive
	 * flags, which the system can clear while the activity is in the background.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onResume(){
	    super.onResume();
	    
	    if(audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
			sound.setVisibility(View.GONE);
			sound2.setVisibility(View.VISIBLE);
		}else{
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
		}
	    
	    if(Build.VERSION.SDK_INT >= 14){
			boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			
			if(!hasMenuKey && !hasBackKey){
				decorView = getWindow().getDecorView();
			
				uiOption = getWindow().getDecorView().getSystemUiVisibility();
			
				if(Build.VERSION.SDK_INT >= 14) uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				if(Build.VERSION.SDK_INT >= 16) uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				if(Build.VERSION.SDK_INT >= 19) uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				
				decorView.setSystemUiVisibility(uiOption);
			}
	    }
	}
}
