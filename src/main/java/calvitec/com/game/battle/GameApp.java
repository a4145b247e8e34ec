/*
 * Runs the libGDX application. create builds a fixed 854x480 virtual screen and camera, works out
 * display-to-virtual scale factors and makes the GameData screen. render waits for asset loading,
 * then runs GameData.load once when loadState is 1, and then updates and draws each frame. The
 * static camera, screen, zoom, paused and activity are shared with other classes. activity must be
 * set before create runs, because create calls it first. The class also serves as the listener for
 * its own sendGet requests, and its response and cancel handlers do nothing.
 */
package calvitec.com.game.battle;

import app.grid.DialogRenderer;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.OrthographicCamera;

class GameApp extends ApplicationAdapter implements ApplicationListener, Net.HttpResponseListener
{
	public static OrthographicCamera camera;
	public static GameData screen;
	public static float zoom = 1;
	public static int paused;
	/**
	 * Minimum frame time in ms. A value of 50 caps the rate at about 20 frames per second.
	 */
	public static int frameDelay = 50;
	/**
	 * Sums the work time of frames, not the sleep time.
	 */
	private long accumulatedMs;
	public static GTS activity;

	public static void saveAndExit()
	{
		activity.onAdStopped();
		Gdx.app.exit();
	}

	/**
	 * 发送网络get请求
	 */
	public void sendGet(String url)
	{
	    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
	    System.out.printf("\n网络请求：%s\n", url);
		request.setUrl(url);
		Gdx.net.sendHttpRequest(request, this);
	}

	@Override
	public void cancelled()
	{
	}

	@Override
	public void create()
	{
		activity.loadAllAds();
		// The larger screen side always goes into displayWidth, so the scale treats the display as
		// landscape whatever the reported orientation.
		DialogRenderer.displayWidth = Gdx.graphics.getWidth();
		DialogRenderer.displayHeight = Gdx.graphics.getHeight();
		if(DialogRenderer.displayWidth < DialogRenderer.displayHeight)
		{
			int t = DialogRenderer.displayWidth;
			DialogRenderer.displayWidth = DialogRenderer.displayHeight;
			DialogRenderer.displayHeight = t;
		}
		DialogRenderer.screenWidth = 854;
		DialogRenderer.screenHeight = 480;
		camera = new OrthographicCamera(DialogRenderer.screenWidth, DialogRenderer.screenHeight);
		camera.position.set(DialogRenderer.screenWidth / 2, DialogRenderer.screenHeight / 2, 0);
		// For example, a 1920x1080 display gives scaleX = 854 / 1920 ≈ 0.445. TouchInputHandler
		// uses this to map touches into virtual coordinates.
		DialogRenderer.scaleX = DialogRenderer.screenWidth / (float)DialogRenderer.displayWidth;
		DialogRenderer.scaleY = DialogRenderer.screenHeight / (float)DialogRenderer.displayHeight;
		DialogRenderer.initialize();
		screen = new GameData();
		GameData.app = this;
	}

	@Override
	public void dispose()
	{
		paused = 0;
		DialogRenderer.disposeTextures();
	}

	@Override
	public void failed(Throwable e)
	{
		System.out.print("=========网络错误=======\n");
		System.out.print(e.toString());
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse response)
	{
		// Http 返回
	}

	@Override
	public void pause()
	{
		paused = 1;
	}

	@Override
	public void render()
	{
		// Returns while assets are still loading, so no frame counting, update or sleep happens
		// yet.
		if(!DialogRenderer.assets.update())
			return;
		long ed, st = System.currentTimeMillis();
		DialogRenderer.animFrame++;
		GameData.frameCount++;
		camera.zoom = zoom;
		camera.update();
		DialogRenderer.batch.setProjectionMatrix(camera.combined);
		if(GameData.loadState == 1)
		{
			screen.load();
			// Setting state 2 keeps load from running again on later frames.
			GameData.loadState = 2;
		}
		if(screen != null && GameData.loadState == 2)
		{
			screen.update();
			screen.draw();
		}
		ed = System.currentTimeMillis();
		// Only frame work time is accumulated, not sleep time. activity.loadAllAds runs each time it
		// passes 1000 ms, and the remainder is carried forward.
		long dt = accumulatedMs += ed - st;
		if(dt > 1000)
		{
			accumulatedMs = dt - 1000;
			activity.loadAllAds();
		}
		// Sleeps only for the unused part of the frame. For example, 20 ms of work sleeps 30 ms,
		// and 50 ms or more sleeps not at all.
		if(ed - st < frameDelay)
		{
			try
			{
				Thread.sleep(frameDelay - (ed - st));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void resize(int width, int height)
	{
	}

	@Override
	public void resume()
	{
	}
}
