/*
 * Plain holder of public fields with no behaviour, only package-visible. Many values sit next to a
 * boolean companion, such as pageName with ispageName, shareMsg with isshareMsg and
 * vibrateActionTime with isVibrateAction. Photo requests carry their regions as four floats each.
 */
package kr.co.welrirex.playercore;

class SupportInfo 
{
	public boolean preserveAspectRatio;
	public boolean  setPreserveAspectRatio;
	public boolean setShowAppLayer;
	public boolean showAppLayer;
	public boolean showUrl;
	public boolean ispageName;
	public String pageName;
	public int vibrateActionTime;
	public boolean isVibrateAction;
	public int shareMsgtype;
	public boolean isshareMsg;
	public String shareMsg;
	public String url;
	public boolean isSelectedMemo;
	public boolean clearSelectedTextPart;	
	public String strSelectedMemo;
	public String appLaunchUrl;
	public boolean showAppLaunchUrl;
	public boolean showSelectedTextPart;
	public String strSelectedTextPart;
	public boolean photoSave;
	/**
	 * x, y, width and height for photoSave; their units are not set here.
	 */
	public float photoSaveX;
	public float photoSaveY;
	public float photoSaveWidth;
	public float photoSaveHeight;
	public boolean photoCameraOn;
	public boolean photoCameraOff;
	public boolean photoTakePicture;
	public boolean photoCameraSwitch;
	public boolean photoAlbum;
	/**
	 * The same four-float region for photoCameraOn.
	 */
	public float photoCameraOnX;
	public float photoCameraOnY;
	public float photoCameraOnWidth;
	public float photoCameraOnHeight;
	public boolean cameraOff;
}
