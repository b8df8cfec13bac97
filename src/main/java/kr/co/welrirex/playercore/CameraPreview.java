/*
 * Shows the camera preview in a centered child SurfaceView and captures rotated photos for the
 * native player core. Layout drives the sizing. Once setCamera has supplied the camera's preview
 * sizes, onMeasure picks mPreviewSize by aspect ratio, and onLayout centers the surface to that
 * ratio. surfaceChanged or switchCamera then applies display orientation and matching preview and
 * picture sizes before starting the preview. takePictureCamera saves the JPEG, rotates it by EXIF
 * angle, content orientation and preview shape, flips it for odd camera ids, rewrites it and gives
 * the path to CoreLib. mPreviewSize must be set by a measure pass before parameters are applied or
 * a photo is rotated.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    private final String TAG = "Preview";

    SurfaceView mSurfaceView;
    SurfaceHolder mHolder;
    Camera mCamera;
    /**
     * Besides selecting the camera info used for display orientation, the parity of this id
     * decides the rotation offset and the flip applied to captured photos.
     */
    int mCameraId;
    /**
     * Aspect target chosen in onMeasure. It stays null until a measure pass runs after setCamera,
     * and setCameraPrePicSize and rotate read it without a check. width < height is the code's
     * only test for portrait.
     */
    Size mPreviewSize;
    /**
     * Read in setCamera, where the first entry may be overwritten; onMeasure matches the view size
     * against this list.
     */
    List<Size> mSupportedPreviewSizes;
    Activity mActivity;
    MTopLayout mTopLayout;
    Handler orientationHandler;

    public CameraPreview(Context context, Activity activity, int cameraid, MTopLayout topLayout) {
        super(context);

        this.mActivity = activity;
        this.mTopLayout = topLayout;
        this.mCameraId = cameraid;

        mSurfaceView = new SurfaceView(context);
        // Places the preview surface above other regular surface views in the same window.
        mSurfaceView.setZOrderMediaOverlay(true);
        addView(mSurfaceView);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        // Push buffers were required for camera preview surfaces on early platform levels; newer
        // platforms ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.e("test", "Preview onMeasure");
        // resolveSize returns the spec size under EXACTLY, so the view takes whatever exact size
        // the parent gives it.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        Log.e("test", "Measured Size : " + width + " / " + height);

        // Before setCamera the list is null, so mPreviewSize keeps its previous value, which may
        // be null.
        if (mSupportedPreviewSizes != null) {
            mPreviewSize = getOptimalSize(mSupportedPreviewSizes, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.e("test", "Preview onLayout");
        // Only the first child, the SurfaceView, is positioned, and only when the bounds change.
        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            // Without a chosen preview size the child falls back to filling the whole view.
            int previewWidth = width;
            int previewHeight = height;
            if (mPreviewSize != null) {
                previewWidth = mPreviewSize.width;
                previewHeight = mPreviewSize.height;
            }

            Log.e("test", "Preview onLayout : " + l + " / " + t + " / " + r + " / " + b);
            Log.e("test", "Preview in if : " + width + " / " + height + " / " + previewWidth + " / " + previewHeight);
            // Center the child SurfaceView within the parent.
            if (width * previewHeight > height * previewWidth) {
                final int scaledChildWidth = previewWidth * height / previewHeight;
                layoutTest(child, (width-scaledChildWidth) / 2, 0, (width+scaledChildWidth) / 2, height);
            } else {
                final int scaledChildHeight = previewHeight * width / previewWidth;
                layoutTest(child, 0, (height-scaledChildHeight) / 2, width, (height+scaledChildHeight) / 2);
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("test", "Preview surfaceCreated");
        try {
            // With no camera yet, nothing is attached; surfaceChanged and switchCamera attach the
            // display again later.
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("test", "Preview surfaceDestroyed");
        if (mCamera != null) {
            // Only stops the preview; the camera stays open and mCamera is neither released nor
            // cleared.
            mCamera.stopPreview();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.e("test", "Preview surfaceChanged");
        if (mCamera != null) {
            // A surface that changes again finds the preview running, so it is stopped first.
            mCamera.stopPreview();
            // Orientation and sizes change while the preview is stopped, since the platform
            // expects the preview size to change only then. The content orientation is used only
            // as the fallback below API 9.
            setCameraDisplayOrientation(mActivity, mCameraId, mCamera, mTopLayout.getContentInfo().orientation);

            Camera.Parameters parameters = mCamera.getParameters();
            // setCameraPrePicSize reads mPreviewSize, so onMeasure must already have run with the
            // camera's sizes available.
            mCamera.setParameters(setCameraPrePicSize(parameters));

            Log.e("test", "camera preview size : " + mCamera.getParameters().getPreviewSize().width + " / " + mCamera.getParameters().getPreviewSize().height);
            Log.e("test", "camera picture size : " + mCamera.getParameters().getPictureSize().width + " / " + mCamera.getParameters().getPictureSize().height);
            Log.e("test", "mContentInfo orientation : " + mTopLayout.getContentInfo().orientation);

            try {
                // getHolder returns mHolder, the holder of the child SurfaceView, not a holder of
                // this ViewGroup.
                mCamera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
            }

            mCamera.startPreview();
        }
    }

    /**
     * setCamera replaces mCamera first. The caller is expected to have stopped and released the
     * previous camera, and to have set mCameraId to the new camera's id.
     */
    public void switchCamera(Camera camera, int w, int h) {
        Log.e("test", "Preview switchCamera");
        // With nonzero w and h, setCamera overwrites the first supported preview size with w x h
        // before any matching is done.
        setCamera(camera, w, h);
        if (mCamera != null) {
            // Unlike surfaceChanged, the preview is not stopped first. This uses the current
            // mCameraId, which this method does not change.
            setCameraDisplayOrientation(mActivity, mCameraId, camera, mTopLayout.getContentInfo().orientation);

            Camera.Parameters parameters = mCamera.getParameters();
            mCamera.setParameters(setCameraPrePicSize(parameters));

            Log.e("test", "camera preview size : " + mCamera.getParameters().getPreviewSize().width + " / " + mCamera.getParameters().getPreviewSize().height);
            Log.e("test", "camera picture size : " + mCamera.getParameters().getPictureSize().width + " / " + mCamera.getParameters().getPictureSize().height);
            Log.e("test", "mContentInfo orientation : " + mTopLayout.getContentInfo().orientation);

            try {
                // After setCamera, camera and mCamera are the same object.
                camera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
            }

            mCamera.startPreview();
        }
    }

    public SurfaceHolder getHolder() {
        return mHolder;
    }

    /**
     * Skips sizes above 2048 in either dimension. Sizes with exactly the target ratio (double
     * equality) win, nearest height first and nearest width on a tie. If none matches, the closest
     * ratio is used, with the same height-then-width tie-breaks. Example: target 1280x720 with
     * 1920x1080, 1280x720 and 640x480: both 16:9 entries match, and 1280x720 has a height gap of 0
     * against 360, so it is returned.
     */
    private Size getOptimalSize(List<Size> sizes, int w, int h) {
        double targetRatio = (double) w / h;
        Size optimalSize = null;
        Size tempSize = null;
        double tempRatio = 0;

        if (sizes == null) return null;

        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;

            // 2048 x 2048을 초과하는 Resolution은 후보군에서 제외
            if (size.width <= 2048 && size.height <= 2048) {
                if (targetRatio == ratio) {
                    if (optimalSize == null) {
                        optimalSize = size;
                    } else if (Math.abs(h - optimalSize.height) == Math.abs(h - size.height)) {
                        if (Math.abs(w - optimalSize.width) > Math.abs(w - size.width))
                            optimalSize = size;
                    } else if (Math.abs(h - optimalSize.height) > Math.abs(h - size.height)) {
                        optimalSize = size;
                    }
                } else {
                    // A tempRatio of 0 marks that no fallback has been seen yet; only a zero-width
                    // size would have ratio 0.
                    if (tempRatio == 0) {
                        tempRatio = ratio;
                        tempSize = size;
                    } else if (Math.abs(tempRatio - targetRatio) == Math.abs(ratio - targetRatio)) {
                        if (Math.abs(h - tempSize.height) == Math.abs(h - size.height)) {
                            if (Math.abs(w - tempSize.width) > Math.abs(w - size.width)) {
                                tempRatio = ratio;
                                tempSize = size;
                            }
                        } else if (Math.abs(h - tempSize.height) > Math.abs(h - size.height)) {
                            tempRatio = ratio;
                            tempSize = size;
                        }
                    } else if (Math.abs(tempRatio - targetRatio) > Math.abs(ratio - targetRatio)) {
                        tempRatio = ratio;
                        tempSize = size;
                    }
                }
            }

            if (optimalSize != null)
                Log.e("test", "optimalSize Size in getOptimalSize : " + optimalSize.width + " / " + optimalSize.height);
            if (tempSize != null) {
                Log.e("test", "tempSize Size in getOptimalSize : " + tempSize.width + " / " + tempSize.height);
            }
        }

        // An exact-ratio match is preferred. Otherwise the closest-ratio fallback is used, which
        // is still null if every size exceeded the 2048 limit.
        if (optimalSize == null) {
            optimalSize = tempSize;
        }

        Log.e("test", "Last optimalSize in getOptimalSize : " + optimalSize.width + " / " + optimalSize.height);

        return optimalSize;
    }

    public void setCamera(Camera camera) {
        setCamera(camera, 0, 0);
    }

    /**
     * w and h, when given, are written into the first entry of the camera's size list, so later
     * matching in onMeasure can pick that requested size. Without them (0, 0) the list is kept as
     * the camera reports it.
     */
    public void setCamera(Camera camera, int w, int h) {
        Log.e("test", "setCamera");
        mCamera = camera;
        if (mCamera != null) {
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            // 첫 번째 후보 사이즈를 요청된 크기로 덮어씀
            if (w > 0 && h > 0) {
                // The overwritten entry reaches the camera only indirectly: onMeasure may pick it
                // as mPreviewSize, which setCameraPrePicSize then uses as its target.
                mSupportedPreviewSizes.get(0).width = w;
                mSupportedPreviewSizes.get(0).height = h;
            }
            for (int i = 0; i < mSupportedPreviewSizes.size(); i++) {
                Log.e("test", "CameraSupported Size " + i + " : " + mSupportedPreviewSizes.get(i).width + " / " + mSupportedPreviewSizes.get(i).height);
            }
        }
    }

    public void takePictureCamera(int cameraid) {
        // The JPEG callback runs later and reads this field for the rotation offset and the flip.
        this.mCameraId = cameraid; // CameraID 저장해 두어야 함

        // The shutter and raw callbacks are empty; only the JPEG callback does any work.
        ShutterCallback shutterCallback = new ShutterCallback() {
            public void onShutter() {
            }
        };

        PictureCallback rawCallback = new PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        };

        PictureCallback jpegCallback = new PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                byte[] imgBuf = null;

                // "HH" is the 24-hour clock, so captures taken twelve hours apart get different
                // names.
                final String nowTime = DateFormat.format("yyyyMMddHHmmss", System.currentTimeMillis()).toString();
                // Names carry a timestamp to the second, so two captures in the same second share
                // a file and the later overwrites the earlier.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraCapture_" + nowTime + ".jpg");

                String file_path = "";
                FileOutputStream fosPicFile = null;
                ByteArrayOutputStream baos = null;
                try {
                    // Picture Data를 만듬
                    fosPicFile = new FileOutputStream(file);
                    try {
                        // The camera's JPEG is written first, so BitmapFactory and ExifInterface
                        // can both read it from the path.
                        fosPicFile.write(data);
                    } finally {
                        fosPicFile.close();
                    }

                    file_path = file.getPath();
                    Bitmap b = null;
                    // Memory 문제 해결
                    try {
                        b = BitmapFactory.decodeFile(file_path);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // After an out-of-memory error the file is decoded again at a quarter of
                        // the width and height, one sixteenth of the pixels. An error in this
                        // second decode reaches the outer OutOfMemoryError catch.
                        opt.inSampleSize = 4;
                        b = BitmapFactory.decodeFile(file_path, opt);
                    }

                    // 카메라에서 넘어온 rotation 값을 jpeg data내에 저장해 두었음
                    ExifInterface imgExif = new ExifInterface(file_path);
                    // A missing orientation tag reads as ORIENTATION_NORMAL, which maps to 0
                    // degrees.
                    int exifOrientation = imgExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // ExifInterface.ORIENTATION_ROTATE_90 = 6
                    // ExifInterface.ORIENTATION_ROTATE_180 = 3
                    // ExifInterface.ORIENTATION_ROTATE_270 = 8
                    int exifDegree = 0;

                    Log.e("test", "CameraID : " + mCameraId);

                    // Content orientation 1 adds 90 for even camera ids and subtracts 90 for odd
                    // ones; any other value keeps the EXIF angle. Example: EXIF rotate-90 gives
                    // 90, so camera 0 gets 180 and camera 1 gets 0. EXIF normal with camera 1
                    // gives -90, which Matrix treats as 270.
                    if (mTopLayout.getContentInfo().orientation == 1) {
                        if (mCameraId % 2 == 0)
                            exifDegree = exifOrientationToDegrees(exifOrientation) + 90;
                        else
                            exifDegree = exifOrientationToDegrees(exifOrientation) - 90;
                    } else {
                        if (mCameraId % 2 == 0)
                            exifDegree = exifOrientationToDegrees(exifOrientation);
                        else
                            exifDegree = exifOrientationToDegrees(exifOrientation);
                    }

                    // rotate still flips odd camera ids when exifDegree is 0.
                    b = rotate(b, exifDegree);

                    baos = new ByteArrayOutputStream();
                    // Bitmap.compress writes pixel data only, so the rewritten file carries no
                    // EXIF orientation tag.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // If anything above throws, imgBuf stays null. The write below is then
                    // skipped, leaving the raw camera JPEG on disk unreported.
                    imgBuf = baos.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError o) {
                    o.printStackTrace();
                }

                FileOutputStream fos = null;
                try {
                    if (imgBuf != null) {
                        // The same file is overwritten with the rotated image before its path goes
                        // to the native core.
                        fos = new FileOutputStream(file);
                        try {
                            fos.write(imgBuf);
                        } finally {
                            fos.close();
                        }
                        Log.e("test", file.getPath());
                        // The native core receives the path only after the rewrite succeeds.
                        CoreLib.photoSetFileName(file.getPath());
                    }
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                } catch (NullPointerException np) {
                    np.printStackTrace();
                }

                // Whether or not the rewrite succeeded, the camera is disabled and a media scan is
                // requested for the file.
                mTopLayout.disableCameara();

                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        };
        // mCamera must be non-null. The platform delivers the callbacks in order: shutter, raw,
        // then JPEG.
        mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
    }

    /**
     * Maps only the three pure rotation values; flipped, transposed and unknown orientations give
     * 0.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * mPreviewSize must be non-null. The bitmap is rotated about its center first, then flipped
     * for odd camera ids, and each new bitmap replaces the previous one.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        Bitmap out;
        // OOM 발생하면 넘어가도록 파싱 처리
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // 세로인 경우 180도 더 돌림
            if (mPreviewSize.width < mPreviewSize.height) {
                // Portrait is judged by mPreviewSize, not by the bitmap: degrees 90 with a
                // 720x1280 preview rotates by 270.
                m.setRotate(degrees + 180, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            } else {
                m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            }
            try {
                out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap may return its source when nothing changes, so the source is
                // recycled only when a new bitmap was made.
                if (bitmap != out) {
                    bitmap.recycle();
                    bitmap = out;
                }
            } catch (OutOfMemoryError ex) {
                /* do nothing, just return as is */
            }
        }
        Log.e("test", "CameraID in rotate() : " + mCameraId);
        // Portrait previews flip vertically, landscape ones horizontally.
        if (mCameraId % 2 != 0) { // 홀수 CameraID 이면 flip 시켜줌
            Matrix m = new Matrix();
            if (mPreviewSize.width < mPreviewSize.height) { // 세로일때
                m.setScale(1, -1);
            } else { // 가로일때
                m.setScale(-1, 1);
            }
            try {
                out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != out) {
                    bitmap.recycle();
                    bitmap = out;
                }
            } catch (OutOfMemoryError ex) {
                /* do nothing, just return as is */
            }
        }
        return bitmap;
    }

    /**
     * Works out the angle for Camera.setDisplayOrientation from the display rotation and, from API
     * 9 on, the camera's mounting angle.
     */
    public static void setCameraDisplayOrientation(Activity activity,
                                                   int cameraId, Camera camera, int defaultOrientation) {
        int degrees = 0;
        int result = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Below API 9 there is no CameraInfo: defaultOrientation 0 forces 0, 1 forces 90, and any
        // other value keeps the display rotation.
        if (Build.VERSION.SDK_INT < 9) { // Android 2.2
            if (defaultOrientation == 0)
                degrees = 0;
            else if (defaultOrientation == 1)
                degrees = 90;
            result = (degrees + 360) % 360;
        } else {
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                // Front cameras: mount 270 with display rotation 0 gives 270, then (360-270)%360 =
                // 90.
                result = (360 - result) % 360;  //compensate the mirror
            } else {
                // Back cameras: mount 90 with display rotation 90 gives (90-90+360)%360 = 0.
                result = (info.orientation - degrees + 360) % 360;
            }
            Log.e("test", "infoOrientaion : " + info.orientation);
        }

        Log.e("test", "setDisplayOrientation : " + result);
        Log.e("test", "rotation : " + rotation);
        Log.e("test", "gegrees : " + degrees);
        Log.e("test", "camera : " + camera.toString());

        setDisplayOrientation(camera, result);
    }

    /**
     * Fits both the preview and the picture size to mPreviewSize through getOptimalSize, so both
     * follow its aspect and the 2048 cap. The same parameters object is modified and returned.
     */
    private Parameters setCameraPrePicSize(Parameters parameters) {
        List<Size> sizes = parameters.getSupportedPreviewSizes();

        Log.e("test", "mPreviewSize : " + mPreviewSize.width + " / " + mPreviewSize.height);
        Size optimalSize = getOptimalSize(sizes, mPreviewSize.width, mPreviewSize.height);
        parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        for (int i = 0; i < sizes.size(); i++) {
            Log.d("test", "preview size : " + sizes.get(i).width + " / " + sizes.get(i).height);
        }

        // Set the picture size.
        sizes = parameters.getSupportedPictureSizes();
        Log.e("test", "mPreviewSize : " + mPreviewSize.width + " / " + mPreviewSize.height);
        optimalSize = getOptimalSize(sizes, mPreviewSize.width, mPreviewSize.height);
        parameters.setPictureSize(optimalSize.width, optimalSize.height);
        for (int i = 0; i < sizes.size(); i++) {
            Log.d("test", "picture size : " + sizes.get(i).width + " / " + sizes.get(i).height);
        }

        // Depending on the camera, this rotation either rotates the JPEG or sets its EXIF
        // orientation, which the JPEG callback reads back.
        if (mPreviewSize.width < mPreviewSize.height) {
            parameters.setRotation(90); // Preview 세로로 보이게하기 위해, preview시에는 적용되지않음
        }

        return parameters;
    }

    /**
     * Reduces the current picture size by trial division and sets the first supported preview size
     * whose reduced form matches. If none matches, the parameters are returned unchanged.
     */
    private Parameters setSize(Parameters parameters) {
        int picSum = 0, picSum2 = 0, picWidth, picHeight, picWidth2, picHeight2;
        Log.d("<<picture>>", "W:" + parameters.getPictureSize().width + "H:" + parameters.getPictureSize().height);
        Log.d("<<preview>>", "W:" + parameters.getPreviewSize().width + "H:" + parameters.getPreviewSize().height);

        //Picture ratio
        int i = 2;
        picWidth = parameters.getPictureSize().width;
        picHeight = parameters.getPictureSize().height;

        // i advances only when it stops dividing both, so repeated factors are removed. Example:
        // 1600x1200 halves four times to 100x75; 3 and 4 fail; 5 divides twice to 4x3; the loop
        // stops once 5 exceeds 4.
        while (picWidth >= i && picHeight >= i) {
            picWidth2 = picWidth % i;
            picHeight2 = picHeight % i;
            if (picWidth2 == 0 && picHeight2 == 0) {
                picSum = picWidth / i;
                picSum2 = picHeight / i;
                picWidth = picSum;
                picHeight = picSum2;
            } else i++;
        }

        //compare
        List<Size> previewSizeList = parameters.getSupportedPreviewSizes();
        for (Size size : previewSizeList) {
            picWidth = size.width;
            picHeight = size.height;
            int preSum = 0;
            int preSum2 = 0;

            i = 2;
            while (picWidth >= i && picHeight >= i) {
                picWidth2 = picWidth % i;
                picHeight2 = picHeight % i;
                if (picWidth2 == 0 && picHeight2 == 0) {
                    preSum = picWidth / i;
                    preSum2 = picHeight / i;
                    picWidth = preSum;
                    picHeight = preSum2;
                } else i++;
            }

            // Both reduced parts must match: 640x480 also reduces to 4x3, so it matches 1600x1200.
            if (picSum == preSum && picSum2 == preSum2) {
                parameters.setPreviewSize(size.width, size.height);
                break;
            }
        }

        return parameters;
    }

    /**
     * Calls setDisplayOrientation through reflection. If the method is missing, getMethod throws
     * NoSuchMethodException, which is printed and ignored, and the orientation stays unchanged.
     */
    protected static void setDisplayOrientation(Camera camera, int angle) {
        Method setDisplayOrientationMethod;
        try {
            setDisplayOrientationMethod = camera.getClass().getMethod("setDisplayOrientation", new Class[]{int.class});
            if (setDisplayOrientationMethod != null)
                setDisplayOrientationMethod.invoke(camera, new Object[]{angle});
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Logs this view's bounds and the target rectangle, then lays the child out there.
     */
    public void layoutTest(View v, int l, int t, int r, int b) {
        Log.e("test", "previewSizeCheck : " + getLeft() + " / " + getTop() + " / " + getWidth() + " / " + getHeight());
        Log.e("test", "layoutTest: " + l + " / " + t + " / " + r + " / " + b);
        v.layout(l, t, r, b);
    }

}
