/*
 * Supplies effect media and its embedded JSON config from an app asset. createLoader wraps the
 * asset path in an AssetDataSource, and readConfig opens the same asset and hands the stream to
 * the inherited parseStream. The AssetManager is held only weakly, so once it has been collected
 * readConfig returns null.
 */
package com.mc.effectconfig;

import android.content.res.AssetManager;

import com.mc.datasource.AssetDataSource;
import com.mc.datasource.DataSource;
import com.mc.videokit.utils.MCLogger;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class AssetConfigSource extends EffectConfigParser {

    public final WeakReference<AssetManager> assetRef;
    public final String assetPath;

    public AssetConfigSource(AssetManager asset, String path) {
        this.assetRef = new WeakReference<>(asset);
        this.assetPath = path;
    }

    @Override
    public DataSource createLoader() {
        // The weak reference may already be cleared, in which case a null AssetManager is passed
        // on.
        return new AssetDataSource(assetRef.get(), assetPath);
    }


    @Override
    public JSONObject readConfig() {

        AssetManager asset = assetRef.get();
        if (asset == null) {
            return null;
        }

        InputStream stream = null;
        JSONObject config = null;

        try {

            stream = asset.open(assetPath);
            // An open or parse failure is logged and leaves config null, and the finally block
            // closes the stream on both paths.
            config = parseStream(stream);

        } catch (Exception e) {
            MCLogger.e("MCVideoEffectResource", "read config error, asset: " + assetPath, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return config;
    }

}
