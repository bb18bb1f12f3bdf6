/*
 * Exercises two voice recorders under Robolectric: the MP3 recorder encodes PCM from a shadowed
 * microphone, and the AMR recorder drives a MediaRecorder. Playback in both runs through
 * ShadowMediaPlayer, with time advanced by idling the main looper. Results are checked through the
 * inherited lua() lines, which record what each Lua callback id received, and through
 * alertMessage(). Every test writes into a fresh temporary folder.
 */
package com.pro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import com.pro.game.tools.GAMEAudioRecoder;
import com.pro.game.tools.GAMELameAudioRecoder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends GameTestCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Absolute path of the temporary folder, given to the recorders as their output directory.
	 */
	private String dir;

	@Before
	public void startGame() throws Exception {
		launch(null);
		dir = folder.getRoot().getAbsolutePath();
	}

	@After
	public void clearMicrophone() {
		// Without this, the sine-wave source would keep feeding AudioRecord reads in later tests.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void mp3RecordingEncodesMicrophonePcm() throws Exception {
		// the microphone gives 2 s of a 440 Hz tone at 8000 Hz, then silence
		final int total = 16000;
		// A one-element array lets the lambda advance the sample counter across reads, so the tone
		// continues where the last read stopped.
		final int[] given = { 0 };
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Caps each read at what is left of the tone. For example, a 4096-short request
				// after 14000 samples gives 2000, and every read after that gives 0.
				int n = Math.min(size, total - given[0]);
				for (int i = 0; i < n; i++, given[0]++) {
					// Sample t is 8000·sin(2π·440·t/8000), which stays within the short range.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * given[0] / 8000.0));
				}
				return n;
			}
		});
		GAMELameAudioRecoder recorder = GAMELameAudioRecoder.getInstance();
		recorder.StratRecord("memo", dir, 31);
		File raw = new File(dir, "memo.raw");
		// 16000 shorts at 2 bytes each is 32000 bytes, so ending only after that point makes the
		// encoder get the whole tone.
		await(() -> raw.length() == total * 2);
		recorder.EndRecord(32);

		byte[] mp3 = Files.readAllBytes(new File(dir, "memo.mp3").toPath());
		assertTrue(mp3.length > 1000);
		// 0xFF followed by the top three bits of the next byte set is the 11-bit MPEG audio frame
		// sync, so the file must begin with a frame.
		assertEquals(0xFF, mp3[0] & 0xFF);
		assertEquals(0xE0, mp3[1] & 0xE0);
		assertFalse(raw.exists());
		assertTrue(lua().contains("LUA function 32 <- true"));
		// Ending when no recording is running reports false to the callback.
		recorder.EndRecord(33);
		assertTrue(lua().contains("LUA function 33 <- false"));

		// An empty name is refused with an alert before any recording starts.
		recorder.StratRecord("", dir, 34);
		assertEquals("录音地址 NULL", alertMessage());
	}

	@Test
	public void amrRecordingStartsAndEnds() throws Exception {
		GAMEAudioRecoder recorder = GAMEAudioRecoder.getInstance();
		recorder.StratRecord("voice", dir, 21);
		assertTrue(lua().contains("LUA function 21 <- true"));
		// Reflection reaches the private recorder so its shadow can show the output path: dir, a
		// slash, then name plus .amr.
		Field field = GAMEAudioRecoder.class.getDeclaredField("recoder");
		field.setAccessible(true);
		assertEquals(dir + "/voice.amr", shadowOf((MediaRecorder) field.get(recorder)).getOutputPath());
		recorder.EndRecord(22);
		assertTrue(lua().contains("LUA function 22 <- true"));

		recorder.StratRecord("voice", "", 23);
		assertEquals("录音地址 NULL", alertMessage());
	}

	/**
	 * Matches both recorders' PlayVideo, so checkPlayback can drive either one through a method
	 * reference.
	 */
	interface Player {
		void play(String name, String directory, int luaCallback);
	}

	/**
	 * In order, this checks a normal completion, a replay that releases the old player, a stop
	 * before the end, a media error, and a missing file. The id names the callback and keeps each
	 * recorder's lines apart.
	 */
	private void checkPlayback(Object recorder, Player player, Runnable stop, int id) throws Exception {
		File voice = folder.newFile("voice" + id + ".mp3");
		// 1500 ms long with no preparation delay, so idling 1600 ms lets completion fire.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1500, 0));
		player.play(voice.getName(), dir, id);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(lua().contains("LUA function " + id + " <- true"));
		Field field = recorder.getClass().getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer played = (MediaPlayer) field.get(recorder);

		// Clears the lines so that later checks see only output from this point on.
		clearLua();
		// The trailing slash must still find the same file. Playing again must move the earlier
		// player to END.
		player.play(voice.getName(), dir + "/", id);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
		// Stopping 500 ms into the 1500 ms clip and then idling past its end must not report
		// completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		stop.run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertFalse(lua().contains("LUA function " + id + " <- true"));

		// a media error reports false only, with no completion after it
		File broken = folder.newFile("broken" + id + ".mp3");
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1500, 0);
		// Fires MEDIA_ERROR_UNKNOWN 500 ms into playback.
		info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken.getAbsolutePath()), info);
		player.play(broken.getName(), dir, id);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(lua().contains("LUA function " + id + " <- false"));
		assertFalse(lua().contains("LUA function " + id + " <- true"));

		player.play("missing.mp3", dir, id);
		assertEquals("音频文件不存在", alertMessage());
		assertTrue(lua().contains("LUA function " + id + " <- false"));
	}

	@Test
	public void playbackInBothRecorders() throws Exception {
		GAMELameAudioRecoder mp3 = GAMELameAudioRecoder.getInstance();
		checkPlayback(mp3, mp3::PlayVideo, mp3::StopVideo, 41);
		GAMEAudioRecoder amr = GAMEAudioRecoder.getInstance();
		checkPlayback(amr, amr::PlayVideo, amr::StopVideo, 42);
	}
}
