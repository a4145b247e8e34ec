package app.grid;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One icon cut from a shared texture.
 */
public class IconSprite extends TextureRegion {
    public void setRegion(Texture texture, int x, int y, int width, int height) {
        setTexture(texture);
        setRegion(x, y, width, height);
    }
}
