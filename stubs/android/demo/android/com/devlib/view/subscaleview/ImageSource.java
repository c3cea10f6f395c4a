// Stand-in for devlib's copy of subsampling-scale-image-view (not served by any registry): where an image comes from.
package demo.android.com.devlib.view.subscaleview;

public final class ImageSource {

    private final String path;

    private ImageSource(String path) {
        this.path = path;
    }

    /** A local file path, or a file:// URI. */
    public static ImageSource uri(String uri) {
        if (uri != null && uri.startsWith("file://")) {
            uri = uri.substring("file://".length());
        }
        return new ImageSource(uri);
    }

    String getPath() {
        return path;
    }
}
