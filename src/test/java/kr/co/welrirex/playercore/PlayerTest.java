package kr.co.welrirex.playercore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import kr.co.garsatix.donghwahero.Player4UxActivity;
import kr.co.welrirex.gpu.Compositor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerTest {
	ActivityController<Player4UxActivity> player;
	MTopLayout top;

	/** Starts the player as MainActivity does, lets frames run, then delivers the GL surface. */
	void play(Intent intent, boolean surface) {
		player = Robolectric.buildActivity(Player4UxActivity.class, intent).setup();
		top = (MTopLayout) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
		run(50);
		if (surface) {
			Compositor.deliverSurface(top.getGlView());
			run(50);
		}
	}

	/** Lets the main looper run for ms, frame by frame. */
	static void run(long ms) {
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	@Test
	public void bundledContentPlays() {
		play(null, false);
		assertEquals(player.get().getFilesDir() + "/document.st", ShadowCoreLib.documentPath);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
		assertFalse(ShadowCoreLib.started);
		MGLSurfaceView gl = top.getGlView();
		int w = top.getWidth(), h = top.getHeight(), bar = (w - h * 1024 / 768) / 2;
		assertEquals(h, gl.getHeight());
		assertEquals(bar, gl.getLeft(), 1);
		assertEquals(w - bar, gl.getRight(), 1);
		assertEquals(bar, top.mAspectBar1.getWidth(), 1);
		assertEquals(w - bar, top.mAspectBar2.getLeft(), 1);

		Compositor.deliverSurface(gl);
		int frames = ShadowCoreLib.frames;
		run(100);
		assertTrue(ShadowCoreLib.started && ShadowCoreLib.documentInitialized);
		assertEquals(gl.getWidth(), ShadowCoreLib.surfaceWidth);
		assertTrue(ShadowCoreLib.frames > frames + 3 && ShadowCoreLib.draws > 3);
	}
}
