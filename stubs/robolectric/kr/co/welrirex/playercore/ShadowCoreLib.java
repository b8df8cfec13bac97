// Stand-in for the native player engine behind CoreLib (libraries ntv_*), which is not part of
// this project: no library is loaded and nothing is rendered. It keeps what the Java side hands it
// and answers from that. The document (document.st) is a java properties file of the stand-in's
// own: width, height, orientation (0 landscape, 1 portrait, 2 sensor) and text.
// Whoever plays the engine in a run (a test) uses the static methods below the natives: it queues
// SupportInfo flags, app-object, text-edit and audio operations and broadcast messages, and sets
// the selection, app object places and memo selection; the check* natives hand them over.
package kr.co.welrirex.playercore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

@Implements(CoreLib.class)
@DoNotInstrument
public class ShadowCoreLib
{
    /** One memo: its text and the part of the document text it was made on. */
    public static class Memo
    {
        public String text;
        public int start, end;
    }

    public static String documentPath, productId, text = "", photoFileName, textEditText, textFeaturesPath;
    public static Properties document;
    public static int screenWidth, screenHeight, surfaceWidth, surfaceHeight;
    public static float dpiScale;
    public static boolean initialized, documentInitialized, started, paused, tegra, cameraOn;
    public static int frames, draws, photoSaves;
    /** Touch events as "press|move|release idx x y[ flag]". */
    public static final List<String> events = new ArrayList<String>();
    /** Video and audio notifications as "videoPlayed 3", "videoStopped", "audioPaused 2", ... */
    public static final List<String> notifications = new ArrayList<String>();
    /** Selection: start and end in the text (-1 none), and its point on the content. */
    public static int selStart = -1, selEnd = -1, selX, selY;
    /** Highlights as {start, end, r, g, b, a}. */
    public static final List<int[]> highlights = new ArrayList<int[]>();
    public static final List<Memo> memos = new ArrayList<Memo>();
    /** The memo being edited (selected by the user), or -1. */
    public static int tempMemo = -1;
    public static final List<Integer> hits = new ArrayList<Integer>();
    /** The hit the content shows, and the place in the text it shows. */
    public static int currentHit = -1, position;
    public static String searchKey;
    public static final Map<Integer, Float> volumes = new HashMap<Integer, Float>();

    static final LinkedList<Object[]> supportInfos = new LinkedList<Object[]>();
    static final List<AppObjectOperation> appObjectOps = new ArrayList<AppObjectOperation>();
    static final Map<Long, AppObjectInfo> appObjectInfos = new HashMap<Long, AppObjectInfo>();
    static final List<TextEditObjectOperation> textEditOps = new ArrayList<TextEditObjectOperation>();
    static final Map<Long, TextEditObjectInfo> textEditInfos = new HashMap<Long, TextEditObjectInfo>();
    static final List<AudioPlayerOperation> audioOps = new ArrayList<AudioPlayerOperation>();

    @Resetter
    public static void reset()
    {
        documentPath = productId = photoFileName = textEditText = textFeaturesPath = searchKey = null;
        text = "";
        document = null;
        screenWidth = screenHeight = surfaceWidth = surfaceHeight = frames = draws = photoSaves = position = 0;
        selX = selY = 0;
        dpiScale = 0;
        initialized = documentInitialized = started = paused = tegra = cameraOn = false;
        selStart = selEnd = tempMemo = currentHit = -1;
        for (java.util.Collection<?> c : new java.util.Collection<?>[] { events, notifications, highlights, memos, hits,
                supportInfos, appObjectOps, textEditOps, audioOps })
            c.clear();
        volumes.clear();
        appObjectInfos.clear();
        textEditInfos.clear();
    }

    @Implementation
    protected static void __staticInitializer__()
    {
    }

    // ---- document and life cycle ----

