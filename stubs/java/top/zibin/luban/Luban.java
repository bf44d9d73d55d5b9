// Stand-in for Luban (top.zibin:Luban), because that artifact is not served here. It decodes each
// photo with a sample size that brings the long side near 1280 px and writes it as JPEG into the
// target folder.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {

        private final List<File> sources = new ArrayList<>();
        private String targetDir;

        public Builder load(File file) {
            sources.add(file);
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        /** One compressed file per loaded file, in load order. */
        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            for (int i = 0; i < sources.size(); i++) {
                results.add(compress(sources.get(i), new File(targetDir, System.currentTimeMillis() + "_" + i + ".jpg")));
            }
            return results;
        }

        private static File compress(File source, File target) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (longSide / (sampleSize * 2) >= 1280) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("Cannot decode image: " + source);
            }
            try (FileOutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } finally {
                bitmap.recycle();
            }
            return target;
        }
    }
}
