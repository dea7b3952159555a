/*
 * Each test writes pack folders into a temporary root and points the wrapper at it through the
 * assetpacks.source system property. It then drives the bridge and advances the main looper by
 * hand, since results are only seen after the looper runs. Download updates are flattened into
 * strings of pack, status, total, bytes and error code. That way each assertion reads as the exact
 * sequence heard, and a change in the order or number of updates shows up at once.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's calls into the asset pack bridge, with packs made in a temporary folder. The bridge
 * is one per process, so each test uses packs of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {
    @Rule
    public TemporaryFolder packs = new TemporaryFolder();

    private AssetPackBridge bridge;
    /** Each update heard: pack, status, total bytes, bytes downloaded, error code. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Transfer progress is left out of the string, so only pack, status, totals and error code are
     * compared.
     */
    private final IAssetPackManagerDownloadStatusCallback callback =
        (pack, status, total, bytes, progress, error) -> heard.add(pack + " " + status + " " + total + " " + bytes + " " + error);

    @Before
    public void setUp() {
        // Set before every getInstance, so the wrapper finds this test's folder.
        System.setProperty("assetpacks.source", packs.getRoot().getPath());
        bridge = AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A pack with a file of each size, the second in a subfolder. */
    private void pack(String name, int... sizes) throws Exception {
        // Index 1 goes into sub/, so every pack of two or more files checks that nested folders
        // come through. For example, pack("levels", 100, 50) writes levels/file0 of 100 bytes and
        // levels/sub/file1 of 50.
        for (int i = 0; i < sizes.length; i++) {
            File file = new File(packs.getRoot(), name + (i == 1 ? "/sub/" : "/") + "file" + i);
            file.getParentFile().mkdirs();
            // The files are zero-filled; only their sizes matter.
            Files.write(file.toPath(), new byte[sizes[i]]);
        }
    }

    private static void idle(long millis) {
        // Robolectric's paused looper runs posted and delayed tasks only when advanced; idleFor
        // runs everything due within that many milliseconds of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void statusQueryReportsEachPackAndAnUnknownOneWithItsError() throws Exception {
        pack("weapons", 100, 50);
        pack("maps", 30);
        long[] total = new long[1];
        List<String> results = new ArrayList<>();
        IAssetPackManagerStatusQueryCallback query = (totalBytes, names, statuses, errorCodes) -> {
            total[0] = totalBytes;
            for (int i = 0; i < names.length; i++) {
                results.add(names[i] + " " + statuses[i] + " " + errorCodes[i]);
            }
        };
        bridge.queryPackStatus(new String[] {"weapons", "maps"}, query);
        idle(0);
        // 180 is the sum of all three files: 100 + 50 + 30.
        assertEquals(180, total[0]);
        assertEquals(List.of("weapons 8 0", "maps 8 0"), results);

        results.clear();
        bridge.queryPackStatus(new String[] {"weapons", "missing"}, query);
        idle(0);
        // Only the unknown pack is reported, with status 0 and error -2; the known pack asked for
        // in the same query gives no entry at all.
        assertEquals(List.of("missing 0 -2"), results);
    }

    @Test
    public void downloadReportsProgressToTheCallerAndRegisteredListenersUntilThePackIsInPlace() throws Exception {
        pack("levels", 100, 50);
        pack("sounds", 10);
        List<String> listened = new ArrayList<>();
        // A registered listener hears the same updates as the request's own callback.
        Object listener = bridge.registerStateListener((pack, status, total, bytes, progress, error) -> listened.add(pack + " " + status));
        bridge.requestDownloadStatus(new String[] {"levels"}, callback);
        idle(1000);
        // Five updates for files of 100 and 50 bytes. The total of 150 is known from the first
        // update, the bytes grow 0, 100, 150 one file at a time, and the last two updates repeat
        // 150 with statuses 3 and 4.
        assertEquals(List.of("levels 1 150 0 0", "levels 2 150 100 0", "levels 2 150 150 0", "levels 3 150 150 0",
            "levels 4 150 150 0"), heard);
        assertEquals(List.of("levels 1", "levels 2", "levels 2", "levels 3", "levels 4"), listened);
        // getPackPath points at the installed copy, and the subfolder from pack() is kept there.
        assertEquals(50, new File(bridge.getPackPath("levels"), "sub/file1").length());

        bridge.unregisterStateListener(listener);
        bridge.requestDownloadStatus(new String[] {"sounds"}, callback);
        idle(1000);
        assertEquals("sounds 4 10 10 0", heard.get(heard.size() - 1));
        // Still 5: after unregistering, the sounds download reaches only the request's callback.
        assertEquals(5, listened.size());
    }

    @Test
    public void cancelStopsADownloadOnItsWay() throws Exception {
        pack("music", 10, 10, 10);
        bridge.requestDownloadStatus(new String[] {"music"}, callback);
        // After 150 ms, one 10-byte file of three has been reported. The cancel then ends the
        // sequence with status 6 and bytes back at 0, and nothing is installed.
        idle(150);
        bridge.cancelPacks(new String[] {"music"});
        idle(1000);
        assertEquals(List.of("music 1 30 0 0", "music 2 30 10 0", "music 6 30 0 0"), heard);
        // An empty string, not null, means not installed.
        assertEquals("", bridge.getPackPath("music"));
    }

    @Test
    public void packPathIsEmptyUntilInstalledAndAgainAfterDelete() throws Exception {
        pack("skins", 20);
        // Empty before any download, even though the pack is in the source folder.
        assertEquals("", bridge.getPackPath("skins"));
        bridge.requestDownloadStatus(new String[] {"skins"}, callback);
        idle(1000);
        String path = bridge.getPackPath("skins");
        assertTrue(new File(path, "file0").isFile());

        heard.clear();
        bridge.requestDownloadStatus(new String[] {"skins", "missing"}, callback);
        idle(0);
        // An installed pack is answered at once with its final status and no second download. The
        // unknown pack gets status 0, zero bytes and error -2.
        assertEquals(List.of("skins 4 20 20 0", "missing 0 0 0 -2"), heard);

        bridge.deletePack("skins");
        assertEquals("", bridge.getPackPath("skins"));
        // deletePack removes the installed folder from disk, not only the path.
        assertFalse(new File(path).exists());
    }

    @Test
    public void mobileDataConfirmationIsTrueForOkOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        bridge.requestMobileDataConfirmation(activity, answers::add);
        // Each dialog is answered before the next is requested, so getLatestAlertDialog picks the
        // right one both times.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        bridge.requestMobileDataConfirmation(activity, answers::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The positive button gives true and the negative false; the list order ties each answer
        // to its request.
        assertArrayEquals(new Boolean[] {true, false}, answers.toArray());
    }
}
