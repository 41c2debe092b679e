package m9.player;

import static host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.solsato.SolsatoActivity;

import java.util.ArrayList;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerProxyTest {

	private static final String URL = "http://radio.example/stream.mp3";
	private ActivityController<SolsatoActivity> activity;
	private final List<String> events = java.util.Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() {
		// MediaInfo(5000, 100) gives the stream a duration of 5000 ms, reported as
		// play{duration=5000}, and 100 ms of preparation.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 100));
		activity = Robolectric.buildActivity(SolsatoActivity.class).setup();
	}

	/**
	 * "url" is put first, so a "url" pair given by the caller overrides it.
	 */
	private PlayerProxy player(Object... pairs) {
		KrollDict dict = new KrollDict();
		dict.put("url", URL);
		for (int i = 0; i < pairs.length; i += 2) dict.put((String) pairs[i], pairs[i + 1]);
		PlayerProxy proxy = new PlayerProxy();
		proxy.setActivity(activity.get());
		proxy.handleCreationDict(dict);
		for (final String event : new String[] { "play", "stop", "pause", "error", "playing", "buffering" }) {
			proxy.addEventListener(event, (thisObject, args) -> {
				KrollDict data = (KrollDict) args[0];
				data.remove("source");
				data.remove("type");
				return events.add(event + new java.util.TreeMap<String, Object>(data));
			});
		}
		return proxy;
	}

	private static void prepare() {
		// Idling 200 ms passes the 100 ms preparation delay, which completes prepare.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
	}

	@Test
	public void playsPausesResumesWithTheActivityAndStops() throws Exception {
		PlayerProxy proxy = player();
		proxy.play();
		// A second play before preparing ends adds no second play event.
		proxy.play();
		assertFalse(proxy.isPlaying());
		prepare();
		assertTrue(proxy.isPlaying());
		// a second player keeps its own state
		PlayerProxy other = player();
		other.initialize();
		assertTrue(proxy.isPlaying());
		other.release();
		// the progress timer reports the position while playing
		await(() -> events.toString().contains("playing{progress="));
		proxy.pause();
		proxy.play();
		activity.pause();
		activity.resume();
		proxy.stop();
		assertFalse(proxy.isPlaying());
		proxy.release();
		// The log reads play, user pause (stop{paused=true}), play, activity pause
		// (stop{paused=true}), activity resume (play), then stop (stop{paused=false}).
		assertEquals("[play{duration=5000}, stop{paused=true}, play{duration=5000}, stop{paused=true}, play{duration=5000}, stop{paused=false}]",
				events.toString().replaceAll("playing\\{progress=\\d+\\}, ", ""));
	}

	@Test
	public void stateRules() {
		// pause and stop before anything plays do nothing; an unknown stream is an error
		PlayerProxy broken = player("url", "http://radio.example/none.mp3");
		broken.pause();
		broken.stop();
		broken.play();
		// Pause and stop before playing log nothing. The unregistered URL fails when it is
		// initialized.
		assertEquals("[error{error=initialize}]", events.toString());
		events.clear();

		// with resumePlayback off, the activity's resume does not restart playback
		PlayerProxy proxy = player("resumePlayback", false);
		proxy.initialize();
		prepare();
		proxy.play();
		activity.pause();
		activity.resume();
		assertFalse(proxy.isPlaying());

		// allowBackground keeps playing while the activity is paused
		PlayerProxy background = player("allowBackground", true);
		background.play();
		prepare();
		activity.pause();
		assertTrue(background.isPlaying());
		// proxy logs play and then stop{paused=true} when the activity pauses. background logs
		// only its play, since it keeps playing.
		assertEquals("[play{duration=5000}, stop{paused=true}, play{duration=5000}]", events.toString());
		proxy.release();
		background.release();

		// playback the user paused stays paused when the activity comes back
		activity.resume();
		PlayerProxy paused = player();
		paused.play();
		prepare();
		paused.pause();
		activity.pause();
		activity.resume();
		assertFalse(paused.isPlaying());
		paused.release();

		// the stream reports buffering until it reaches 100; a server error releases the player
		final ShadowMediaPlayer[] device = new ShadowMediaPlayer[1];
		// Captures the shadow of the next MediaPlayer created, so the test can fire its info and
		// error listeners.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> device[0] = shadow);
		events.clear();
		PlayerProxy stream = player();
		stream.play();
		prepare();
		stream.onBufferingUpdate(null, 60);
		stream.onBufferingUpdate(null, 100);
		// A repeated 100 is not reported again: the log has one buffering{percent=100}.
		stream.onBufferingUpdate(null, 100);
		device[0].invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		device[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		// Cleared so later players are not captured.
		ShadowMediaPlayer.setCreateListener(null);
		assertFalse(stream.isPlaying());
		assertEquals("[play{duration=5000}, buffering{percent=60}, buffering{percent=100}, pause{buffering=true}, "
				+ "error{error=playback, what=SERVER_DIED}]", events.toString());
	}
}
