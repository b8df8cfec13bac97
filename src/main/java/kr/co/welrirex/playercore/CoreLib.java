/*
 * JNI bridge to the native player core: every method is static native, and loading the class first
 * loads the native libraries behind them. Callers reach the core through it for content loading,
 * per-frame update and draw, touch input, memos, search, highlights, audio and video
 * notifications, and the photo handoff. The paired exists and check methods return arrays of
 * operation objects built natively.
 */
package kr.co.welrirex.playercore;

import android.util.Log;

public class CoreLib {

    static {
        // Runs once when the class is first used. The shared C++ runtime is loaded before the
        // libraries that follow it. A failed load throws UnsatisfiedLinkError, which propagates,
        // and later uses of the class then fail.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ntv_curl");
        System.loadLibrary("ntv_mozjs185");
        System.loadLibrary("ntv_core_external");
        System.loadLibrary("ntv_gl2jni");

        // Identification strings are logged once per class load.
        Log.e("player4ux", "Core Ver = MOIBA a3fcd10 2015-05-07 18:29:54 ");
        Log.e("player4ux", "Android Ver = MOIBA ec138dc 2015-05-07 17:49:31 ");
    }

    /**
     * Nothing is returned, so results reach Java only through fields of the passed object;
     * checkSupportInfo and both check*Info methods take the same form.
     */
    public static native void getContentInfo(ContentInfo i);
    public static native void setIsTegra(boolean isTegra);
    public static native void setCoreCameraState(boolean state);

    public static native void init();
    public static native void uninit();

    /**
     * Takes a content path, a width, a height and a product id, and returns a String from the
     * core.
     */
    public static native String loadContent(String path,
                                            int width,
                                            int height,
                                            String productId);
    public static native void startDocument();
    public static native void refreshContent(int width, int height, float scale);

    public static native void initDocument();
    public static native void uninitDocument();

    public static native void resume();
    public static native void pause();

    public static native boolean update();
    public static native void draw();

    /**
     * CameraPreview calls this with the captured photo's path after the photo has been rotated and
     * rewritten.
     */
    public static native void photoSetFileName(String fname);
    public static native void photoSaveComplete();

    public static native void setMemo(String strPath);
    public static native int getMemos();
    /**
     * Takes a ListData to fill plus an index and returns a ListData; getSearchListData has the
     * same form.
     */
    public static native ListData getMemoListData(ListData fill, int iIdx);
    public static native void gotoMemo(int iIdx);
    public static native void deleteMemo(); // delete all
    public static native void deleteMemoList(int iIdx);
    public static native void clearTempMemo();

    public static native void clearTextSelect();
    public static native int getSelectedTextPosX();
    public static native int getSelectedTextPosY();

    public static native void setHighlight(int startIdx, int endIdx, int pageNum, int colorRGB);
    public static native void removeHighlight();

    public static native int search(String strKey);
    public static native void moveToSearch(boolean bForward, int option);
    public static native void gotoSearch(int iIdx, int option);
    public static native ListData getSearchListData(ListData fill, int iIdx);

    /**
     * Each event carries an index plus float x and y; pressEvent adds the long-press flag.
     */
    public static native void moveEvent(int idx, float x, float y);
    public static native void pressEvent(int idx, float x, float y, boolean longPress /* 0:short, 1:long */ );
    public static native void releaseEvent(int idx, float x, float y);

    public static native float getAudioVolume(int handle);
    public static native void notifyAudioPlayed(int id);
    public static native void notifyAudioPaused(int id);
    public static native void notifyAudioResumed(int id);
    public static native void notifyAudioStopped(int id);

    public static native void notifyVideoPlayed(int id);
    public static native void notifyVideoStopped();
    public static native void notifyVideoStoppedById(int id);

    public static native boolean readTextFeatures(String filepath);
    public static native void setTextEditObjTextString(String txt);

    /**
    * @brief AppOjbectInfo에 App Object 정보를 셋팅한다.
    */
    public static native void checkAppObjectInfo(long handleToljobject, AppObjectInfo out_info);

    /**
    * @brief AppOjbectOperation[]에 App Object Operation 정보를 셋팅한다.
    */
    public static native AppObjectOperation[] checkAppObjectOperations();
    public static native boolean existsAppObjectOperations();

    /**
    * @brief TextEditObjectInfo에 TextEditObject 정보를 셋팅한다.
    */
    public static native void checkTextEditObjectInfo(long handleToljobject, TextEditObjectInfo out_info);


    /**
    * @brief TextEditObjectOperation[]에 TextEditObject Operation 정보를 셋팅한다.
    */
    public static native TextEditObjectOperation[] checkTextEditObjectOperations();
    public static native boolean existsTextEditObjectOperations();

    /**
     * @brief AudioPlayerOperation[]에 Native가 요청한 Audio Operation 정보를 셋팅한다.
     */
    public static native AudioPlayerOperation[] checkAudioPlayerOperations();
    public static native boolean existsAudioPlayerOperations();

    public static native void checkSupportInfo(SupportInfo _info);

}
