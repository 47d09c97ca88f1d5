/*
 * Tests the player screen through a BoxHost started with a saved account, so each test begins on
 * PlayerActivity with its 13-entry list loaded. The stream that plays is read from the last
 * PLMediaPlayer log line. Keys, touches and time go through the host, so whatever the app queues
 * or starts runs before each assertion. Some tests reach into the activity by reflection to fire
 * the player's listeners, or call its download and playlist methods directly.
 */
package com.draterio.tv.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pili.pldroid.player.PLMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Field initializers run for every test on a new instance, so each test starts its own app
     * with its own account.
     */
    private final BoxHost host = signedIn("demo", "demo123");
    private final PlayerActivity player = (PlayerActivity) host.top();

    /** The app started with a saved account, as after a sign-in. */
    static BoxHost signedIn(String username, String password) {
        BoxHost host = new BoxHost();
        BoxApp.preference.put("user", new UserModel(username, password));
        host.start();
        return host;
    }

    private String playing() {
        List<ShadowLog.LogItem> starts = ShadowLog.getLogsForTag("PLMediaPlayer");
        // Each start line holds the full stream URL. Removing the shared prefix leaves the file
        // name. With no start line, get(-1) throws.
        return starts.get(starts.size() - 1).msg.replace("start http://iptv.example:7777/live/", "");
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    private void keys(int... keyCodes) {
        for (int keyCode : keyCodes) host.key(keyCode);
    }

    @Test
    public void theChannelListFillsTheMenuAndTheFirstChannelPlays() {
        ListView menu = player.findViewById(R.id.play_menu_list);
        // Ids count from 1, so the item at position 12 has id 13.
        assertEquals(13, menu.getAdapter().getCount());
        MenuModel last = (MenuModel) menu.getAdapter().getItem(12);
        assertEquals(13, last.getId());
        assertEquals("Motor TV", last.getTitle());
        assertEquals("M", last.getAlpha());
        // The first entry plays on start, and the bottom bar shows its letter and title.
        assertEquals("arena-sport.ts", playing());
        assertEquals("A", text(R.id.bottom_alpha));
        assertEquals("Arena Sport", text(R.id.bottom_title));
        // Five seconds of main-looper time are enough for the bottom bar to hide.
        host.waitFor(5);
        assertEquals(View.GONE, visibility(R.id.bottom_lay));
    }

    @Test
    public void withoutANetworkTheListIsNotFetched() {
        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. The second host then starts a new
        // activity that fetches nothing and toasts instead.
        shadowOf(network).setActiveNetworkInfo(null);
        BoxHost offline = new BoxHost();
        assertEquals(0, ((PlayerActivity) offline.start()).films.size());
        assertEquals(host.app.getString(R.string.NoInternetconnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutASavedAccountThePlayerFinishes() {
        // Storing null makes get return null, so the activity built here, outside the host, finds
        // no account.
        BoxApp.preference.put("user", null);
        assertTrue(Robolectric.buildActivity(PlayerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aDownloadCutShortHandsOnNoFile() throws Exception {
        // Port 0 lets the system pick a free loopback port, which the URL below reads back.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                    // A chunked 200 response sends one 8-byte chunk (the header line and its
                    // newline) and then closes with no final zero-length chunk, so the body ends
                    // early.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n8\r\n#EXTM3U\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }).start();
            // The entry starts non-null, so a null afterwards shows the listener was called with
            // null and not skipped.
            File[] handedOn = {new File("none")};
            DownloadAsync download = new DownloadAsync(player, null, null, 100);
            download.setOnDownResultsListener((file, requestCode) -> handedOn[0] = file);
            download.execute("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/get.php");
            // settle runs the paused background executor, so the download finishes and reports
            // before the assertion.
            host.settle();
            assertNull(handedOn[0]);
        }
    }

    @Test
    public void entriesWithoutATitleStayAndAnEmptyListPlaysNothing() throws IOException {
        File list = new File(host.app.getCacheDir(), "paths.txt");
        // The first #EXTINF has nothing after its comma, yet its entry is kept with an empty
        // title. The second entry's alpha is the capital of its title's first letter.
        Files.write(list.toPath(), "#EXTM3U\n#EXTINF:-1,\nhttp://a/1.ts\n#EXTINF:-1,zed\nhttp://a/2.ts\n".getBytes(StandardCharsets.UTF_8));
        player.getPlayList(list.getPath());
        assertEquals(2, player.films.size());
        assertEquals("", player.films.get(0).getTitle());
        assertEquals("Z", player.films.get(1).getAlpha());

        Files.write(list.toPath(), "#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
        // A file with only the header line, handed on as a finished download, empties the list.
        player.onDownResultsData(list, 100);
        host.settle();
        assertEquals(0, player.films.size());
    }

    @Test
    public void theMenuShowsOnTouchOrCenterMovesTenRowsAndPlaysThePickedRow() {
        // The touch lands right of the menu. The first shows the menu and the second hides it.
        host.touch();
        assertEquals(View.VISIBLE, visibility(R.id.menu_lay));
        host.touch();
        assertEquals(View.GONE, visibility(R.id.menu_lay));

        host.touch();
        ListView menu = player.findViewById(R.id.play_menu_list);
        // A click on position 2 with no view plays the third entry and hides the menu.
        menu.performItemClick(null, 2, 2);
        host.settle();
        assertEquals(View.GONE, visibility(R.id.menu_lay));
        assertEquals("cartoon-club.ts", playing());
        assertEquals("Cartoon Club", text(R.id.bottom_title));

        // With the menu hidden, center shows it. Right then moves the selection ten rows, from 2
        // to 12, the last row.
        keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, visibility(R.id.menu_lay));
        assertEquals(12, menu.getSelectedItemPosition());
        // The pair ends at 2, ten rows above the last row.
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, menu.getSelectedItemPosition());
        // Back with the menu shown only hides it, and the stream does not change.
        keys(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, visibility(R.id.menu_lay));
        assertEquals("cartoon-club.ts", playing());
    }

    @Test
    public void upAndDownZapToTheNextAndPreviousChannel() {
        // Up goes to the next entry and down to the previous one. Two ups from the first reach the
        // third, and one down comes back to the second. Of the two downs after that, the second
        // has no earlier entry and leaves the first playing.
        keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("cartoon-club.ts", playing());
        assertEquals("C", text(R.id.bottom_alpha));
        keys(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("bloomberg.ts", playing());
        assertEquals("Bloomberg", text(R.id.bottom_title));
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("arena-sport.ts", playing());
    }

    @Test
    public void digitsPickAChannelByNumberTheLastOneToo() {
        // Digits build a channel number. 14 matches no entry. DEL removes the last digit, leaving
        // 1, and a 3 then makes 13, the last entry.
        keys(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_4);
        assertEquals("No exist data", text(R.id.search_title));
        keys(KeyEvent.KEYCODE_DEL);
        assertEquals("1", text(R.id.input_key));
        assertEquals("Arena Sport", text(R.id.search_title));
        keys(KeyEvent.KEYCODE_3);
        assertEquals("Motor TV", text(R.id.search_title));
        // The typed channel plays only after a delay. It has not started 3 seconds after the last
        // digit, but has by 5 seconds, when the search bar is gone and the bottom bar shows.
        host.waitFor(3);
        assertEquals("arena-sport.ts", playing());
        host.waitFor(2);
        assertEquals("motor-tv.ts", playing());
        assertEquals(View.GONE, visibility(R.id.search_lay));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_lay));
    }

    @Test
    public void backWithTheMenuHiddenAsksBeforeClosing() {
        // Back with the menu hidden opens a dialog. Its negative button keeps the player. Its
        // positive button finishes the player, and settle then pops the last activity, so top is
        // null.
        keys(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.closing_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(player, host.settle());
        keys(KeyEvent.KEYCODE_BACK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(host.settle());
    }

    @Test
    public void theTickerRefreshesTheListInlineWithEachChannelOnce() {
        // idleFor runs only the main looper, so the timed refresh has started and shows its
        // progress, but the download on the paused executor waits for settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6001));
        assertEquals(View.VISIBLE, visibility(R.id.down_seek_lay));
        host.settle();
        assertEquals(View.GONE, visibility(R.id.down_seek_lay));
        assertEquals(100, ((ProgressBar) player.findViewById(R.id.down_seek)).getProgress());
        // The list still has 13 rows, so the refreshed list replaces the entries rather than
        // adding to them.
        assertEquals(13, ((ListView) player.findViewById(R.id.play_menu_list)).getAdapter().getCount());
    }

    /**
     * Reads a private listener field of the activity's PLMediaPlayer by reflection. A wrong field
     * name throws NoSuchFieldException and fails the test.
     */
    private Object listener(String name) throws ReflectiveOperationException {
        Field playerField = PlayerActivity.class.getDeclaredField("mMediaPlayer");
        playerField.setAccessible(true);
        Field listenerField = PLMediaPlayer.class.getDeclaredField(name);
        listenerField.setAccessible(true);
        return listenerField.get(playerField.get(player));
    }

    @Test
    public void playerEventsReachTheScreen() throws ReflectiveOperationException {
        PLMediaPlayer.OnInfoListener info = (PLMediaPlayer.OnInfoListener) listener("onInfoListener");
        // Info code 701 shows the loading view and 702 hides it.
        info.onInfo(null, 701, 0);
        assertEquals(View.VISIBLE, visibility(R.id.LoadingView));
        info.onInfo(null, 702, 0);
        assertEquals(View.GONE, visibility(R.id.LoadingView));

        int starts = ShadowLog.getLogsForTag("PLMediaPlayer").size();
        ((PLMediaPlayer.OnErrorListener) listener("onErrorListener")).onError(null, -111);
        assertEquals("Connection refused !", ShadowToast.getTextOfLatestToast());
        host.settle();
        assertEquals(starts + 1, ShadowLog.getLogsForTag("PLMediaPlayer").size());
        assertEquals("arena-sport.ts", playing());

        ((PLMediaPlayer.OnCompletionListener) listener("onCompletionListener")).onCompletion(null);
        assertEquals("Play Completed !", ShadowToast.getTextOfLatestToast());

        ((PLMediaPlayer.OnVideoSizeChangedListener) listener("onVideoSizeChangedListener")).onVideoSizeChanged(null, 640, 360);
        View screen = player.getWindow().getDecorView();
        assertEquals(screen.getWidth(), player.findViewById(R.id.SurfaceView).getLayoutParams().width);
        assertEquals(screen.getHeight(), player.findViewById(R.id.SurfaceView).getLayoutParams().height);
    }
}
