/*
 * Converts libGDX touch events into virtual-screen coordinates with the DialogRenderer scale
 * factors, stores them in GameData's static touch fields and forwards them to GameApp.screen. Key,
 * mouse-move and scroll events are not handled and return false.
 */
package calvitec.com.game.battle;

import app.grid.DialogRenderer;
import com.badlogic.gdx.InputProcessor;

class TouchInputHandler implements InputProcessor
{
	@Override
	public boolean keyDown(int keycode)
	{
		return false;
	}

	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		// The cast truncates. For example, screenX 1000 with scaleX 0.445 gives 445.
		int x = (int)(screenX * DialogRenderer.scaleX);
		int y = (int)(screenY * DialogRenderer.scaleY);
		GameData.touchStartX = x;
		GameData.touchStartY = y;
		GameData.touchX = x;
		GameData.touchY = y;
		GameData.touchPressed = 1;
		// While dialogState > 0, presses go to touchDialog instead of touchDown. Drags and
		// releases are forwarded either way.
		if(GameApp.screen.dialogState > 0)
			GameApp.screen.touchDialog(x, y);
		else
			GameApp.screen.touchDown(x, y);
		// Only touchDown reports the event as handled.
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		int x = (int)(screenX * DialogRenderer.scaleX);
		int y = (int)(screenY * DialogRenderer.scaleY);
		GameData.touchX = x;
		GameData.touchY = y;
		GameApp.screen.touchMove(x, y);
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		int x = (int)(screenX * DialogRenderer.scaleX);
		int y = (int)(screenY * DialogRenderer.scaleY);
		GameData.touchX = x;
		GameData.touchY = y;
		GameData.touchPressed = 0;
		// The distance is start minus end, so a rightward swipe gives a negative dragDistanceX.
		GameData.dragDistanceX = GameData.touchStartX - x;
		GameData.dragDistanceY = GameData.touchStartY - y;
		GameApp.screen.touchUp(x, y);
		return false;
	}
}
