package app.grid;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

/**
 * A texture loaded from a .flt image by TextureDataLoader.
 */
public class FltTexture extends Texture {
    public FltTexture(TextureData data) {
        super(data);
    }
}
