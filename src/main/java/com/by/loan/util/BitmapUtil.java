/*
 * Decodes image files into bitmaps that are scaled down toward a requested size and turned upright
 * from their EXIF orientation, and writes bitmaps out as JPEG. decodeFileToSize first reads only
 * the image bounds and passes them to calculateInSampleSize to choose an integer subsample factor.
 * It then decodes with that factor and asks getExifRotation how far to rotate the result.
 * decodeBitmapForScreen takes the same path with the display size as the target. The class is
 * marked for worker threads because every step does file I/O or decoding.
 */
package com.by.loan.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.WorkerThread;
import android.util.DisplayMetrics;

import com.by.loan.LoanApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <h1>图像</h1>
 *
 */
@WorkerThread
public final class BitmapUtil {

    /**
     * 计算图像像素比例
     *
     * @param outWidth  原始宽度
     * @param outHeight 原始高度
     * @param reqWidth  目标宽度
     * @param reqHeight 目标高度
     * @return 像素比例
     */
    public static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        // Only the longer side is compared with its own target, and integer division rounds down:
        // a landscape 4000x3000 image against a 1080x1920 target gives 4000/1080 = 3, while a
        // portrait 3000x4000 image gives 4000/1920 = 2.
        int inSampleSize = 1;
        if (outWidth > outHeight && outWidth > reqWidth) {
            inSampleSize = outWidth / reqWidth;
        } else if (outWidth <= outHeight && outHeight > reqHeight) {
            inSampleSize = outHeight / reqHeight;
        }
        // Keeps the factor at 1 or more, which a negative target size could otherwise push to zero
        // or below.
        if (inSampleSize <= 0) inSampleSize = 1;
        return inSampleSize;
    }

    /**
     * 解码图像以显示
     */
    public static Bitmap decodeBitmapForScreen(String filePath) {
        // Uses the full screen in pixels as the target, so a tall image is subsampled against the
        // screen height.
        Resources resources = LoanApp.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return decodeFileToSize(filePath, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 读取EXIF中的旋转角度
     */
    public static int getExifRotation(String filePath) {
        ExifInterface exif;
        int rotation = 0;
        try {
            exif = new ExifInterface(filePath);
            // Only the three pure rotation tags map to an angle. Mirrored or missing orientations,
            // and a file whose EXIF cannot be read, leave 0, so the image is used as decoded.
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (tag) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * 保存图像
     *
     * @param quality 图像质量，范围0-100
     * @param path    保存的文件
     * @throws IOException when the file cannot be written; the stream is closed either way
     */
    public static void saveBitmap(Bitmap bitmap, int quality, String path) throws IOException {
        // The bitmap is compressed into memory before the file is opened. try-with-resources
        // closes the file stream, and a write error is printed and then rethrown to the caller.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        try (FileOutputStream fos = new FileOutputStream(new File(path))) {
            fos.write(stream.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 解析图像文件
     *
     * @param filePath  图像文件路径
     * @param reqWidth  目标宽度
     * @param reqHeight 目标高度
     */
    public static Bitmap decodeFileToSize(String filePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // 先只读取图像大小
        BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
        sizeOptions.inJustDecodeBounds = true;
        // inJustDecodeBounds allocates no pixels and fills only outWidth and outHeight. For a file
        // that cannot be decoded these stay -1, and calculateInSampleSize then returns a factor of
        // 1.
        BitmapFactory.decodeFile(filePath, sizeOptions);
        // 然后按比例载入
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = calculateInSampleSize(sizeOptions.outWidth,
            sizeOptions.outHeight, reqWidth, reqHeight);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inDither = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        // Gives the decoder a 32 KB scratch buffer to use during decoding.
        decodeOptions.inTempStorage = new byte[32 * 1024];
        // 使用FileDescriptor解析图像
        File file = new File(filePath);
        FileInputStream fs = null;
        try {
            // A missing file leaves fs null, so decoding is skipped and the method returns null.
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (fs != null) {
                bitmap =
                    BitmapFactory.decodeFileDescriptor(fs.getFD(), null, decodeOptions);
                // 旋转图像
                int rotation = getExifRotation(filePath);
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    // Rotating through a matrix swaps width and height for 90 and 270 degrees; the
                    // filter flag smooths the resampled pixels, and the rotated copy replaces the
                    // reference that is returned.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not decoding threw, so the descriptor is always released.
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }
}
