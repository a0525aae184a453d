package vector.media.claptofindphone.app.SplashExit.model;

/**
 * One promoted app: its name and the link that opens it.
 */
public class AppItem {
    private final String name;
    private final String link;

    /**
     * From parseApps both come through getString, which never yields null.
     */
    public AppItem(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
