/*
 * Starts the activities that supply a profile picture: gallery pick, camera capture and crop. Each
 * one is launched with startActivityForResult and one of the request codes below, so the calling
 * Activity's onActivityResult must dispatch on those codes. Gallery and camera first request
 * storage and camera permissions through Acp and launch only when they are granted; a denial is
 * only logged. The camera output and the newer crop path use FileProvider content URIs.
 */
package com.fs.fsfat.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.fs.fsfat.R;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class HeadIconUtils {

    /**
     * The result handler tells the flows apart by these request codes, so they must not collide
     * with other codes used by the same activity.
     */
    public static final int CHOOSE_PICTURE          = 17; //选择相册相关请求
    public static final int TAKE_PHOTO              = 34; //拍照相关请求
    public static final int CROP_SMALL_PICTURE      = 51; //裁剪请求
    public static final int CROP_SMALL_PICTURE_ANDROIDN = 85; //androidN裁剪请求
    public static final int REPAIRNICKNAME          =68; //修改昵称请求
    /**
     * FileProvider.getUriForFile needs this to equal the authority of a provider the app declares,
     * or it throws IllegalArgumentException.
     */
    public static final String FILE_CONTENT_FILEPROVIDER = "fsfat2.ble.fsrank.fileprovider";


    /**
     * 从相册获取头像
     */
    public static void gallery(final Activity context) {
        // The request is asynchronous: this method returns before the picker opens, and the
        // listener decides whether it opens at all.
        Acp.getInstance(context).request(new AcpOptions.Builder()
                .setRationalMessage(context.getString(R.string.the_function_grant))
                .setRationalBtn(context.getString(R.string.iKnown))
                .setDeniedCloseBtn(context.getString(R.string.close))
                .setDeniedMessage(context.getString(R.string.the_authority_no))
                .setDeniedSettingBtn(context.getString(R.string.setAuthority))
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                // Picks from the external images collection; the chosen image's URI arrives in the
                // result data under CHOOSE_PICTURE.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                context.startActivityForResult(intent, CHOOSE_PICTURE);
                LogUtil.d("--------gallery--onGranted------------");

            }

            @Override
            public void onDenied(List<String> permissions) {
                LogUtil.d("--------gallery--onDenied------------");

            }
        });
    }

    /**
     * 拍照获取头像
     *
     * @param context
     * @param imageFile
     */
    public static void camera(final Activity context, final File imageFile) {
        Acp.getInstance(context).request(new AcpOptions.Builder()
                .setRationalMessage(context.getString(R.string.the_function_grant))
                .setRationalBtn(context.getString(R.string.iKnown))
                .setDeniedCloseBtn(context.getString(R.string.close))
                .setDeniedMessage(context.getString(R.string.the_authority_no))
                .setDeniedSettingBtn(context.getString(R.string.setAuthority))
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                } else {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(context, FILE_CONTENT_FILEPROVIDER, imageFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                // The camera writes into imageFile, so the caller must keep that File to read the
                // photo back when TAKE_PHOTO returns.
                context.startActivityForResult(intent, TAKE_PHOTO);
                LogUtil.d("--------camera--onGranted------------");

            }

            @Override
            public void onDenied(List<String> permissions) {
                LogUtil.d("--------camera--onDenied------------");

            }
        });
    }

    public static void cropPhoto(Activity context, Uri uri) {
        // Generic crop action with a square 1:1 aspect and a 150x150 output. Because return-data
        // is true, the result comes back under CROP_SMALL_PICTURE in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        context.startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * Crop path for Android N and later. The input goes through a FileProvider content URI, the
     * output is requested at a fixed file in the external storage root, and the result returns
     * under CROP_SMALL_PICTURE_ANDROIDN.
     */
    public static void cropPicture(Activity context, File imageFile) {
        // The file name is fixed, so each crop overwrites the previous output.
        String crop_image = Environment.getExternalStorageDirectory() + "/"  + "temperature" + ".jpg";

        Uri inputUri = FileProvider.getUriForFile(context, FILE_CONTENT_FILEPROVIDER, imageFile);//通过FileProvider创建一个content类型的Uri

        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri outPutUri = Uri.fromFile(new File(crop_image));

        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.putExtra("noFaceDetection", false);

        // These grants let the crop app read and write through the content input URI, which it
        // could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        context.startActivityForResult(intent, CROP_SMALL_PICTURE_ANDROIDN);
    }
}
