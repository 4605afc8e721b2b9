package unnamed;

public final class UrlUtil {
    /**
     * An address is valid when something follows its optional "http://" and it holds no space.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        String rest = url.startsWith("http://") ? url.substring(7) : url;
        return rest.length() > 0 && rest.indexOf(' ') < 0;
    }
}
