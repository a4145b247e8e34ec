/*
 * Loads FltTexture assets for a libGDX AssetManager from files whose bytes must pass through
 * DialogRenderer.byteTable before they form a decodable image. loadAsync resolves the file,
 * converts it into a Pixmap and keeps it wrapped in FltTextureData in a field. loadSync then
 * builds or reloads a texture from that stored data, so each loadSync must follow the loadAsync
 * for the same file.
 */
package app.grid;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.Array;

public class TextureDataLoader extends AsynchronousAssetLoader<FltTexture, FltLoaderParams> {

    TextureData textureData;
    FltTexture texture;

    public TextureDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }
    /**
     * Returns null for a null handle or when Pixmap cannot decode the converted bytes.
     */
    public Pixmap loadPixmap(FileHandle fileHandle)
    {
        if(fileHandle==null)
        {
            return null;
        }
        int size=0;
        byte[] bytes=null;
        int i = 0;
        try
        {
            size=(int)fileHandle.length();
            try
            {
                bytes=new byte[size];
                bytes = fileHandle.readBytes();
            }
            catch(Exception exception)
            {
                // a failed read leaves the zero-filled buffer in place
            }
        }
        catch(Exception exception)
        {
            size=0;
        }
        // decode every byte through the lookup table
        for(i=0;i<size;i+=1)
        {
            // Masking with 0xff turns the signed byte into a table index in 0..255.
            bytes[i]=DialogRenderer.byteTable[bytes[i] & 0xff];
        }

        Pixmap pixmap=null;
        try
        {
            pixmap=new Pixmap(bytes,0,size);
        }
        catch(Exception exception)
        {
            pixmap = null;
        }
        return pixmap;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, FltLoaderParams
            parameter) {
        // These textures need no other assets loaded first.
        return null;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, FltLoaderParams
            parameter) {
        this.texture=null;
        file = resolve(fileName);
        Pixmap pixmap = loadPixmap(file);
        this.textureData = new FltTextureData(file, pixmap, null, false);
    }

    @Override
    public FltTexture loadSync(AssetManager manager, String fileName, FileHandle file,
                               FltLoaderParams parameter) {
        // An existing texture is reloaded with the new data; otherwise a new FltTexture wraps it.
        if (this.texture != null) {
            this.texture.load(this.textureData);
            return this.texture;
        } else
            return new FltTexture(this.textureData);
    }

}
