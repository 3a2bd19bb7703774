/*
 * Obtains an image for an Activity, either by gallery pick (request 10) or by camera capture
 * (request 11), with an optional system crop (request 12). The result is recompressed as JPEG into
 * a file in the disk cache directory and handed to a callback. pickImage and takePhoto set shared
 * state (cameraFlow, cropEnabled, the target files and the callbacks) that onActivityResult later
 * reads. The host must therefore forward its onActivityResult and onRequestPermissionsResult calls
 * here, and only one flow should be in progress at a time. Each new flow deletes the previous file
 * for that flow before creating a timestamp-named replacement.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import app.util2.DateTimeUtils;
import app.util2.FileUtils;
import app.util2.ViewUtils;
import static app.util2.PrintUtils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CameraImageHelper {
    /**
     * Gallery-flow target: the compressed pick is written here, and it is also the crop
     * destination when cropping a pick.
     */
    private File pickFile;
    private String pickFileName;
    /**
     * Where the camera app is told to write the full photo; it is also the compression target when
     * the camera flow does not crop.
     */
    private File cameraFile;
    private String cameraFileName;
    /**
     * Camera-flow crop target; only replaced when takePhoto is called with crop on.
     */
    private File cropCameraFile;
    private Uri cameraUri;
    /**
     * MediaStore or file URI handed to the crop activity as output and read back under request 12;
     * it may be null if the insert failed.
     */
    private Uri cropOutputUri;
    private boolean cropEnabled = false;
    private ImageCallback imageCallback;
    private PickResultCallback resultCallback;
    /**
     * Chooses which file and which callback request 12 and notifyResult use.
     */
    private boolean cameraFlow = false;
    private Activity activity;
    private final PermissionRequester permissionHelper;

    /**
     * A null activity throws immediately, since every flow needs it to start activities and
     * resolve files.
     */
    public CameraImageHelper(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("param activity is null.");
        } else {
            this.activity = activity;
            this.permissionHelper = new PermissionRequester(activity);
        }
    }

    /**
     * An empty name falls back to a fixed base; the file is made world-writable so the external
     * camera app can write to it.
     */
    private void createCameraFile(String name) {
        name = TextUtils.isEmpty(name) ? "acmeCamera" : name;
        this.cameraFileName = name + ".jpg";
        this.cameraFile = this.resolveFile(this.cameraFileName);
        this.cameraUri = this.toUri(this.cameraFile);
        FileUtils.makeWorldWritable(this.cameraFile);
    }

    /**
     * Returns a pair packed as an Object array, with index 0 the File and index 1 its name, which
     * callers cast back.
     */
    private Object[] createCropFile(String id) {
        id = TextUtils.isEmpty(id) ? "acmeCrop" : id;
        String fileName = id + ".jpg";
        File file = this.resolveFile(fileName);
        FileUtils.makeWorldWritable(file);
        return new Object[]{file, fileName};
    }

    private File resolveFile(String fileName) {
        return FileUtils.getDiskCacheDir(this.activity, fileName);
    }

    /**
     * Uses the argument directly as the file name, with no extension added.
     */
    public File createFile(String userId) {
        File imgFile = this.resolveFile(userId);
        FileUtils.makeWorldWritable(imgFile);
        return imgFile;
    }

    /**
     * On API 30 and above a MediaStore image row pointing at the file's path is inserted and its
     * content URI returned; earlier versions use a plain file URI.
     */
    private Uri insertMediaUri(File file, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", fileName);
            values.put("mime_type", "image/jpeg");
            values.put("writer", "acme");
            return this.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * On Android 11 and above the stamp is the time of day; otherwise it is the year pattern, so
     * names repeat across calls and the old file is deleted before a new one is created.
     */
    private String timeStamp() {
        return ViewUtils.isAtLeastAndroid11() ? DateTimeUtils.formatNow("HH:mm:ss") : DateTimeUtils.formatNow("YYYY");
    }

    private void deleteFile(File lastFile) {
        if (lastFile != null && lastFile.exists()) {
            FileUtils.deleteRecursively(lastFile.getAbsolutePath());
        }

    }

    /**
     * Runs only on API 23 and above; if the permission check returns false nothing launches here,
     * and onRequestPermissionsResult reruns takePhoto once CAMERA is granted. Older versions only
     * log an error.
     */
    private void launchCamera() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.permissionHelper.checkCameraPermission()) {
                Intent takeCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                takeCamera.putExtra("output", this.toUri(this.cameraFile));
                this.activity.startActivityForResult(takeCamera, 11);
            }
        } else {
            Log.e("ImageHelper", "当前系统版本不支持调用摄像头拍摄");
        }

    }

    /**
     * A new pick file is always created, even without cropping, because the uncropped pick is also
     * compressed into it.
     */
    public void pickImage(PickResultCallback callback, boolean crop) {
        this.cameraFlow = false;
        this.resultCallback = callback;
        this.cropEnabled = crop;
        this.deleteFile(this.pickFile);
        Object[] values = this.createCropFile("acmeCrop" + this.timeStamp());
        this.pickFile = (File) values[0];
        this.pickFileName = (String) values[1];
        Intent photo = new Intent("android.intent.action.PICK");
        photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        this.activity.startActivityForResult(photo, 10);
    }

    private void notifyPickResult(Bitmap bitmap, boolean compressed) {
        if (this.resultCallback != null) {
            this.resultCallback.onImage(bitmap, this.pickFile, compressed);
        }

    }

    /**
     * The crop file is replaced only when cropping, while the camera file is always replaced; both
     * share one timestamp.
     */
    public void takePhoto(ImageCallback callback, boolean crop) {
        this.cameraFlow = true;
        this.imageCallback = callback;
        this.cropEnabled = crop;
        String timeStamp = this.timeStamp();
        if (this.cropEnabled) {
            this.deleteFile(this.cropCameraFile);
            Object[] values = this.createCropFile("acmeCameraCrop" + timeStamp);
            this.cropCameraFile = (File) values[0];
        }

        this.deleteFile(this.cameraFile);
        this.createCameraFile("acmeCamera" + timeStamp);
        this.launchCamera();
    }

    /**
     * Returns true only for request codes this class handles on success; any non-OK result returns
     * false, and only the pick callback is told about it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 10 && this.resultCallback != null) {
                this.resultCallback.onActivityResult(requestCode, resultCode, data);
            }

            return false;
        } else {
            switch (requestCode) {
                case 10:
                    try {
                        if (this.resultCallback != null) {
                            // The pick callback sees the raw result before the image is decoded,
                            // on success as well as on cancel.
                            this.resultCallback.onActivityResult(requestCode, resultCode, data);
                        }

                        Uri uri = data.getData();
                        if (uri == null) {
                            // A missing URI is turned into an exception so the catch below reports
                            // a null bitmap.
                            throw new NullPointerException("uri is null");
                        }

                        if (this.cropEnabled) {
                            this.cropOutputUri = this.insertMediaUri(this.pickFile, "_" + this.pickFileName);
                            // The crop writes into pickFile through cropOutputUri, and its result
                            // arrives as request 12.
                            this.startCrop(uri, 640, 640, 12);
                        } else {
                            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), uri);
                            long pickSize = this.getUriSize(this.activity, uri);
                            this.compressBitmap(originalBitmap, this.pickFile, pickSize);
                            // Without cropping the third argument is false, so the callback
                            // receives the bitmap as picked, alongside the compressed file.
                            this.notifyResult(originalBitmap, false, false);
                        }
                    } catch (Exception e) {
                        // Any failure, whether decoding, compressing or starting the crop, is
                        // reported as a null bitmap, flagged with the current crop setting.
                        this.notifyResult((Bitmap) null, false, this.cropEnabled);
                    }

                    return true;
                case 11:
                    // If starting the crop fails, the error is only logged and no callback is
                    // notified.
                    if (this.cropEnabled) {
                        try {
                            this.cropOutputUri = this.insertMediaUri(this.cameraFile, "_" + this.cameraFileName);
                            this.startCrop(this.cameraUri, 640, 640, 12);
                        } catch (Exception e) {
                            Logger.error("ImageHelper", "裁剪图片异常：" + this.cameraUri, e);
                        }
                    } else {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(this.activity.getContentResolver().openInputStream(this.toUri(this.cameraFile)));
                            this.compressBitmap(bitmap, this.cameraFile, this.getUriSize(this.activity, this.cameraUri));
                            // Camera results are routed through notifyCaptureResult because the
                            // flow flag is true.
                            this.notifyResult(bitmap, true, false);
                        } catch (Exception e) {
                            Logger.error("ImageHelper", "生成拍照的图片失败!", e);
                            this.notifyResult((Bitmap) null, true, false);
                        }
                    }

                    return true;
                case 12:
                    // cropOutputUri is null if the MediaStore insert returned null, and then a
                    // null bitmap is reported.
                    if (this.cropOutputUri != null) {
                        Bitmap bmp = null;

                        try {
                            bmp = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), this.cropOutputUri);
                            if (bmp != null) {
                                try {
                                    // A compression failure is only logged; the callback still
                                    // receives the cropped bitmap.
                                    this.compressBitmap(bmp, this.cameraFlow ? this.cropCameraFile : this.pickFile, this.getUriSize(this.activity, this.cropOutputUri));
                                } catch (Exception e) {
                                    Logger.error("ImageHelper", "压缩裁剪之后的图片失败!", e);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error("ImageHelper", "生成经过裁剪的图片失败!", e);
                        }

                        // bmp is null here if reading the crop result threw.
                        this.notifyResult(bmp, this.cameraFlow, true);
                    } else {
                        this.notifyResult((Bitmap) null, this.cameraFlow, true);
                    }

                    return true;
                default:
                    return false;
            }
        }
    }

    private void notifyResult(Bitmap bmp, boolean flow, boolean clipped) {
        if (flow) {
            this.notifyCaptureResult(bmp, clipped);
        } else {
            this.notifyPickResult(bmp, clipped);
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED; granting CAMERA reruns takePhoto
        // with the saved callback and crop flag, which regenerates both files.
        this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, (pos, result, permission) -> {
            if (result == 0){
                if (Manifest.permission.CAMERA.equals(permission)) {
                    this.takePhoto(this.imageCallback, this.cropEnabled);
                }
            }
        });
    }

    /**
     * The flags grant the crop activity read and write access to the URIs. With return-data
     * false, the result is written to cropOutputUri and read back under code 12.
     */
    private void startCrop(Uri uri, int width, int height, int code) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // Integer division: 640 / 640 gives 1, so a 1:1 aspect ratio is requested.
        intent.putExtra("aspectX", width / height);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("output", this.cropOutputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        this.activity.startActivityForResult(intent, code);
    }

    private void notifyCaptureResult(Bitmap bmp, boolean hasClip) {
        if (this.imageCallback != null) {
            // When cropped, the file reported is the crop target rather than the full photo.
            this.imageCallback.onImage(bmp, hasClip ? this.cropCameraFile : this.cameraFile, hasClip);
        }

    }

    private Uri toUri(File file) {
        return AppUtil.getFileUri(this.activity, file);
    }

    private void compressBitmap(Bitmap bitmap, File dst, long originSize) {
        Logger.debug("压缩前：" + originSize);

        if (!dst.exists()) {
            try {
                dst.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A size of 0, meaning it could not be determined, falls back to the target file's current
        // length, which is 0 for a freshly created file.
        originSize = originSize == 0L ? dst.length() : originSize;
        // Sources above 1 MB get a quality that shrinks with their size.
        long quality = originSize > 0x100000L ? 0x6400000L / originSize : 80L;

        Logger.e("img_size", "compressBitmap_quality=" + quality);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, (int) quality, baos);
        byte[] bytes = baos.toByteArray();

        // Write errors are only printed; the stream is closed again in finally in case the write
        // threw before the first close.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(dst);
            outputStream.write(bytes, 0, bytes.length);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Logger.debug("压缩后：" + dst.length());
    }

    /**
     * For file URIs this is the file's length; for content URIs it is the length of the file at
     * the row's _data path. It is 0 when the cursor is null or empty, when a lookup throws, or for
     * any other scheme.
     */
    private long getUriSize(Context context, Uri uri) {
        long length = 0;
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            File file = new File(uri.getPath());
            length = file.length();
            Logger.i("choose_file_from_uri", "[" + file.getName() + ", " + length + "]");
        } else if (scheme.equals("content")) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        int sizeIndex = cursor.getColumnIndex("_data");
                        String filePath = cursor.getString(sizeIndex);
                        File file = new File(filePath);
                        length = file.length();
                        Logger.i("choose_file_from_uri", "[" + displayName + ", " + length + "]");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        return length;
    }

    /**
     * After release, none of the flows may be used, since they all dereference activity.
     */
    public void release() {
        this.activity = null;
    }

    /**
     * The third argument receives the crop flag from notifyResult.
     */
    public interface ImageCallback {
        void onImage(Bitmap bitmap, File file, boolean compressed);
    }

    public interface PickResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onImage(Bitmap bitmap, File file, boolean compressed);
    }
}
