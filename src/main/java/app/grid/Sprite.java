/*
 * Holds a texture with its size in screen pixels and draws it through a SpriteBatch, turning
 * top-down y into the batch's bottom-up y with DialogRenderer.screenHeight. setAction and update
 * keep a frame counter that draw itself does not read.
 */
package app.grid;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * An image placed in screen coordinates (y grows downwards). Once an action is set, the position
 * is the image's centre, as for the animated sprites of the layouts.
 */
public class Sprite {
    public Texture texture;
    public int x;
    public int y;
    public int width;
    public int height;
    public int action;
    public int frame;
    /**
     * draw resets the batch to white after each sprite, so a tint set here reaches no other draw.
     */
    private Color color = Color.WHITE;

    public Sprite() {
    }

    public Sprite(Texture texture) {
        setTexture(texture);
    }

    public void load(String path) {
        setTexture(DialogRenderer.loadTexture(path));
    }

    /**
     * Width and height start as the texture's own; setSize can later stretch the drawn image.
     */
    private void setTexture(Texture texture) {
        this.texture = texture;
        width = texture.getWidth();
        height = texture.getHeight();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setAction(int action) {
        // The frame restarts only on a change of action, so setting the same action again keeps
        // the count.
        if (this.action != action) {
            frame = 0;
        }
        this.action = action;
    }

    public void update() {
        frame++;
    }

    public void draw(SpriteBatch batch) {
        draw(batch, 0, 0);
    }

    public void draw(SpriteBatch batch, int dx, int dy) {
        if (texture == null) {
            return;
        }
        int left = x + dx;
        int top = y + dy;
        if (action > 0) {
            left -= width / 2;
            top -= height / 2;
        }
        batch.setColor(color);
        // Flip to bottom-up: with screenHeight 480, top 100 and height 32 the image's lower edge
        // is drawn at 348.
        batch.draw(texture, left, DialogRenderer.screenHeight - top - height, width, height);
        batch.setColor(Color.WHITE);
    }
}
