/*
 * Shrinks an image file and writes it to a directory. The Builder gathers the settings (defaults:
 * 720×960, quality 80, JPEG, the app's cache directory) and build fixes them. compressToFile first
 * reads only the image bounds, then decodes with a power-of-two sample size. It scales the result
 * to fit the limits and writes it with the chosen format. If any step fails, the original file is
 * returned.
 */
package net.landelio.chinajoy.util.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩:按最大宽高缩小后以给定格式和质量写入目标目录。
 */
public class CompressHelper {

    /**
     * All settings are final after build, so one helper can be reused; with a fixed fileName each
     * call overwrites the same output file.
     */
    private final int maxWidth;
    private final int maxHeight;
    private final int quality;
    private final Bitmap.CompressFormat compressFormat;
    private final String destinationDirectoryPath;
    private final String fileName;

    private CompressHelper(Builder builder) {
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.quality = builder.quality;
        this.compressFormat = builder.compressFormat;
        this.destinationDirectoryPath = builder.destinationDirectoryPath;
        this.fileName = builder.fileName;
    }

    /**
     * 压缩图片文件,返回压缩后的文件;原文件不能解码或写入失败时返回原文件。
     */
    public File compressToFile(File file) {
        // A null, missing or directory argument is returned unchanged, so null gives null.
        if (file == null || !file.isFile()) return file;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled in; a file that cannot be
        // decoded leaves them non-positive and is returned as is.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return file;

        // Example: 4000×3000 with limits 720×960 gives sample 2 (2000 ≥ 720 and 1500 ≥ 960); 4
        // fails because 750 < 960, so the image decodes at 2000×1500.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) return file;

        Bitmap scaled = scale(bitmap);
        File dir = new File(destinationDirectoryPath);
        if (!dir.exists()) {
            // If the directory cannot be made, the FileOutputStream below throws, and the original
            // file is returned.
            dir.mkdirs();
        }
        // A timestamp name means two calls in the same millisecond write the same file.
        String name = (fileName != null ? fileName : String.valueOf(System.currentTimeMillis())) + extension();
        File out = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            scaled.compress(compressFormat, quality, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            // Both bitmaps are recycled on success and on failure; scaled is skipped when scale
            // returned the decoded bitmap itself, so it is never recycled twice.
            if (scaled != bitmap) scaled.recycle();
            bitmap.recycle();
        }
        return out;
    }

    /** 解码时的缩小倍数(2 的幂),使宽高不小于上限的一半 */
    private int sampleSize(int width, int height) {
        int sample = 1;
        // Doubling stops when one more halving would drop either side below its limit, so the
        // decoded image stays at least as large as the limits when the source was.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** 按比例缩到最大宽高之内 */
    private Bitmap scale(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The smaller ratio keeps the aspect and fits both sides, e.g. 2000×1500 gives min(0.36,
        // 0.64) = 0.36 and 720×540.
        float ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
        // Images already within the limits are not enlarged.
        if (ratio >= 1f) return bitmap;
        // Math.max(1, …) keeps a very thin image at least 1 pixel wide and high, since
        // createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
    }

    private String extension() {
        if (compressFormat == Bitmap.CompressFormat.PNG) return ".png";
        if (compressFormat == Bitmap.CompressFormat.WEBP) return ".webp";
        // JPEG, and any other format, get ".jpg".
        return ".jpg";
    }

    public static class Builder {
        private int maxWidth = 720;
        private int maxHeight = 960;
        private int quality = 80;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;
        private String fileName;

        public Builder(Context context) {
            this.destinationDirectoryPath = context.getCacheDir().getAbsolutePath();
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
