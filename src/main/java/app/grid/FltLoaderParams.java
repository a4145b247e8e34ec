/*
 * Asset loader parameters for FltTexture, adding nothing to the base class.
 */
package app.grid;

import com.badlogic.gdx.assets.AssetLoaderParameters;

public class FltLoaderParams extends AssetLoaderParameters<FltTexture> {
}
