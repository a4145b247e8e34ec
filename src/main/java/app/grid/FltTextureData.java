package app.grid;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

/**
 * With a null pixmap, the file itself is read as an image when the texture is prepared.
 */
public class FltTextureData extends FileTextureData {
    public FltTextureData(FileHandle file, Pixmap preloadedPixmap, Pixmap.Format format, boolean useMipMaps) {
        super(file, preloadedPixmap, format, useMipMaps);
    }
}
