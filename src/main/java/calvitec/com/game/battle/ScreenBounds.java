/*
 * Rectangle whose constructor covers the whole screen, using DialogRenderer's width and height at
 * that moment; later size changes are not picked up.
 */
package calvitec.com.game.battle;

import app.grid.DialogRenderer;

class ScreenBounds
{
    // x, y, width, height
    public int[] bounds;

    ScreenBounds()
    {
        bounds = new int[4];
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = DialogRenderer.screenWidth;
        bounds[3] = DialogRenderer.screenHeight;
    }
}
