package calvitec.com.game.battle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.grid.DialogRenderer;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: builds GTS as Android would, hands it an 854x480 surface, draws frames and
 * feeds touches. Run alone it plays the touch file named by -Dtouches (lines "tap X Y",
 * "hold X Y FRAMES", "back", "frames N", and "restart": the app started again, its files kept), or
 * just the title screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	public GTS activity;
	private AndroidGraphics graphics;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);

	public static Launcher start()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Launcher launcher = new Launcher();
		launcher.activity = Robolectric.buildActivity(GTS.class).setup().get();
		launcher.graphics = (AndroidGraphics) launcher.activity.getGraphics();
		launcher.graphics.onSurfaceCreated(launcher.gl, null);
		launcher.graphics.onSurfaceChanged(launcher.gl, 854, 480);
		launcher.frames(2);
		return launcher;
	}

	/**
	 * For tests, at full speed: a new game of the first scenario with the first ruler, past the
	 * first month's script (its second option).
	 */
	public static Launcher newGame()
	{
		Launcher launcher = onMap();
		launcher.firstMonth();
		return launcher;
	}

	/**
	 * For tests, at full speed: a new game of the first scenario with the first ruler, its first
	 * month's script just started.
	 */
	public static Launcher onMap()
	{
		GameApp.frameDelay = 0;
		Launcher launcher = start();
		launcher.tap(400, 240);
		launcher.tap(100, 70);
		return launcher;
	}

	/**
	 * Taps through the first month's dialog and takes its second option (collect).
	 */
	public void firstMonth()
	{
		frames(80);
		tap(400, 100);
		frames(2);
		tap(600, 400);
		frames(60);
		tap(400, 100);
		frames(8);
	}

	/**
	 * The toast on screen.
	 */
	public static String toast() throws ReflectiveOperationException
	{
		Field field = DialogRenderer.class.getDeclaredField("toastText");
		field.setAccessible(true);
		return (String) field.get(null);
	}

	public void frames(int count)
	{
		for(int i = 0; i < count; i++)
		{
			graphics.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		View view = graphics.getView();
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void hold(int x, int y, int count)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(count);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	public void tap(int x, int y)
	{
		hold(x, y, 1);
	}

	public void back()
	{
		activity.onBackPressed();
		frames(1);
	}

	public void run(List<String> lines)
	{
		for(String line : lines)
		{
			String[] word = line.trim().split("\\s+");
			switch(word[0])
			{
			case "tap":
				tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
				break;
			case "hold":
				hold(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]));
				break;
			case "back":
				back();
				break;
			case "frames":
				frames(Integer.parseInt(word[1]));
				break;
			case "restart":
				Launcher next = start();
				activity = next.activity;
				graphics = next.graphics;
				break;
			}
			System.out.println("\n[launcher] " + line.trim() + " -> state " + GameData.gameState + ", " + GameClock.year + "-" + GameClock.month);
		}
	}

	@Test
	public void play() throws IOException
	{
		String file = System.getProperty("touches", "");
		Launcher launcher = start();
		launcher.run(file.isEmpty() ? Collections.emptyList() : Files.readAllLines(Paths.get(file)));
		launcher.frames(10);
		System.out.println("[launcher] stopped in state " + GameData.gameState);
	}
}
