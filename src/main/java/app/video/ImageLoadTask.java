/*
 * Decodes the image file at the given path with the shared decode options and shows the result in
 * the video view's imageView.
 */
package app.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.sdk.network.AdRequest;

public final class ImageLoadTask implements Runnable {
    private BaseVideoAdView videoView;
    private String path;

    public ImageLoadTask(BaseVideoAdView videoView, String path) {
        this.videoView = videoView;
        this.path = path;
    }

    public final void run() {
        // decodeFile returns null for a file it cannot decode, and that null is then set on the
        // image view.
        Bitmap bitmap = BitmapFactory.decodeFile(this.path, AdRequest.getDecodeOptions());
        this.videoView.imageView.setImageBitmap(bitmap);
    }
}
