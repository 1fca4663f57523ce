// Stand-in for the Compressor library (served only from 2.1, without this Builder): scales an image down to fit the bounds,
// keeping its shape, and writes it in the given format and quality to the destination folder under the source's name.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {

    private final int maxWidth, maxHeight, quality;
    private final Bitmap.CompressFormat format;
    private final String destination;

    private Compressor(Builder builder) {
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        quality = builder.quality;
        format = builder.format;
        destination = builder.destination;
    }

    public File compressToFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        float scale = Math.min(1f, Math.min((float) maxWidth / bounds.outWidth, (float) maxHeight / bounds.outHeight));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (options.inSampleSize * 2 * scale <= 1) {
            options.inSampleSize *= 2;
        }
        // Unlike the library, this stub does not rotate the decoded bitmap by the file's EXIF
        // orientation.
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(bounds.outWidth * scale)),
                Math.max(1, Math.round(bounds.outHeight * scale)), true);
        File out = new File(destination, file.getName());
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(format, quality, stream);
        } catch (IOException e) {
            // The library's compressToFile throws IOException; here a write failure becomes an
            // unchecked IllegalStateException.
            throw new IllegalStateException("cannot write " + out, e);
        }
        return out;
    }

    public static class Builder {

        /**
         * The library's Builder defaults to 612 by 816 pixels; this stub's bounds default to 1024
         * by 1024.
         */
        private int maxWidth = 1024, maxHeight = 1024, quality = 80;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private String destination;

        public Builder(Context context) {
            destination = context.getCacheDir().getPath() + File.separator + "images";
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destination) {
            this.destination = destination;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
