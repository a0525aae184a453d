/*
 * Tests LinkLoader against the local service, which serves JSON files written into a temporary
 * folder. A reply with status true gives an app list, empty here, and replaces a stored link only
 * when the reply's link is non-empty. A reply with status false, or a 404 for a file that is
 * missing, gives null and leaves the stored links alone.
 */
package vector.media.claptofindphone.app.SplashExit.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vector.media.claptofindphone.app.TestSupport;
import vector.media.claptofindphone.app.SplashExit.model.AppItem;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

@RunWith(RobolectricTestRunner.class)
public class LinkLoaderTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Holds each callback's list in arrival order; load reads the entry at the index the list had
     * before its call.
     */
    private final List<ArrayList<AppItem>> replies = new ArrayList<>();

    private ArrayList<AppItem> load(String name) throws Exception {
        int count = replies.size();
        new LinkLoader().loadApps((list, forExit) -> replies.add(list), "/app_link/" + name + "/", false);
        // For example, before the second load count is 1, so the wait runs until a second reply
        // arrives and get(1) returns it; a timeout makes get throw.
        TestSupport.waitFor(() -> replies.size() > count);
        return replies.get(count);
    }

    private void serve(String name, String json) throws Exception {
        Files.write(new File(data.getRoot(), name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void onlyTrueRepliesGiveAppsAndOnlyNonEmptyLinksReplaceStoredOnes() throws Exception {
        // The empty ac_link must not overwrite the stored acLink, which is checked just below.
        serve("links", "{\"status\":true,\"ac_link\":\"\",\"privacy_link\":\"https://example.com/new\",\"data\":[]}");
        serve("refused", "{\"status\":false,\"privacy_link\":\"https://example.com/refused\",\"data\":[]}");
        AppDataStore.acLink = "https://example.com/ac";
        AppDataStore.privacyLink = "https://example.com/old";
        HttpServer service = TestSupport.startService(data.getRoot());
        try {
            assertEquals(0, load("links").size());
            assertEquals("https://example.com/ac", AppDataStore.acLink);
            assertEquals("https://example.com/new", AppDataStore.privacyLink);

            assertNull(load("refused"));
            assertEquals("https://example.com/new", AppDataStore.privacyLink);
            // No missing.json exists, so the service answers 404 and the loader still calls back,
            // with null.
            assertNull(load("missing"));
        } finally {
            service.stop(0);
        }
    }
}
