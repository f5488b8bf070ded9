package net.talnovo.android.TravList.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Util class to get an image from the user, either from the camera or from the gallery.
 */
public class ImageInputHelper {

    /**
     * Callback interface
     */
    public interface ImageSelectionListener {
        /**
         * Called when the user picked an image from the gallery
         *
         * @param image     an Uri to the image in the gallery
         * @param imageFile the temporary file created for the request
         */
        void onGalleryImage(Uri image, File imageFile);

        /**
         * Called when the camera returned an image
         *
         * @param image     Uri the camera result was stored to
         * @param imageFile File the camera result was stored to
         */
        void onCameraImage(Uri image, File imageFile);

        /**
         * @param image     uri of the result
         * @param imageFile the resized or cropped image
         */
        void onCropResult(Uri image, File imageFile);
    }

    /**
     * fragment is never assigned in this class, so requests are always started from the activity.
     */
    private Activity activity;
    private Fragment fragment;
    private ImageSelectionListener imageListener;

    private File tempFile = null;
    private Uri tempUri = null;
    private String tempPath = null;
    private File cropFile = null;
    private Uri cropUri = null;

    /**
     * Create a new instance of the ImageInputHelper with the activity as the context.
     *
     * @param activity Activity Context
     */
    public ImageInputHelper(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Returns degrees to rotate an image file depending on exif orientation
     */
    public static int getExifRotation(String path) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        int orientation = 0;
        if (ei != null) {
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return -90;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    return 0;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return 180;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return 90;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return -90;
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Helper to check if the device has a camera feature
     */
    public static boolean hasCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Decodes the file at full size without sampling, so a large photo can use a lot of memory.
     */
    private static Bitmap loadBitmap(File path) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path.getPath(), options);
        return bitmap;

    }

    /**
     * Helper to save the output from a camera request to a file
     *
     * @throws IOException
     */
    private void createTempImageFile() throws IOException {
        tempFile = File.createTempFile(
                "choose",  /* prefix */
                ".png",         /* suffix */
                activity.getExternalCacheDir()      /* directory */
        );
        tempPath = tempFile.getAbsolutePath();
    }

    /**
     * Throws when no listener is set, because the result callbacks call the listener without
     * checking for null.
     */
    private void ensureListenerSet() {
        if (imageListener == null)
            throw new RuntimeException("ImageSelectionListener must be set before calling openGalleryIntent(), " +
                    "openCameraIntent() or requestCropImage().");
    }

    /**
     * Resize image from Uri to a file and rotate it
     * @param inputUri
     */
    public void resizeImageFromUri(Uri inputUri){
        try {
            File output = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "resized_temp.jpg");
            AppUtils.copyUriToFile(inputUri, output.getAbsolutePath());
            compressAndRotate(output);
            output.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the bitmap by its EXIF angle and re-encodes it as JPEG at quality 70 into a fixed
     * "resized.jpg" file. The listener gets that file even if writing it failed. Nothing happens
     * if the file cannot be decoded.
     */
    public void compressAndRotate(File path){
        if (path != null) {
            Bitmap fileToRotate = loadBitmap(path);
            if (fileToRotate != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Matrix matrix = new Matrix();
                matrix.setRotate(getExifRotation(path.getAbsolutePath()));
                fileToRotate = Bitmap.createBitmap(fileToRotate, 0, 0, fileToRotate.getWidth(), fileToRotate.getHeight(), matrix, true);
                fileToRotate.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

                File output = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "resized.jpg");
                try {
                    output.createNewFile();
                    //write the bytes in file
                    FileOutputStream fo = new FileOutputStream(output);

                    fo.write(bytes.toByteArray());
                    fo.flush();
                    fo.close();
                    fileToRotate.recycle();
                    bytes.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                imageListener.onCropResult(Uri.fromFile(output), output);
            }
        }
    }

    /**
     * Set the handler for image selection
     *
     * @param listener handler interface
     */
    public void setImageSelectionListener(ImageSelectionListener listener) {
        imageListener = listener;
    }

    /**
     * Request an image from available apps on the device
     */
    public void openGallery() {
        // The temporary file is created only once and reused by later requests. If creating it
        // fails, tempUri stays null and the intent carries no usable output target.
        ensureListenerSet();
        Intent pickIntent;
        if (tempFile == null) {
            try{
                tempFile = File.createTempFile(
                        "choose",  /* prefix */
                        "png",         /* suffix */
                        activity.getExternalCacheDir()      /* directory */
                );
                tempUri = Uri.fromFile(tempFile);
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);

        if (fragment == null)
            activity.startActivityForResult(pickIntent, 23);
        else
            fragment.startActivityForResult(pickIntent, 23);

    }

    /**
     * Request an image from the camera.
     * <p>
     * The result is stored in a temporary file in the external cache directory,
     * shared with the camera app through the FileProvider.
     */
    public void openCamera() {
        ensureListenerSet();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (tempFile == null) {
            try {
                createTempImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A content Uri from FileProvider is needed here because the camera app runs in another
        // process. The authority string must match the provider declared for the app.
        if (tempFile != null) {
                tempUri = FileProvider.getUriForFile(activity, "net.talnovo.android.AlAwali.provider",tempFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            // The request is skipped silently when no app can handle image capture.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                if (fragment == null)
                    activity.startActivityForResult(takePictureIntent, 24);
                else
                    fragment.startActivityForResult(takePictureIntent, 24);
            }
        }
    }

    /**
     * Pass here the results received by the activity for the requests started by
     * {@link #openGallery()} or {@link #openCamera()}
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 23 and 24 match the ones used when the intents are started. Code 25 is
        // never started in this class. Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 23: {
                    Log.d(ImageInputHelper.class.getSimpleName(), "Image selected from gallery");
                    // For a gallery pick, the chosen image comes back as the intent's data Uri.
                    // tempFile is passed along but is not written to.
                    imageListener.onGalleryImage(data.getData(), tempFile);

                    break;
                }
                case 24: {
                    Log.d(ImageInputHelper.class.getSimpleName(), "Image selected from camera");
                    imageListener.onCameraImage(tempUri, tempFile);
                    break;
                }
                case 25: {
                    Log.d(ImageInputHelper.class.getSimpleName(), "Image returned from crop");
                    imageListener.onCropResult(cropUri, cropFile);
                    break;
                }
            }
        }
    }
}
