/*
 * Holds state shared by the app's activities: mode and state integers, a map of
 * HomeActivity.DownloadFile keyed by string, the list of ContentsData, and the current
 * contents-list adapter. The accessors pass the map and list through directly, without copying or
 * locking, so every caller works on the same objects.
 */
package kr.co.garsatix.donghwahero;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import kr.co.welrirex.playercore.ContentsData;

public class ViewerApplication extends Application {
	
	/**
	 * Never set here, so it stays 0 until setMode is called.
	 */
	private int mode;
	private int state;
	HashMap<String, HomeActivity.DownloadFile> downloadMap = new HashMap<String, HomeActivity.DownloadFile>();
	private ArrayList<ContentsData> contentsList = new ArrayList<ContentsData>();
	private HomeActivity.ContentsListAdapter contentsListAdapter;

	
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
	
	@Override
	public void onCreate() {
		// Every run of the process starts with state 1.
		state = 1;
	    super.onCreate();
	    
	}
	
	@Override
	public void onTerminate() {
	    super.onTerminate();
	}
	
	
	//다운로드 리스트 맵
	public boolean containsKeyInDownloadMap(String key)
	{
		return this.downloadMap.containsKey(key);
	}
	public HomeActivity.DownloadFile getDownloadFile(String key)
	{
		return this.downloadMap.get(key);
	}
	public HomeActivity.DownloadFile putDownloadFile(String key, HomeActivity.DownloadFile value)
	{
		return this.downloadMap.put(key, value);
	}
	public HomeActivity.DownloadFile removeDownloadfile(String key)
	{
		return this.downloadMap.remove(key);
	}
	public Collection<HomeActivity.DownloadFile> valuesDownloadFile()
	{
		// Returns the map's live values view, so later puts and removes show through it.
		return this.downloadMap.values();
	}
	
	//컨텐츠 리스트
	public ContentsData getContentsData(String filename)
	{
		// Linear search by exact id; returns the first match, or null if none matches.
		ContentsData data = null;
		for (ContentsData d : this.contentsList) {
			if(d.getId().contentEquals(filename))
			{
				data = d;
				break;
			}
		}		
		return data;
	}
	public ArrayList<ContentsData> valuesContentsData()
	{
		// Returns the list itself, not a copy.
		return this.contentsList;
	}
	
	public void clearContentsData()
	{
		this.contentsList.clear();
	}
	public void putAllContentsData(ArrayList<ContentsData> list)
	{
		// Appends without removing duplicates; call clearContentsData first to replace the list.
		this.contentsList.addAll(list);
	}
	public int sizeContentsData()
	{
		return this.contentsList.size();
	}
	public void setContentsListAdapter(HomeActivity.ContentsListAdapter contentsListAdapter) {
		this.contentsListAdapter = contentsListAdapter;
	}
	public HomeActivity.ContentsListAdapter getContentsListAdapter() {
		return contentsListAdapter;
	}
	
	
	

}
