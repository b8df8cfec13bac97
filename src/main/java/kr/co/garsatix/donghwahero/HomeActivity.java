/*
 * Lists downloadable content packages and manages each package's files under a folder on external
 * storage. On create, a loading task fetches a catalog XML from the front entry of the saved
 * server list, or reuses the cached copy when offline. It parses each book entry into ContentsData
 * held by the application object, then sets each entry's status from the files in its own
 * subfolder. The row adapter reads that shared data by position and starts download, thumbnail,
 * cancel, view and delete actions. Download tasks register with the application by entry id so
 * they can be cancelled and update the shared status. Saved server URLs are read in onCreate and
 * written back in onPause, and a local test mode instead lists folders that hold a document file.
 */
package kr.co.garsatix.donghwahero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import kr.co.renrivik.donghwahero.glrepair.R;
import kr.co.welrirex.playercore.ContentsData;
import kr.co.welrirex.playercore.ContentsData.DOWNLOAD_STATUS;
import kr.co.welrirex.playercore.network.LoadXmlData;
import kr.co.welrirex.playercore.network.NetworkExceptionProcessor;

	/**
	 * Setup in onCreate picks the test or network path, and then all list state lives in the
	 * adapter fields and the data list owned by app_.
	 */
	public class HomeActivity extends Activity {
	/**
	 * Name of the thumbnail image kept inside each entry's folder; deleteFile skips it so a row
	 * keeps its picture after its content is removed.
	 */
	static final String THUMBNAIL_FILENAME = "thumbnail_player4ux.image";

	/**
	 * Static, so it is shared by every DownloadFile task; together they refresh the list at most
	 * once per 500 ms, however many downloads run at once.
	 */
	static long lastNotifyTime = 0; 
	
	ViewerApplication app_;
	
	/**
	 * Root folder for all entries: "Player4UX" in network mode, "Player4UX_test" in test mode;
	 * each entry lives in contentsDir_/<id>.
	 */
	File contentsDir_;
	ListView listView_;
	ContentsListAdapter contentsListAdapter_;
	LocalContentsListAdapter localContentsListAdapter_;
	ContentsListLoadingTask contentsListLoadingTask_;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; it is handed to NetworkExceptionProcessor calls made from background threads.
	 */
	Handler networkAlertHandler_ = new Handler();
	/**
	 * Holds only the most recently started thumbnail task; earlier tasks keep running on their own
	 * and are not tracked.
	 */
	DownloadThumbnailXML downloadThumbnailXML_;
	
	/**
	 * Preference file name and also the key prefix for stored URLs: entry i is saved under
	 * "server_url" + i, e.g. "server_url0", "server_url1".
	 */
	private static final String PREF_SERVER_URL = "server_url";
	private static final String PREF_SERVER_URL_SIZE = "server_url_size";
	
	/**
	 * Most recently used URL first; ContentsListLoadingTask always takes index 0 as the catalog
	 * address when the server list is enabled.
	 */
	private ArrayList<String> serverList;
	private ServerListAdapter serverListAdapter;
	/**
	 * Written by the server dialog's OK button and overwritten by each ContentsListLoadingTask
	 * constructor from serverList.get(0).
	 */
	private String mServerUrl = "";

	/**
	 * True only during a fling; getView then shows the placeholder instead of decoding thumbnail
	 * files, and the idle callback redraws once scrolling settles.
	 */
	boolean isBusy_ = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// 풀스크린
	    Window window = getWindow();  
	    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, which is why the title removal
        // comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_home);
		
		// Resolution 처리
		applyMainResolution();

		app_ = (ViewerApplication)getApplication();
		
		// Without mounted external storage no list is built at all; the dialog cannot be dismissed
		// by back, so its confirm button is the only exit and it finishes the activity.
		if(!Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(R.drawable.icon);
			alert.setTitle(R.string.notification);
			alert.setMessage(R.string.sdcard_not_available);
			alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			alert.setCancelable(false);
			alert.show();
		}else{
			getIntent().getData();
			// Field initializers run before onCreate, so the test-mode flag declared near the end
			// of the class is already set here. localContentsList must exist before the task
			// starts because its background step adds to it.
			if (isLocalTestMode) {
				listView_ = (ListView)findViewById(R.id.contents_list);
				localContentsList = new ArrayList<String>();
				LocalContentsListLoadingTask localContentsListLoadingTask = 
						new LocalContentsListLoadingTask();
				localContentsListLoadingTask.execute();				
			}
			else {
				listView_ = (ListView)findViewById(R.id.contents_list);
				contentsListAdapter_ = new ContentsListAdapter();
				// Registering the adapter with the application lets DownloadFile tasks refresh it
				// through app_.getContentsListAdapter().
				app_.setContentsListAdapter(contentsListAdapter_);
				listView_.setAdapter(contentsListAdapter_);
				
				listView_.setOnScrollListener(new AbsListView.OnScrollListener(){
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// When scrolling stops, each visible row without a thumbnail gets its own
						// download task, and rows that already have one trigger a redraw so images
						// skipped during a fling get decoded.
						if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
							
							int i = view.getFirstVisiblePosition();
				
							ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
							for(; i <= view.getLastVisiblePosition(); i++){
								ContentsData data = contentsDataList.get(i);
								if(!data.isDownloadThumbnail()){
									File currentContentsDir = getCurrentContentsDir(data);
									// The visible position i doubles as the index the thumbnail
									// task later uses to find and mark its entry.
									downloadThumbnailXML_ = new DownloadThumbnailXML(data.getThumbnail(), i, currentContentsDir);
									downloadThumbnailXML_.execute();
								} else {
									if (contentsListAdapter_ != null) {
										contentsListAdapter_.notifyDataSetChanged();
									}
								}
							}
							// Idle and touch scrolling both clear the busy flag; only a fling sets
							// it.
							isBusy_ = false;
						}else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
							isBusy_ = false;
						}else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
							isBusy_ = true;
						}
					}
		
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
					
				});

				
				// SharedPreferences 처리
				if (isAccessibleSeverList) {
					serverList = new ArrayList<String>();
					SharedPreferences pref;
					pref = getSharedPreferences(PREF_SERVER_URL, Context.MODE_PRIVATE);
					int size = pref.getInt(PREF_SERVER_URL_SIZE, 0);
		            // With nothing saved the list gets one blank entry, so index 0 exists when
		            // ContentsListLoadingTask reads it.
		            if (size == 0) {
		            	serverList.add("");
					}
					else if (size > 0){
						for(int i = 0; i < size; i++) {
							// Entries are read back by index, e.g. a saved size of 2 reads
							// "server_url0" and "server_url1".
							serverList.add(pref.getString(PREF_SERVER_URL + i, ""));
						}
					}
				}
		        
		        // Must be assigned before ContentsListLoadingTask is constructed, since its
		        // constructor builds the cache file path from this folder.
		        contentsDir_ = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Player4UX");
		
				// Both branches start the same load; the only difference is creating the root
				// folder first when it is missing.
				if(contentsDir_.exists()){
					contentsListLoadingTask_ = new ContentsListLoadingTask(false);
					contentsListLoadingTask_.execute();
				}else{
					contentsDir_.mkdirs();
					contentsListLoadingTask_ = new ContentsListLoadingTask(false);
					contentsListLoadingTask_.execute();
				}
				// A ".nomedia" file in the root is the Android convention that keeps the media
				// scanner from indexing the downloaded images.
				File file = new File(contentsDir_, ".nomedia");
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {e.printStackTrace();}
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
    	// Clearing the field makes the null checks in the loading and thumbnail tasks skip
    	// refreshing a finishing activity's list.
    	if (isFinishing()) {
    		contentsListAdapter_ = null;
    	}
	    
		// The list is saved on every pause: the size first, then one key per entry. Keys beyond a
		// smaller new size stay in the file but are not read, because the size bounds the reading
		// loop.
		if (!isLocalTestMode && isAccessibleSeverList && serverList != null) {
		    // SharedPreferneces 처리
			SharedPreferences pref;
			pref = getSharedPreferences(PREF_SERVER_URL, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			int size = serverList.size();
			edit.putInt(PREF_SERVER_URL_SIZE, size);
		    for(int i =0; i < size; i++) {
		    	edit.putString(PREF_SERVER_URL + i, serverList.get(i));
		    }
		    
		    edit.commit();
		}
	    
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu exists only in network mode; returning true lets the system show it.
		if (!isLocalTestMode) {
			getMenuInflater().inflate(R.menu.menu_home, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the serverUrl item does anything, and only when the server list is enabled; every
		// call reports the item as handled.
		if (!isLocalTestMode && isAccessibleSeverList) {
			switch (item.getItemId()) {
				case R.id.serverUrl:
					final Dialog serverDlg = new Dialog(this);
					serverDlg.setContentView(R.layout.server_dlg);
					serverDlg.setTitle("Server");
					serverDlg.setCancelable(true);
					
					final EditText etUrl = (EditText) serverDlg.findViewById(R.id.etUrl);
					Button btnOK = (Button) serverDlg.findViewById(R.id.btnOK);
					btnOK.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An empty field does nothing and the dialog stays open. A non-empty
							// URL cancels every running download, moves the URL to the front and
							// reloads the catalog from it.
							mServerUrl = etUrl.getText().toString();
							if (!mServerUrl.equals("")) {
								ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
								for (ContentsData childData : contentsDataList) {
									if (childData != null) {
										// Finds the task that DownloadFile's constructor
										// registered under this entry id, if one is still running.
										DownloadFile download = app_.getDownloadFile(childData.getId());
										if (download != null) {
											download.cancelDownloadFile();
										}
									}
								}
								
								// Removing an existing copy keeps entries unique: with [a, b, c],
								// entering b gives [b, a, c].
								if (serverList.contains(mServerUrl)) {
									serverList.remove(serverList.indexOf(mServerUrl));							
								}
								
								serverList.add(0, mServerUrl);
								
								// The new task's constructor reads serverList.get(0), which is the
								// URL just entered.
								contentsListLoadingTask_ = new ContentsListLoadingTask(false);
								contentsListLoadingTask_.execute();	
								
								serverDlg.cancel();
							}
						}
					});
					
					ListView lvServer = (ListView) serverDlg.findViewById(R.id.listServer);
					// The adapter is built over serverList itself, so the row delete button and
					// this dialog edit the same list that onPause saves.
					serverListAdapter = new ServerListAdapter(this,
							R.layout.server_list_row, serverList);
					lvServer.setAdapter(serverListAdapter);
					lvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// Tapping a saved URL only fills the text field with the cursor at the
							// end; the user still has to press OK.
							etUrl.setText(serverList.get(position));
							
							etUrl.setSelection(etUrl.length());
						}
					});
					serverDlg.show();
					
					break;
				default:
					break;
				}
		}
		
		return true;
	}
	
	/**
	 * Builds contentsDir_/<id> and refuses ids that resolve outside the root. For example,
	 * "../other" canonicalizes to a sibling folder and throws IllegalArgumentException. The folder
	 * is then created, so callers can write into it at once.
	 */
	private File getCurrentContentsDir(ContentsData data) {
		String contentsPath = contentsDir_.getPath()+"/"+data.getId();
		File currentContentsDir = new File(contentsPath);
		if (!isInsideContentsDir(currentContentsDir)) {
			throw new IllegalArgumentException("Invalid contents id: " + data.getId());
		}
		currentContentsDir.mkdirs();

		return currentContentsDir;
	}
	
	private boolean isInsideContentsDir(File dir) {
		try {
			// The trailing separator stops a sibling such as "/sdcard/Player4UX2/x" from matching
			// "/sdcard/Player4UX", and it also rejects the root folder itself.
			String base = contentsDir_.getCanonicalPath() + File.separator;
			return dir.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// If a canonical path cannot be resolved, the folder is treated as outside the root.
			return false;
		}
	}
	
	private String getRemoteReadServer(String zipUrl) {
		String[] split = zipUrl.split("\\/");
		int lengthOfPath = zipUrl.length() - split[split.length-1].length();
		return zipUrl.substring(0, lengthOfPath);
	}

	private void applyMainResolution() {
		// Sizes are given against a 720-pixel-wide layout; the 51 passed last for the list frame
		// equals the top bar height of 51.
		ViewLayout.setLayoutParam(this, findViewById(R.id.top_bar), 
				720, 51, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(this, findViewById(R.id.list_frame), 
				ViewLayout.NONE, ViewLayout.NONE, ViewLayout.NONE, 51);
	}
	
	/**
	 * Rows map straight to positions in app_.valuesContentsData(); each row's buttons act on the
	 * entry at that position when clicked.
	 */
	public class ContentsListAdapter extends BaseAdapter
	{
		class ViewHolder {
			View list_back;
			ImageView thumbnail;
			TextView name;
			View download;
			FrameLayout download_progress_frame;
			ProgressBar download_progress;
			TextView download_progress_text;
			View download_continue;
			View view;
			View delete;
			View cancel;
			View line;
		}
		/**
		 * Shared by getView and the register and setVisibility helpers, so those helpers only work
		 * right when called from getView after the holder has been set.
		 */
		private ViewHolder holder;
	
		@Override
		public int getCount() {
			return app_.sizeContentsData();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ContentsData; callers look the entry up again.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)HomeActivity.this.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.contents_list_row, null);
				holder = new ViewHolder();
				holder.list_back = convertView.findViewById(R.id.list_back);
				holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.download = convertView.findViewById(R.id.download);
				holder.download_progress_frame = (FrameLayout)convertView.findViewById(R.id.download_progress_frame);
				holder.download_progress = (ProgressBar)convertView.findViewById(R.id.download_progress);
				holder.download_progress_text = (TextView)convertView.findViewById(R.id.download_progress_text);
				holder.download_continue = convertView.findViewById(R.id.download_continue);
				holder.view = convertView.findViewById(R.id.view);
				holder.delete = convertView.findViewById(R.id.delete);
				holder.cancel = convertView.findViewById(R.id.cancel);
				holder.line = convertView.findViewById(R.id.line);
				
				// The tag lets a recycled row get its holder back without repeating findViewById.
				convertView.setTag(holder);
				
				// 리스트뷰 row에 Resolution 적용
				applyListRowResolution(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			ContentsData data = null;
			ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
			// A position past the end of the list leaves data null, and the row is returned with
			// its old contents.
			if(contentsDataList.size() > position){
				data = contentsDataList.get(position);
			}
			if(data != null){
				// During a fling no file is decoded, which keeps scrolling from stalling on bitmap
				// work.
				if(!isBusy_){
					
					if(data.isDownloadThumbnail()){
						// Same folder as getCurrentContentsDir, but built directly, without the
						// root check or mkdirs.
						String filename = contentsDir_.getPath()+"/"+ data.getId() + "/" + THUMBNAIL_FILENAME;
						File file = new File(filename);
	
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// A sample size of 1 decodes the image at full size, and it is then scaled
						// to 128 by 128.
						opt.inSampleSize=1;
						Bitmap selPhoto = BitmapFactory.decodeFile(filename,opt);
						try
						{
							// If decoding failed and returned null, scaling throws. The exception
							// is swallowed and the row shows the placeholder instead.
							selPhoto = Bitmap.createScaledBitmap(selPhoto, 128, 128, true);
						}
						catch(Exception e)
						{
						}
						// The placeholder appears when the file is missing or decoding gave null.
						if(file.exists() && selPhoto != null){
							holder.thumbnail.setImageBitmap(selPhoto);
						}else{
							holder.thumbnail.setImageResource(R.drawable.thumbnail_back);
						}
					}else{
						holder.thumbnail.setImageResource(R.drawable.thumbnail_back);
					}

				}else{
					holder.thumbnail.setImageResource(R.drawable.thumbnail_back);
				}
				
				holder.name.setText(data.getName());
				// Visibility and every listener are set again on each call because a recycled row
				// may have shown a different entry with another status.
				setVisibility(data.getDownloadStatus());
				registerViewButton(position);
				registerDeleteButton(position);
				registerDownloadContinueButton(position);
				registerCancelButton(position);
				registerDownloadButton(position);

				// Only PROGRESS writes the bar and text, e.g. progress 42 shows "42%".
				if(data.getDownloadStatus() == DOWNLOAD_STATUS.SUCCESS || 
						data.getDownloadStatus() == DOWNLOAD_STATUS.FAIL){
				}else if(data.getDownloadStatus() == DOWNLOAD_STATUS.PROGRESS){
					holder.download_progress.setProgress(data.getDownloadProgress());
					holder.download_progress_text.setText(data.getDownloadProgress()+"%");
				}else if(data.getDownloadStatus() == DOWNLOAD_STATUS.INIT){
				}
			}
			return convertView;
		}
	
		/**
		 * Starts a fresh download task for the row's entry.
		 */
		private void registerDownloadButton(final int position) {
			holder.download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadFile(position);
				}
			});
		}
	
		/**
		 * Also calls downloadFile; resuming works because DownloadFile appends to an existing
		 * partial file rather than starting over.
		 */
		private void registerDownloadContinueButton(final int position) {
			holder.download_continue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadFile(position);
				}
			});
		}
	
		/**
		 * Opens the player with the entry folder, the zip's base URL, a config bundle starting at
		 * scene "0", the row position and, when analytics is on, the tracker id.
		 */
		private void registerViewButton(final int position) {
			holder.view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ContentsData data = null;
					ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
					if(contentsDataList.size() > position){
						data = contentsDataList.get(position);
					}
					if(data != null){
						File currentContentsDir = getCurrentContentsDir(data);
						File file = new File(currentContentsDir, "content.zip");

						Intent i = new Intent(HomeActivity.this, Player4UxActivity.class);
						i.putExtra("contents_path", currentContentsDir.getPath());
						i.putExtra("remote_read_server", getRemoteReadServer(data.getZipurl()));
						
						Bundle xmlconfig = new Bundle();
						xmlconfig.putString("lastScene", "0");
						i.putExtra("xml_config", xmlconfig);
						if (isUseAnalytics)
							i.putExtra("tracker_id", data.gettrackerID());
						i.putExtra("position", position);
						startActivity(i);
					}
				}
			});
		}
	
		private void registerCancelButton(final int position) {
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The entry is looked up again at confirm time, so the position is resolved
					// against the list as it is then.
					AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);			
					alert.setIcon(R.drawable.icon);
					alert.setTitle(R.string.notification);
					alert.setMessage(R.string.stop_download_message);
					alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ContentsData data = null;
							ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
							if(contentsDataList.size() > position){
								data = contentsDataList.get(position);
							}
							if(data != null){
								DownloadFile download = app_.getDownloadFile(data.getId());
								if(download != null){
									// cancelDownloadFile only raises a flag; the task stops at its
									// next read and its cancel callback marks the entry FAIL.
									download.cancelDownloadFile();
								}
							}
							dialog.dismiss();
						}
					});
					alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setCancelable(false);
					// The dialog is only shown while the activity is not finishing.
					if (!isFinishing())
						alert.show();
				}
			});
		}
	
		private void registerDeleteButton(final int position) {
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);			
					alert.setIcon(R.drawable.icon);
					alert.setTitle(R.string.notification);
					alert.setMessage(R.string.delete_contents_message);
					alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming runs deleteFile for the row; cancelling just closes the
							// dialog.
							deleteFile(position);
						}
					});
					alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setCancelable(false);
					
					if (!isFinishing())
						alert.show();
				}
			});
		}
	
		/**
		 * INIT shows download; PROGRESS shows the bar and cancel; FAIL shows the bar, continue and
		 * delete; SUCCESS shows view and delete. Any other status leaves the recycled row's
		 * visibility unchanged.
		 */
		private void setVisibility(DOWNLOAD_STATUS downloadStatus) {
			if(downloadStatus == DOWNLOAD_STATUS.INIT){
				holder.download.setVisibility(View.VISIBLE);
				holder.download_progress_frame.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
				holder.download_progress_text.setVisibility(View.GONE);
				holder.download_continue.setVisibility(View.GONE); 
				holder.view.setVisibility(View.GONE);
				holder.delete.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.GONE);
			}else if(downloadStatus == DOWNLOAD_STATUS.PROGRESS){
				holder.download.setVisibility(View.GONE);
				holder.download_progress_frame.setVisibility(View.VISIBLE);
				holder.download_progress.setVisibility(View.VISIBLE);
				holder.download_progress_text.setVisibility(View.VISIBLE);
				holder.download_continue.setVisibility(View.GONE); 
				holder.view.setVisibility(View.GONE);
				holder.delete.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.VISIBLE);
			}else if(downloadStatus == DOWNLOAD_STATUS.FAIL){
				holder.download.setVisibility(View.GONE);
				holder.download_progress_frame.setVisibility(View.VISIBLE);
				holder.download_progress.setVisibility(View.VISIBLE);
				holder.download_progress_text.setVisibility(View.VISIBLE);
				holder.download_continue.setVisibility(View.VISIBLE); 
				holder.view.setVisibility(View.GONE);
				holder.delete.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.GONE);
			}else if(downloadStatus == DOWNLOAD_STATUS.SUCCESS){
				holder.download.setVisibility(View.GONE);
				holder.download_progress_frame.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
				holder.download_progress_text.setVisibility(View.GONE);
				holder.download_continue.setVisibility(View.GONE); 
				holder.view.setVisibility(View.VISIBLE);
				holder.delete.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Building the DownloadFile marks the entry PROGRESS and registers the task before it
		 * starts, so the row switches to its progress layout right away.
		 */
		private void downloadFile(int position) {
			ContentsData data = null;
			ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
			if(contentsDataList.size() > position){
				data = contentsDataList.get(position);
			}
			if(data != null){
				File currentContentsDir = getCurrentContentsDir(data);

				DownloadFile download = new DownloadFile(data.getZipurl(), data.getId(), currentContentsDir);
				download.execute();	
			}
		}
		
		/**
		 * Deletes the files directly inside the entry folder but keeps the folder and the
		 * thumbnail, then resets the entry to INIT so the download button comes back.
		 */
		private void deleteFile(int position){
			ContentsData data = null;
			ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
			if(contentsDataList.size() > position){
				data = contentsDataList.get(position);
			}
			if(data != null){
				File currentContentsDir = getCurrentContentsDir(data);
				// 컨텐츠 파일 삭제
				String[] fileList = currentContentsDir.list();
				// list() gives null when the folder cannot be read, in which case nothing is
				// deleted but the status is still reset.
				if (fileList != null) {
					for(String strFile : fileList){
						if(!strFile.contentEquals(THUMBNAIL_FILENAME)) {
							File file = new File(currentContentsDir, strFile);
							if(file.exists()){
								file.delete();
							}
						}
					}
				}
				
				data.setDownloadStatus(DOWNLOAD_STATUS.INIT);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * items is the very list passed in, serverList, so removing from serverList changes what this
	 * adapter shows.
	 */
	private class ServerListAdapter extends ArrayAdapter<String> {
		ArrayList<String> items;
		
		public ServerListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.server_list_row, null);
			    
				ServerListHolder holder = new ServerListHolder();
				holder.textUrl = (TextView) v.findViewById(R.id.textUrl);
				holder.btnDel = (Button) v.findViewById(R.id.btnDel);
				v.setTag(holder);
			}
			
			ServerListHolder holder = (ServerListHolder) v.getTag();
			if (holder.textUrl != null) {
				holder.textUrl.setText(items.get(position));
			}
			if (holder.btnDel != null) {
				// The listener is set again on each call because a recycled row may now stand for
				// another position.
				holder.btnDel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removes by index, e.g. [a, b, c] with position 1 becomes [a, c]; the
						// change is written to preferences at the next onPause.
						serverList.remove(position);
						notifyDataSetChanged();
					}
				});
			}
			
			return v;
		}
	}
	
	static class ServerListHolder {
		TextView textUrl;
		Button btnDel;
	}
	
	/**
	 * The constructor runs on the UI thread and picks the source; doInBackground fetches if needed
	 * and parses; onPostExecute publishes the entries and derives each status from the files on
	 * disk.
	 */
	private class ContentsListLoadingTask extends AsyncTask<URL, String, String>{
		boolean isLocal_;
		File file_;
		private URL url_;
		/**
		 * Filled on the background thread and handed to app_ only in onPostExecute, so the shared
		 * list is swapped on the UI thread in one step.
		 */
		ArrayList<ContentsData> tempContentsDataList = new ArrayList<ContentsData>();
		public ContentsListLoadingTask(boolean isLocal){
			String[] urlParts;
			
			// The catalog always comes from the front of the server list, so a URL chosen in the
			// dialog takes effect here.
			if (isAccessibleSeverList && serverList.size() > 0) {
				mServerUrl = serverList.get(0);
			}
			// The spinner shows from construction until onPostExecute hides it.
			findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
			
			isLocal_ = isLocal;
			if(!checkNetworkStatus()){
				// With no Wi-Fi or mobile connection the task reads only the cached file, whatever
				// was requested.
				isLocal_ = true;
			}
			
			if (isAccessibleSeverList) {
				urlParts = mServerUrl.split("\\/");
			}
			else {
				urlParts = "".split("\\/");
			}
			String fileName = urlParts[urlParts.length -1];
		
			
			file_ = new File(contentsDir_.getPath() + "/" + fileName);
			try {
				if (isAccessibleSeverList) {
					// An empty or malformed server URL leaves url_ null and only logs. The network
					// fetch then fails, and onPostExecute retries in local mode when a cached list exists.
					url_ = new URL(mServerUrl);
				} else {
					url_ = new URL("");
				}
			} catch (MalformedURLException e) {e.printStackTrace();}
			// A local load requested without a cached file falls back to the network; this checks
			// the argument, so an offline fallback set above is kept.
			if(isLocal){
				if(!file_.exists()){
					isLocal_ = false;
				}
			}
		}
		
		@Override
		protected String doInBackground(URL... params) {
			try {
				boolean foundThumbnail = false;
				boolean foundName = false;
				boolean foundID = false;
				boolean foundZip = false;
				boolean foundIcon = false;
				boolean foundTracker = false;
			
				String _name = "";
				String _thumbnail = "";
				String _id = "";
				String _zipurl = "";
				String _icon = "";
				String _tracker = "";
				
				LoadXmlData loadXmldata = new LoadXmlData();
				
				// In network mode the catalog is first saved to file_; both modes then parse file_
				// from disk.
				if(!isLocal_){
					if(!NetworkExceptionProcessor.getFile(HomeActivity.this, url_, 
							networkAlertHandler_, 1, 
							file_, R.drawable.icon)){
						return "NetworkFail";
					}
				}
				if (!NetworkExceptionProcessor.processXmlInLocal(HomeActivity.this, 
						file_, loadXmldata, networkAlertHandler_, 1)) {
					return "LocalFail";
				}

				// A start tag raises a flag for a known field, the following text event stores
				// into the first raised flag, and a closing book tag turns the collected fields
				// into one entry. For example, <book><name>A</name><id>7</id></book> yields name
				// "A" and id "7".
				int eventType = loadXmldata.parser.getEventType();
		
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType){
					case XmlPullParser.START_TAG:
						String tag = loadXmldata.parser.getName();
						if(tag.compareTo("name") == 0){
							foundName = true;
						}else if(tag.compareTo("thumbnail") == 0){
							foundThumbnail = true;
						}else if(tag.compareTo("id") == 0){
							foundID = true;
						}else if(tag.compareTo("zipurl") == 0){
							foundZip = true;
						}else if(tag.compareTo("icon") == 0){
							foundIcon = true;
						}else if(tag.compareTo("trackingID") == 0){
							foundTracker = true;
						}
						break;
					case XmlPullParser.END_TAG:
						String etag = loadXmldata.parser.getName();
						// The collected fields are cleared after each book so a book missing a tag
						// does not inherit the previous book's value.
						if(etag.compareTo("book") == 0){
							ContentsData data = new ContentsData();
							data.setName(_name);
							data.setThumbnail(_thumbnail);
							data.setId(_id);
							data.setZipurl(_zipurl);
							data.setIcon(_icon);
							data.settrackerID(_tracker);
							// Ids whose folder would fall outside the root are dropped here, so
							// getCurrentContentsDir's same check passes for every loaded entry.
							if (isInsideContentsDir(new File(contentsDir_.getPath() + "/" + _id))) {
								tempContentsDataList.add(data);
							}
							
							_name = "";
							_thumbnail = "";
							_id = "";
							_zipurl = "";
							_icon = "";
							_tracker = "";
						}
						break;
					case XmlPullParser.TEXT:
						if (foundName) {
							foundName = false;
							_name = loadXmldata.parser.getText();
							_name.getBytes("UTF-8");
							// The pattern matches a literal backslash followed by n. A name
							// written as A\nB\nC becomes A and B joined by a real line break, and
							// any part after the second is dropped.
							if(_name.contains("\\n"))
				            {
				             	_name = _name.split("\\\\n")[0] + "\n" + _name.split("\\\\n")[1];

				            }
						} else if (foundThumbnail) {
							foundThumbnail = false;
							_thumbnail = loadXmldata.parser.getText();
						} else if (foundID) {
							foundID = false;
							_id = loadXmldata.parser.getText();
						} else if (foundZip) {
							foundZip = false;
							_zipurl = loadXmldata.parser.getText();
						} else if (foundIcon) {
							foundIcon = false;
							_icon = loadXmldata.parser.getText();
						} else if (foundTracker) {
							foundTracker = false;
							_tracker = loadXmldata.parser.getText();
						}
						break;
					default:
						break;
					}
					eventType = loadXmldata.parser.next();
				}
			} catch (Exception e) {
				return "Fail";
			}
			return "Complete";
		}
		
		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.load_progress).setVisibility(View.GONE);

			// On success the shared data is replaced and redrawn before thumbnails and statuses
			// are worked out, so rows appear at once and then update.
			if(result.contentEquals("Complete")){
				app_.clearContentsData();
				app_.putAllContentsData(tempContentsDataList);
				if (contentsListAdapter_ != null) {
					contentsListAdapter_.notifyDataSetChanged();
				}
				
				// At most the first 5 entries get a thumbnail here: 12 entries fetch 0 to 4, and 3
				// entries fetch all three. The rest are fetched when scrolling settles on them.
				int downloadThumbnailMax = 5;
				ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
				int size = contentsDataList.size();
				if(size <= downloadThumbnailMax) {
					downloadThumbnailMax = size;
				}
				for(int i = 0; i < size; i++){
					ContentsData data = contentsDataList.get(i);
					if(data != null){
						File currentContentsDir = getCurrentContentsDir(data);
						
						if (i < downloadThumbnailMax) {
							// Offline, nothing is fetched; an entry counts as having a thumbnail
							// only if the image is already in its folder.
							if (isLocal_) {
								File thumbnailFile = new File(currentContentsDir, THUMBNAIL_FILENAME);
								if(thumbnailFile.exists()){
									data.setDownloadThumbnail(true);
								}
							} else {
								downloadThumbnailXML_ = new DownloadThumbnailXML(data.getThumbnail(), i, currentContentsDir);
								downloadThumbnailXML_.execute();
							}
						}
						
						// content.zip means SUCCESS. content.zip_ means PROGRESS when a task for
						// the id is registered, otherwise FAIL so it can be resumed. With neither
						// file the entry is INIT.
						File file = new File(currentContentsDir, "content.zip");
						File downloadingFile = new File(currentContentsDir, "content.zip_");
						
						if(file.exists()){
							data.setDownloadStatus(DOWNLOAD_STATUS.SUCCESS);
						}else if(downloadingFile.exists()){
							if(app_.containsKeyInDownloadMap(data.getId())){
								data.setDownloadStatus(DOWNLOAD_STATUS.PROGRESS);
							}else{
								data.setDownloadStatus(DOWNLOAD_STATUS.FAIL);
							}
						}else{
							data.setDownloadStatus(DOWNLOAD_STATUS.INIT);
						}
					}
				}
				if (contentsListAdapter_ != null) {
					contentsListAdapter_.notifyDataSetChanged();
				}
				// The list becomes visible only after a successful load.
				listView_.setVisibility(View.VISIBLE);
				super.onPostExecute(result);
			}else if (result.equals("NetworkFail") && file_.exists()) {
				// A network failure with a cached catalog on disk retries once from that file;
				// other failures only hide the spinner.
				contentsListLoadingTask_ = new ContentsListLoadingTask(true);
				contentsListLoadingTask_.execute();
			}		
		}
	}

	/**
	 * Downloads an entry's zip into content.zip_, resuming a partial file, and renames it to
	 * content.zip when finished. Progress, status and the shared task registry are updated from
	 * the UI-thread callbacks.
	 */
	public class DownloadFile extends AsyncTask<String, Integer, String>{
		private String url_;
		private String filename_;
		private File file_ = null;
		private File currentContentsDir_ = null;
		
		int icon;
		CharSequence tickerText;
		long time;
		CharSequence contentTitle;
		CharSequence contentText;
		Context context;
		PendingIntent contentIntent;
		NotificationManager notificationManager;
		Notification notification;
		boolean isNotificationSupported = false;
		
		private boolean bCanceled_ = false;
		
		/**
		 * Runs on the UI thread. filename_ is the entry id, and app_.getContentsData must find it
		 * because its status is set at once.
		 */
		public DownloadFile(String url, String filename, File currentContentsDir){
			url_ = url;
			filename_ = filename;
			currentContentsDir_ = currentContentsDir;
			if(!currentContentsDir_.exists()){
				currentContentsDir_.mkdirs();
			}
			
			ContentsData data = app_.getContentsData(filename_);
			data.setDownloadStatus(DOWNLOAD_STATUS.PROGRESS);
			data.setDownloadProgress(0);
			if (app_.getContentsListAdapter() != null) {
				app_.getContentsListAdapter().notifyDataSetChanged();
			}
			
			if(isNotificationSupported){
				downloadNotification();
			}
			// Registration lets the server dialog and the cancel button find this task by id, and
			// lets ContentsListLoadingTask report PROGRESS for a partial file; it is undone when
			// the task ends or is cancelled.
			app_.putDownloadFile(data.getId(), this);
		}
		public void cancelDownloadFile(){
			// cancel(false) does not interrupt the thread, so the read loop polls bCanceled_. Once
			// cancel takes effect, AsyncTask calls onCancelled instead of onPostExecute.
			cancel(false);
			bCanceled_ = true;
		}
		
		public void downloadNotification() {
			String ns = Context.NOTIFICATION_SERVICE;
			notificationManager = (NotificationManager) HomeActivity.this.getSystemService(ns);

			// Set the icon, scrolling text and timestamp
			icon = R.drawable.icon;
			tickerText = context.getString(R.string.downloading_contents);
			time = System.currentTimeMillis();
			notification = new Notification(icon, tickerText, time);
			
			// Set the info for the views that show in the notification panel.
			context = getApplicationContext();		
			
			ContentsData data = app_.getContentsData(filename_);
			contentTitle = data.getName();
			contentText = "0% complete";
			
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("p4ux://" + filename_);
			notificationIntent.setData(uri);
			
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			
			// The notification id is the entry id's hashCode, so later updates for the same entry
			// replace this notification.
			notificationManager.notify(filename_.hashCode(), notification);							
		}

		@Override
		protected String doInBackground(String... urlParam) {
			try{
				ContentsData data = app_.getContentsData(filename_);
				
				file_ = new File(currentContentsDir_, "content.zip_");
				URL url = new URL(url_);
				URLConnection conexion = url.openConnection();
				// A connect or read stall longer than 4 seconds throws, and the task returns
				// "Fail".
				conexion.setConnectTimeout(4000); 
				conexion.setReadTimeout(4000);
				
				boolean append = false;
				long currentBytes = 0;
				long contentsBytes = 0;
				if (file_.exists()) {
					append = true;
					currentBytes = file_.length();
					
					// A partial "content.zip_" is resumed by asking only for the bytes after what
					// is already on disk, and the output stream below is opened in append mode to
					// match.
					conexion.addRequestProperty("Range", "bytes=" + currentBytes+"-");
				}
				
				conexion.connect();
				// A server that ignores the range answers 200 with the whole file, which then
				// replaces the partial one instead of being appended to it.
				if (append && conexion instanceof HttpURLConnection
						&& ((HttpURLConnection) conexion).getResponseCode() == HttpURLConnection.HTTP_OK) {
					append = false;
					currentBytes = 0;
				}
				
				int lenghtOfFile = conexion.getContentLength();
				// getContentLength() returns -1 when the length is unknown; the percent then
				// stays where it was.
				contentsBytes = lenghtOfFile+currentBytes; 
				
				InputStream input = new BufferedInputStream(conexion.getInputStream());
				OutputStream output = new FileOutputStream(file_, append);
				try {
					byte[] byteData = new byte[4096];
					int nRead = 0;
					int prevPercent = 0;
					int percent;
					while ((nRead = input.read(byteData)) != -1) {
						// The flag is checked after a read but before the write, so the chunk just
						// read is dropped and the file holds only bytes that were written, keeping
						// the next resume range correct.
						if(bCanceled_){
							break;
						}
						currentBytes = currentBytes + nRead;
						// Percent counts bytes already on disk. With 1000 bytes kept and 3000
						// sent, contentsBytes is 4000, and after 1000 more bytes currentBytes is
						// 2000, giving 50.
						percent = lenghtOfFile < 0 ? prevPercent : (int) (currentBytes*100 / contentsBytes);

						// Progress is published only when the whole percent changes, so there are
						// at most about a hundred updates per download.
						if(percent != prevPercent){
							publishProgress(percent);
							prevPercent = percent;
						}
						
						output.write(byteData, 0, nRead);
					}
					output.flush();
				} finally {
					// Both streams are closed even when a read or write throws; the exception then
					// reaches the outer catch and gives "Fail".
					output.close();
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "Fail";
			}
			// A cancel that stopped the loop still leaves the partial file in place for a later
			// resume.
			if(bCanceled_){
				return "Cancel";
			}else{
				return "Complete";
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			ContentsData data = app_.getContentsData(filename_);
			// The progress value is stored on every update even when the redraw below is skipped,
			// so the next redraw shows the latest number.
			data.setDownloadProgress(progress[0]);
			
			if (app_.getContentsListAdapter() != null) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastNotifyTime > 500) {
					app_.getContentsListAdapter().notifyDataSetChanged();
					lastNotifyTime = currentTime;
				}
			}
			
			if(isNotificationSupported){
				contentText = progress[0] + "% " + context.getString(R.string.downloading);
				
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				notificationManager.notify(filename_.hashCode(), notification);	
			} 
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The registry entry is removed first, so a later catalog load sees no running task
			// for this id.
			app_.removeDownloadfile(filename_);
			ContentsData data = app_.getContentsData(filename_);
			
			if(isNotificationSupported){
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			if(result.contentEquals("Complete")){
				File newFile = new File(currentContentsDir_, "content.zip");
				// The finished partial file becomes content.zip, which a later catalog load reads
				// as SUCCESS.
				file_.renameTo(newFile);
				
				data.setDownloadStatus(DOWNLOAD_STATUS.SUCCESS);
				if (app_.getContentsListAdapter() != null) {
					app_.getContentsListAdapter().notifyDataSetChanged();
				}
				
				if(isNotificationSupported){
					contentText = context.getString(R.string.contents_download_complete);					
					
					notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
					notificationManager.notify(filename_.hashCode(), notification);	
				}
				super.onPostExecute(result);
			}else{
				// A failed download is marked FAIL and its partial file is kept, so the continue
				// button can resume it.
				data.setDownloadStatus(DOWNLOAD_STATUS.FAIL);
				if (app_.getContentsListAdapter() != null) {
					app_.getContentsListAdapter().notifyDataSetChanged();
				}
				
				if(isNotificationSupported){
					contentText = context.getString(R.string.contents_download_error);			
										
					notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
					notificationManager.notify(filename_.hashCode(), notification);	
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			app_.removeDownloadfile(filename_);
			ContentsData data = app_.getContentsData(filename_);
			
			// A cancelled download is marked FAIL like a failed one, which shows the continue and
			// delete buttons.
			data.setDownloadStatus(DOWNLOAD_STATUS.FAIL);
			if (app_.getContentsListAdapter() != null) {
				app_.getContentsListAdapter().notifyDataSetChanged();
			}
			
			if(isNotificationSupported){
				contentText = context.getString(R.string.contents_download_stop);									
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				notificationManager.notify(filename_.hashCode(), notification);	
			}
			
			super.onCancelled();
		}
		
	}
	/**
	 * Fetches one entry's thumbnail image into its folder and, on success, marks the entry at the
	 * recorded list position as having one.
	 */
	private class DownloadThumbnailXML extends AsyncTask<URL, String, String>{
		private String url_;
		private int index_;
		private File file_ = null;
		private File currentContentsDir_ = null;
		
		public DownloadThumbnailXML(String url, int index, File currentContentsDir){
			url_ = url;
			index_ = index;
			currentContentsDir_ = currentContentsDir;
		}

		@Override
		protected String doInBackground(URL... params) {
			try {
				file_ = new File(currentContentsDir_, THUMBNAIL_FILENAME);
				// The entry is marked as having a thumbnail only when getFile succeeded.
				if (!NetworkExceptionProcessor.getFile(HomeActivity.this,
						new URL(url_), networkAlertHandler_, 1, 
						file_, R.drawable.icon)) {
					return "Fail";
				}
				
				ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
				// The entry is found by the position recorded when the task started, looked up in
				// the list as it is now.
				ContentsData data = contentsDataList.get(index_);
				if(data != null){
					data.setDownloadThumbnail(true);
				}
				
			} catch (MalformedURLException e) {
				return "Fail";
			} catch (Exception e) {
				return "Fail";
			}
			return "Complete";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(!result.contentEquals("Complete")){
				// A failed fetch removes any partly written image, so an offline load does not
				// later count that file as a thumbnail.
				deleteFile();
			}else{
				if (contentsListAdapter_ != null) {
					contentsListAdapter_.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}
		}
		
		private void deleteFile() {

			if (file_ != null && file_.exists()) {
				file_.delete();
			}
		}
		
	}
	
	///////////////////////////////////// 로컬 테스트용 필드 //////////////////////////////////////
	private boolean isLocalTestMode = false;
	/**
	 * When false, server URLs are neither loaded nor saved, the server menu does nothing, and the
	 * catalog task does not use a saved address.
	 */
	private boolean isAccessibleSeverList = true;

	/**
	 * When true, the entry's tracker id is added to the player intent as "tracker_id".
	 */
	private boolean isUseAnalytics = true;
	/////////////////////////////// 로컬 테스트용 Adapter ///////////////////////////////////
	public class LocalContentsListAdapter extends BaseAdapter
	{
		class ViewHolder {
			View list_back;
			TextView name;
			View view;
			View delete;
			View line;
		}
		private ViewHolder holder;
		@Override
		public int getCount() {
			// Row count is the number of folders found by LocalContentsListLoadingTask.
			return localContentsList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)HomeActivity.this.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.local_contents_list_row, null);
				holder = new ViewHolder();
				holder.list_back = convertView.findViewById(R.id.list_back);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.view = convertView.findViewById(R.id.view);
				holder.delete = convertView.findViewById(R.id.delete);
				holder.line = convertView.findViewById(R.id.line);

				convertView.setTag(holder);
				// 리스트뷰 row에 Resolution 적용
				applyLocalListRowResolution(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Each row binds its folder name; view opens the player on that folder, and delete
			// asks for confirmation first.
			if (localContentsList.get(position) != null) {
				final String contentsName = localContentsList.get(position);
				if(holder.name != null){
					holder.name.setText(contentsName);
				}
				if (holder.view != null) {
					holder.view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(HomeActivity.this, Player4UxActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Joins the root folder's path and the folder name; the row has no
							// ContentsData, so only the path is passed.
							i.putExtra("contents_path", contentsDir_ + "/" + contentsName);
							
							startActivity(i);
						}
					});
				}
				if (holder.delete != null) {
					holder.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);			
							alert.setIcon(R.drawable.icon);
							alert.setTitle(R.string.notification);
							alert.setMessage(R.string.delete_contents_message);
							alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteFile(contentsName);
								}
							});
							alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.setCancelable(false);
							
							if (!isFinishing())
								alert.show();
						}
					});
				}
			}
			return convertView;
		}
		
		/**
		 * Deletes the files directly inside the folder and then the folder itself, which fails if
		 * it still holds subfolders; the name is removed from the list either way.
		 */
		private void deleteFile(String contentsName) {
			File contentsDir = new File(contentsDir_, contentsName);
			String[] fileList = contentsDir.list();
			for(String strFile : fileList){
				File file = new File(contentsDir, strFile);
				if(file.exists()){
					file.delete();
				}
			}
			contentsDir.delete();
			
			localContentsList.remove(contentsName);
			
			notifyDataSetChanged();
		}
	}

	/**
	 * Created in onCreate before the loading task starts, filled on the background thread, and
	 * read by the adapter only after onPostExecute.
	 */
	private ArrayList<String> localContentsList;
	/**
	 * Shows a blocking spinner, scans the test folder in the background, then installs a fresh
	 * adapter over the results.
	 */
	private class LocalContentsListLoadingTask extends AsyncTask<Void, Void, Void>{
		private ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// 경로 설정
			contentsDir_ = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Player4UX_test");
			
			// 경로생성
			contentsDir_.mkdirs();
			
			// 미디어 스캔 제외용 .nomedia 파일 생성
			File file = new File(contentsDir_, ".nomedia");
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {e.printStackTrace();}
			}
			
			// 로컬에 존재하는 컨텐츠 이름 획득
			String[] dirList = contentsDir_.list();
			// Only subfolders that contain "document.st" are listed; for example, book1 with
			// book1/document.st is listed, while loose files and other folders are skipped.
			for (String dir : dirList) {
				if (new File(contentsDir_, dir).isDirectory()) {
					if (new File(contentsDir_ + "/" + dir, "document.st").exists()) {
						localContentsList.add(dir);
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// ProgressDialog 표시
			progressDialog = new ProgressDialog(HomeActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// ProgressDialog 제거
			progressDialog.dismiss();
			
			// ListView 표시
			localContentsListAdapter_ = new LocalContentsListAdapter();
			// The adapter is created only after the scan, so its first getCount sees the full
			// list.
			listView_.setVisibility(View.VISIBLE);
			listView_.setAdapter(localContentsListAdapter_);
		}
		
	}
	
	/**
	 * Fixed sizes and offsets are given against a 720-wide row, and the name's text size is scaled
	 * by ViewLayout.getHeightRate().
	 */
	public void applyLocalListRowResolution(LocalContentsListAdapter.ViewHolder holder) {
		ViewLayout.setLayoutParam(this, holder.list_back, 
				720, 204, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(this, holder.name, 
				500, ViewLayout.NONE, 30, 70);
		holder.name.setTextSize(25.f * ViewLayout.getHeightRate());
		ViewLayout.setLayoutParam(this, holder.view, 
				94, 92, 512, 52);
		ViewLayout.setLayoutParam(this, holder.delete, 
				66, 67, 616, 62);
		ViewLayout.setLayoutParam(this, holder.line, 
				720, 4, ViewLayout.NONE, 200);
	}
	
	/**
	 * Uses the same row geometry as the local adapter plus thumbnail, progress and download
	 * controls; text sizes are scaled by ViewLayout.getHeightRate().
	 */
	public void applyListRowResolution(ContentsListAdapter.ViewHolder holder) {
		ViewLayout.setLayoutParam(this, holder.list_back, 
				720, 204, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(this, holder.thumbnail,
				151, 152, 51, 24);
		ViewLayout.setLayoutParam(this, holder.name, 
				300, ViewLayout.NONE, 222, ViewLayout.NONE);
		// KitKat and later use smaller base sizes: with a height rate of 1.5 the name is 18
		// instead of 27, and the progress text is 7.5 instead of 11.85.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			holder.name.setTextSize(12.f * ViewLayout.getHeightRate());
		}else{
			holder.name.setTextSize(18.f * ViewLayout.getHeightRate());
		}
		ViewLayout.setLayoutParam(this, holder.download_progress_frame, 
				250, 27, 430, 155);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			holder.download_progress_text.setTextSize(5.f * ViewLayout.getHeightRate());
		}else{
			holder.download_progress_text.setTextSize(7.9f * ViewLayout.getHeightRate());
		}
		ViewLayout.setLayoutParam(this, holder.view, 
				94, 92, 512, 52);
		ViewLayout.setLayoutParam(this, holder.delete, 
				66, 67, 616, 62);
		ViewLayout.setLayoutParam(this, holder.download,
				94, 92, 590, 52);
		ViewLayout.setLayoutParam(this, holder.download_continue, 
				94, 92, 512, 52);
		ViewLayout.setLayoutParam(this, holder.cancel,
				94, 92, 590, 52);
		ViewLayout.setLayoutParam(this, holder.line,
				720, 4, ViewLayout.NONE, 200);
		
	}
	
	/**
	 * Returns true when either Wi-Fi or mobile data is connected; other network types are not
	 * counted. A null NetworkInfo, for a device without that type, counts as not connected.
	 */
	private boolean checkNetworkStatus(){
	    boolean isWifiConn = false;
	    boolean isMobileConn = false;
	    ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if(networkInfo != null)
	        isWifiConn = networkInfo.isConnected();
	    networkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if(networkInfo != null)
	        isMobileConn = networkInfo.isConnected();
	    
	    if(isWifiConn || isMobileConn)
	        return true;
	    
	    return false; 
	}

}
