/*
 * Builds its own share chooser. It reads a message and a type from the launching intent and asks
 * the package manager which activities accept ACTION_SEND with the matching MIME type. It lists
 * their icons and labels in a ListView inside an alert dialog. Picking a row sends an explicit
 * ACTION_SEND carrying text or a file stream to that component, then finishes. Cancel, any
 * dismissal of the dialog, or onPause also finishes, so the activity lasts only as long as its
 * picker. The data list is read by position in the query loop, the adapter and the click handler.
 */
package kr.co.garsatix.donghwahero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import kr.co.renrivik.donghwahero.glrepair.R;

public class ShareActivity extends Activity {
	
	Intent intent;
	/**
	 * Each entry holds the keys activity, package, appname and res, in query order; list rows map
	 * to it one to one by position.
	 */
	ArrayList<Hashtable<String, Object>> data;
	/**
	 * Text to send for type 0, or a file path for type 1; replaced in onCreate by the extra, which
	 * may be null.
	 */
	String shareMsg="test_massage";
	/**
	 * 0 means text, 1 means image file, -1 when the extra is absent.
	 */
	int shareMsgtype=-1;
	Dialog dial;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
 		super.onCreate(savedInstanceState); 
 		
 		// A bare TextView gives the activity a window; the visible UI is the dialog.
 		setContentView(new TextView(this));

 		//Intent에 전달한 문자열가져오기
 		Intent getintent = getIntent(); 
 		//문자열
 		shareMsg = getintent.getStringExtra("shareMsg");
 		shareMsgtype = getintent.getIntExtra("shareMsgtype", -1);
 		Log.e("test","shareMsg ="+shareMsg);
 		Log.e("test","shareMsgtype ="+shareMsgtype);
 		
 		// Used only to query handlers, so its MIME type decides which apps are listed; for an
 		// unknown type a toast is shown and the query runs with no type set.
 		intent = new Intent(Intent.ACTION_SEND);
        if (shareMsgtype == 0)
        	intent.setType("text/plain");
        else if (shareMsgtype == 1)
        	intent.setType("image/*");
        else
        	Toast.makeText(this, getString(R.string.sharing_unknowtype), Toast.LENGTH_LONG).show();
        
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent,PackageManager.GET_META_DATA);
        data = new ArrayList<Hashtable<String, Object>>();
        for (ResolveInfo resolveInfo : list) {
        	// An entry that throws while being built is skipped, so data holds only complete
        	// entries.
        	try {
        		Hashtable<String, Object> tmp = new Hashtable<String, Object>();
        		tmp.put("activity", resolveInfo.activityInfo.name);
        		tmp.put("package", resolveInfo.activityInfo.packageName);
        		tmp.put("appname", pm.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString());
        		tmp.put("res", resolveInfo.activityInfo.loadIcon(pm));
        		Log.i("LUR",tmp.toString());
        		data.add(tmp);
			} catch (Exception e) {
			}
		}
        
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.sharing));
		
        ListView listView = new ListView(this);
        alert.setView(listView);
        
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
        
        // show() returns the dialog, kept in dial so the click handler and onPause can dismiss it.
        dial = alert.show();
        listView.setAdapter(new runListAdapter());
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				dial.dismiss();
				
				// position indexes data directly, which holds because the adapter serves data in the
				// same order.
				ComponentName cm = new ComponentName((String)data.get(position).get("package"), (String)data.get(position).get("activity"));
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setComponent(cm);
				if (shareMsgtype == 0)
				{
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
				}
				else if(shareMsgtype == 1)
				{
					File imagefile = new File(shareMsg);
					MimeTypeMap type = MimeTypeMap.getSingleton();
					intent.setType(type.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(shareMsg)));
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagefile));
				}
				else
				{
					Log.e("test","shareMsgtype = -1");
				}

				// The chosen app is launched before finishing, so this activity does not come back
				// into view.
				startActivity(intent);
				finish();
			}
		});   
        
        //if user select nothing, will escape this activity that was called
        dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
        
	}
	 
	/**
	 * Reads the outer data field directly, so rows always mirror its current contents.
	 */
	class runListAdapter extends BaseAdapter implements ListAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Ids are not used: the click handler works from position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View listItem = getLayoutInflater().inflate(R.layout.target_item, null);
			ImageView img = (ImageView) listItem.findViewById(R.id.launchIcon);
			TextView tx = (TextView) listItem.findViewById(R.id.launchLabel);
			tx.setText((CharSequence) data.get(position).get("appname"));
			img.setImageDrawable((Drawable) data.get(position).get("res"));
			return listItem;
		}
		
		public String getPkgActivity(int position){
			return (String) data.get(position).get("activity");
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen for any reason, including launching the chosen app, closes this
		// activity so it does not remain on the back stack, and its picker with it.
		dial.dismiss();
		finish();
		super.onPause();
	}
	

}
