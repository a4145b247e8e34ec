package app.grid;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Plays a run of frames centred on its position. It is active from setFrame until its frames
 * run out.
 */
public class Animator {
    public boolean active;
    private final Sprite sprite;
    private final int frames;
    private int played;

    public Animator(Texture texture, int frames) {
        sprite = new Sprite(texture);
        this.frames = frames;
    }

    public void setFrame(int action) {
        played = 0;
        active = true;
    }

    public void setPosition(int x, int y) {
        sprite.setPosition(x, y);
    }

    public void advance() {
        sprite.update();
        if (++played >= frames) {
            active = false;
        }
    }

    public void draw(SpriteBatch batch, int dx, int dy) {
        sprite.draw(batch, dx - sprite.width / 2, dy - sprite.height / 2);
    }
}
