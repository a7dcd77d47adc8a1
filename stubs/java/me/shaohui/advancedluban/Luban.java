// Stand-in for AdvancedLuban (me.shaohui.advancedluban.Luban): shrinks an image into a JPEG off the
// main thread; the listener is called on the main thread.
package me.shaohui.advancedluban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    // 长边上限和 JPEG 质量
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final File source;
    private final File destDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Luban(File source, File destDir) {
        this.source = source;
        this.destDir = destDir;
    }

    /**
     * @param destDir folder the compressed file is written to
     */
    public static Luban compress(File source, File destDir) {
        return new Luban(source, destDir);
    }

    public void launch(final OnCompressListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File file = compressFile();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(file);
                                }
                            });
                        } catch (final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(e);
                                }
                            });
                        }
                    }
                }, "Luban").start();
            }
        });
    }

    private File compressFile() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("cannot decode " + source);
        }
        // 采样率取 2 的幂, 使长边不超过 MAX_SIDE
        int sampleSize = 1;
        int longSide = Math.max(options.outWidth, options.outHeight);
        while (longSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        File file = new File(destDir, "luban_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }
}
