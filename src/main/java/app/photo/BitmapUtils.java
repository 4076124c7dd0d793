/*
 * Bitmap helpers for photo files. They decode a file at bounded size, create a blank ARGB bitmap,
 * write JPEGs that step quality down toward a size target, rotate an image file in place, and read
 * the EXIF orientation as degrees. rotateImage takes degrees in the same 0/90/180/270 form that
 * readExifOrientation returns.
 */
package app.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * Decodes in two passes: the first reads only the header to get the dimensions, and the second
     * decodes pixels with a power-of-two sample size.
     */
    public static Bitmap decodeSampled(String filePath) {
        final int max_size = 2000;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 不去真正解析图片，只是获取图片的头部信息，包含宽高等；

        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        if (width > max_size || height > max_size) {
            int size = 1;
            // Halves both sides until each is at most 2000. For 4500x3000 this gives 2250x1500 at
            // size 2, then 1125x750 at size 4, so inSampleSize becomes 4.
            while (width > max_size || height > max_size) {
                size *= 2;
                width /= 2;
                height /= 2;
            }
            options.inSampleSize = size;
        }

        // If the header read failed, the dimensions are -1 and bounds-only mode stays on, so the
        // second decode returns null instead of pixels.
        options.inJustDecodeBounds = -1 == options.outWidth || -1 == options.outHeight;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap createBlank(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns false for null arguments or any failure while compressing or writing.
     */
    public static boolean saveJpeg(Bitmap bm, File temp) {
        if(bm == null || temp == null) {
            return false;
        }
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // 把bitmap100%高质量压缩 到 output对应的ByteArrayOutputStream中
            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            int step = 10;
            int min = 20;
            int quality = 100;
            // Uses integer KB: while the output exceeds 100 KB, quality drops by 10. The lowest it
            // reaches is 20 (100, 90, ..., 20), and that result is written whatever its size.
            while (stream.size() / 1024 > 100 && quality > min) {
                quality -= step;
                stream.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
            try (FileOutputStream fstream = new FileOutputStream(temp)) {
                fstream.write(stream.toByteArray());
                fstream.flush();
            }
            stream.reset();
            stream.close();
            return true;
        } catch(Exception e) {
            // Removes a partly written target; tryDeleteFile swallows its own errors, so the
            // method still returns false.
            FileUtils.tryDeleteFile(temp.getAbsolutePath());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 旋转图片并保存
     * @param storePath 原始图片和保存路径
     * @param degree 角度
     */
    public static boolean rotateImage(String storePath, int degree) {
        // A zero angle counts as success and leaves the file untouched.
        if (degree == 0) {
            return true;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap originBitmap = null;
        try {
            originBitmap = BitmapFactory.decodeFile(storePath);
            Bitmap bmp = null;
            try {
                // The matrix produces a new rotated bitmap, which overwrites the same path at
                // quality 100; both bitmaps are then recycled.
                bmp = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, false);
                try (FileOutputStream out = new FileOutputStream(storePath)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                if (!originBitmap.isRecycled()) {
                    originBitmap.recycle();
                }
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                return true;
            } catch(OutOfMemoryError e) {
                originBitmap.recycle();
                bmp.recycle();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                originBitmap.recycle();
                bmp.recycle();
                return false;
            } catch (Throwable e) {
                originBitmap.recycle();
                bmp.recycle();
                throw e;
            }
        } catch(OutOfMemoryError e) {
            return false;
        } catch (Exception e) {
            // also reached when the rotated bitmap was never created
            e.printStackTrace();
            if (originBitmap != null && !originBitmap.isRecycled()) {
                originBitmap.recycle();
            }
            return false;
        } catch (Throwable e) {
            if (originBitmap != null && !originBitmap.isRecycled()) {
                originBitmap.recycle();
            }
            return false;
        }
    }

    /**
     * to obtain the orientation of a photo.
     */
    public static int readExifOrientation(String filepath) {
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int result = 0;
            // Only the three rotation tags map to degrees. Normal, missing and mirrored
            // orientations, and read errors, all give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
