// Stand-in for GreenDroid's AsyncImageView (the GreenDroid library is not served): an ImageView
// that loads its picture from a URL on a background thread. No caching, no default image.
package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class AsyncImageView extends ImageView {

    private String url;
    private volatile boolean loaded;

    public AsyncImageView(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        this.url = url;
        loaded = false;
        reload();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads the picture again unless it is already shown.
     */
    public void reload() {
        final String source = url;
        if (source == null || loaded) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(source).openStream();
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (source.equals(url)) {
                                    setImageBitmap(bitmap);
                                    loaded = true;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // not loaded; the owner may call reload() later
                }
            }
        }).start();
    }
}