    @Implementation
    protected static String loadContent(String path, int width, int height, String product)
    {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(r);
            Integer.parseInt(p.getProperty("width"));
            Integer.parseInt(p.getProperty("height"));
            Integer.parseInt(p.getProperty("orientation", "0"));
        } catch (Exception e) {
            return "Cannot load the document " + path + ": " + e.getMessage();
        }
        document = p;
        documentPath = path;
        text = p.getProperty("text", "");
        screenWidth = width;
        screenHeight = height;
        productId = product;
        return null;
    }

    @Implementation
    protected static void getContentInfo(ContentInfo i)
    {
        if (document == null)
            return;
        i.width = Integer.parseInt(document.getProperty("width"));
        i.height = Integer.parseInt(document.getProperty("height"));
        i.orientation = Integer.parseInt(document.getProperty("orientation", "0"));
    }

    @Implementation protected static void init() { initialized = true; }
    @Implementation protected static void uninit() { initialized = false; }
    @Implementation protected static void initDocument() { documentInitialized = true; }
    @Implementation protected static void uninitDocument() { documentInitialized = false; }
    @Implementation protected static void startDocument() { started = true; }
    @Implementation protected static void resume() { paused = false; }
    @Implementation protected static void pause() { paused = true; }
    @Implementation protected static void setIsTegra(boolean isTegra) { tegra = isTegra; }
    @Implementation protected static void setCoreCameraState(boolean state) { cameraOn = state; }

    @Implementation
    protected static void refreshContent(int width, int height, float scale)
    {
        surfaceWidth = width;
        surfaceHeight = height;
        dpiScale = scale;
    }

    /** A frame: the content redraws while it is started and not paused. */
    @Implementation
    protected static boolean update()
    {
        frames++;
        return started && !paused;
    }

    @Implementation protected static void draw() { draws++; }

    @Implementation
    protected static boolean readTextFeatures(String filepath)
    {
        textFeaturesPath = filepath;
        return filepath != null && new File(filepath).isDirectory();
    }

    @Implementation protected static void photoSetFileName(String fname) { photoFileName = fname; }
    @Implementation protected static void photoSaveComplete() { photoSaves++; }
    @Implementation protected static void setTextEditObjTextString(String txt) { textEditText = txt; }

    // ---- memos, selection, highlights, search ----

    @Implementation
    protected static void setMemo(String strPath)
    {
        Memo m = tempMemo >= 0 && tempMemo < memos.size() ? memos.get(tempMemo) : new Memo();
        if (m.text == null) {
            m.start = selStart;
            m.end = selEnd;
            memos.add(m);
        }
        m.text = strPath;
    }

    @Implementation protected static int getMemos() { return memos.size(); }

    @Implementation
    protected static ListData getMemoListData(ListData fill, int iIdx)
    {
        Memo m = memos.get(iIdx);
        fill.tv1 = m.text;
        fill.tv2 = m.start;
        fill.tv3 = m.end;
        return fill;
    }

    @Implementation protected static void gotoMemo(int iIdx) { position = memos.get(iIdx).start; }
    @Implementation protected static void deleteMemo() { memos.clear(); tempMemo = -1; }
    @Implementation protected static void deleteMemoList(int iIdx) { memos.remove(iIdx); tempMemo = -1; }
    @Implementation protected static void clearTempMemo() { tempMemo = -1; }
    @Implementation protected static void clearTextSelect() { selStart = selEnd = -1; }
    @Implementation protected static int getSelectedTextPosX() { return selX; }
    @Implementation protected static int getSelectedTextPosY() { return selY; }

    /** Highlights the selection in the colour r, g, b, a. */
    @Implementation
    protected static void setHighlight(int r, int g, int b, int a)
    {
        highlights.add(new int[] { selStart, selEnd, r, g, b, a });
    }

    /** Removes the highlights that overlap the selection. */
    @Implementation
    protected static void removeHighlight()
    {
        for (int i = highlights.size() - 1; i >= 0; i--)
            if (highlights.get(i)[0] < selEnd && highlights.get(i)[1] > selStart)
                highlights.remove(i);
    }

    @Implementation
    protected static int search(String strKey)
    {
        if (!strKey.equals(searchKey))
            currentHit = -1;
        searchKey = strKey;
        hits.clear();
        for (int i = strKey.isEmpty() ? -1 : text.indexOf(strKey); i >= 0; i = text.indexOf(strKey, i + strKey.length()))
            hits.add(i);
        return hits.size();
    }

    @Implementation
    protected static void moveToSearch(boolean bForward, int option)
    {
        if (!hits.isEmpty())
            gotoSearch(Math.floorMod(currentHit < 0 ? (bForward ? 0 : -1) : currentHit + (bForward ? 1 : -1), hits.size()), option);
    }

    /** Shows hit iIdx and selects it; option is the keyword's length. */
    @Implementation
    protected static void gotoSearch(int iIdx, int option)
    {
        currentHit = iIdx;
        position = selStart = hits.get(iIdx);
        selEnd = selStart + option;
    }

    /** tv4 the text the hit is in, tv5 the hit's index in it. */
    @Implementation
    protected static ListData getSearchListData(ListData fill, int iIdx)
    {
        fill.tv4 = text;
        fill.tv5 = hits.get(iIdx);
        return fill;
    }

    // ---- events and notifications ----

    @Implementation protected static void pressEvent(int idx, float x, float y, boolean flag) { events.add("press " + idx + " " + x + " " + y + " " + flag); }
    @Implementation protected static void moveEvent(int idx, float x, float y) { events.add("move " + idx + " " + x + " " + y); }
    @Implementation protected static void releaseEvent(int idx, float x, float y) { events.add("release " + idx + " " + x + " " + y); }

    @Implementation
    protected static float getAudioVolume(int handle)
    {
        Float v = volumes.get(handle);
        return v == null ? 1f : v;
    }

    @Implementation protected static void notifyAudioPlayed(int id) { notifications.add("audioPlayed " + id); }
    @Implementation protected static void notifyAudioPaused(int id) { notifications.add("audioPaused " + id); }
    @Implementation protected static void notifyAudioResumed(int id) { notifications.add("audioResumed " + id); }
    @Implementation protected static void notifyAudioStopped(int id) { notifications.add("audioStopped " + id); }
    @Implementation protected static void notifyVideoPlayed(int id) { notifications.add("videoPlayed " + id); }
    @Implementation protected static void notifyVideoStopped() { notifications.add("videoStopped"); }
    @Implementation protected static void notifyVideoStoppedById(int id) { notifications.add("videoStopped " + id); }

    // ---- operations handed over ----

    @Implementation
    protected static void checkAppObjectInfo(long handleToljobject, AppObjectInfo out_info)
    {
        copy(appObjectInfos.containsKey(handleToljobject) ? appObjectInfos.get(handleToljobject) : new AppObjectInfo(), out_info);
    }

    @Implementation protected static boolean existsAppObjectOperations() { return !appObjectOps.isEmpty(); }

    @Implementation
    protected static AppObjectOperation[] checkAppObjectOperations()
    {
        AppObjectOperation[] ops = appObjectOps.toArray(new AppObjectOperation[0]);
        appObjectOps.clear();
        return ops;
    }

    @Implementation
    protected static void checkTextEditObjectInfo(long handleToljobject, TextEditObjectInfo out_info)
    {
        copy(textEditInfos.containsKey(handleToljobject) ? textEditInfos.get(handleToljobject) : new TextEditObjectInfo(), out_info);
    }

    @Implementation protected static boolean existsTextEditObjectOperations() { return !textEditOps.isEmpty(); }

    @Implementation
    protected static TextEditObjectOperation[] checkTextEditObjectOperations()
    {
        TextEditObjectOperation[] ops = textEditOps.toArray(new TextEditObjectOperation[0]);
        textEditOps.clear();
        return ops;
    }

    @Implementation protected static boolean existsAudioPlayerOperations() { return !audioOps.isEmpty(); }

    @Implementation
    protected static AudioPlayerOperation[] checkAudioPlayerOperations()
    {
        AudioPlayerOperation[] ops = audioOps.toArray(new AudioPlayerOperation[0]);
        audioOps.clear();
        return ops;
    }

    /** Each frame starts from no request (the flags cleared, the values, such as the selected text
     *  that the selection popup reads later, kept); the next queued set, if any, is handed over. */
    @Implementation
    protected static void checkSupportInfo(SupportInfo _info)
    {
        Object[] queued = supportInfos.poll();
        try {
            for (Field f : SupportInfo.class.getDeclaredFields())
                if (f.getType() == boolean.class)
                    f.setBoolean(_info, false);
            for (int i = 0; queued != null && i < queued.length; i += 2)
                SupportInfo.class.getDeclaredField((String) queued[i]).set(_info, queued[i + 1]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- the engine's side, for whoever plays it ----

    /** Queues one frame's SupportInfo: field names and values, e.g. "showUrl", true, "url", "a.b". */
    public static void queueSupportInfo(Object... namesAndValues)
    {
        supportInfos.add(namesAndValues);
    }

    /** Queues an app object operation: type 1 creates (appObjectType 0 image, else web; mode 0 URL, 1 HTML), other types remove. */
    public static void queueAppObject(long id, int type, int appObjectType, int mode, String data)
    {
        AppObjectOperation op = new AppObjectOperation();
        op.id = id;
        op.type = type;
        op.appObjectType = appObjectType;
        op.mode = mode;
        op.stringData = data;
        appObjectOps.add(op);
    }

    /** Sets where the engine has app object id (content coordinates), its clip and visibility. */
    public static void placeAppObject(long id, int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight, boolean visible)
    {
        AppObjectInfo i = new AppObjectInfo();
        i.x = x; i.y = y; i.width = width; i.height = height;
        i.clipX = clipX; i.clipY = clipY; i.clipWidth = clipWidth; i.clipHeight = clipHeight;
        i.visible = visible;
        appObjectInfos.put(id, i);
    }

    /** Queues a text edit operation (type 0 show, 1 hide) of object id with its place, size and point size. */
    public static void queueTextEdit(long id, int type, int x, int y, int w, int h, int pointSize)
    {
        TextEditObjectOperation op = new TextEditObjectOperation();
        op.id = id;
        op.type = type;
        textEditOps.add(op);
        TextEditObjectInfo i = new TextEditObjectInfo();
        i.id = id; i.x = x; i.y = y; i.w = w; i.h = h; i.pointSize = pointSize;
        textEditInfos.put(id, i);
    }

    /** Queues an audio operation of sound id (AudioPlayerOperation.Type*), its file in the content dir, loop and volume. */
    public static void queueAudio(int id, int type, String fileName, boolean loop, float volume)
    {
        AudioPlayerOperation op = new AudioPlayerOperation();
        op.id = id;
        op.type = type;
        op.fileName = fileName;
        op.loop = loop;
        volumes.put(id, volume);
        audioOps.add(op);
    }

    /** The content broadcasts a message to the hosting app. */
    public static void broadcast(String message)
    {
        BroadcastMessageQueue.add(message);
    }

    /** The user selects text start..end shown at (x, y) of the content: the selection popup is asked for. */
    public static void select(int start, int end, int x, int y)
    {
        selStart = start;
        selEnd = end;
        selX = x;
        selY = y;
        queueSupportInfo("showSelectedTextPart", true, "strSelectedTextPart", text.substring(start, end));
    }

    /** The user taps memo i in the content: it becomes the memo being edited and the memo dialog is asked for. */
    public static void selectMemo(int i)
    {
        tempMemo = i;
        queueSupportInfo("isSelectedMemo", true, "strSelectedMemo", memos.get(i).text);
    }

    private static void copy(Object from, Object to)
    {
        try {
            for (Field f : from.getClass().getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
