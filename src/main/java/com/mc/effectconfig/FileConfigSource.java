/*
 * Reads effect media and its embedded config from a file. createLoader wraps the file in a
 * FileDataSource, and readConfig streams the file through the inherited parseStream. A null or
 * missing file gives null without opening anything.
 */
package com.mc.effectconfig;

import com.mc.datasource.DataSource;
import com.mc.datasource.FileDataSource;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public final class FileConfigSource extends EffectConfigParser {

    public final File file;


    public FileConfigSource(File file) {
        this.file = file;
    }

    @Override
    public DataSource createLoader() {
        return new FileDataSource(file);
    }

    @Override
    public JSONObject readConfig() {

        if (this.file == null || !this.file.exists()) {
            return null;
        }

        FileInputStream stream = null;
        JSONObject config = null;

        try {

            // Any open or parse failure is logged and leaves the result null.
            stream = new FileInputStream(this.file);
            config = parseStream(stream);

        } catch (Exception e) {
            MCLogger.e("MCVideoEffectResource", "read config error, file: " + this.file, e);
        } finally {
            // The stream is closed whether or not parsing succeeded, and a failure to close is
            // ignored.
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
