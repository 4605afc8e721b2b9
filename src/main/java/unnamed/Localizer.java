package unnamed;

public final class Localizer {
    public static final int LINK_TYPE = 1;

    public static String lookup(String key, int action) {
        return Resources.getString(key);
    }

    /**
     * Records that a link of the given type was opened from the given source.
     */
    public static void recordOpenedLink(int type, byte source, String url) {
        AppManager.record("link_" + source, type);
    }
}
