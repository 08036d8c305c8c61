/*
 * Base for effect config sources. Subclasses supply a DataSource loader and a readConfig, and
 * share parseStream to pull the config embedded in a media stream. parseStream reads the stream in
 * 512-byte chunks and collects the text between a start tag and an end tag. It then Base64-decodes
 * that text, zlib-inflates it and parses the result as JSON. The previous chunk is kept so that a
 * tag split across two reads can still be found in the joined text.
 */
package com.mc.effectconfig;

import android.util.Base64;

import com.mc.datasource.DataSource;
import com.mc.videokit.utils.MCLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONObject;

public abstract class EffectConfigParser {

    public abstract DataSource createLoader();

    public abstract JSONObject readConfig();

    /**
     * Returns null for a null stream, when a tag is never found, or after any logged exception.
     * The stream is not closed here, so the caller owns it.
     */
    public final JSONObject parseStream(InputStream stream) {

        if (stream == null) {
            return null;
        }

        boolean isStart = false;
        boolean isEnd = false;

        // dataBuffer receives each read, and joinBuffer holds the bytes of the previous read for
        // matching across a chunk boundary.
        final byte[] dataBuffer = new byte[512];
        final byte[] joinBuffer = new byte[512];

        String config = "";
        JSONObject result = null;

        try {

            String startTag = "yyeffectmp4json[[";
            String endTag = "]]yyeffectmp4json";

            int length;
            while ((length = stream.read(dataBuffer, 0, dataBuffer.length)) > 0) {

                if (!isStart) {
                    // Only the bytes actually read are decoded, using the platform default
                    // charset.
                    String str = new String(dataBuffer, 0, length);
                    int index = str.indexOf(startTag);
                    // If the start tag is in this chunk alone, the text after it is kept. If the
                    // end tag also follows in that text, config is trimmed to it and reading
                    // stops.
                    if (index > 0) {
                        isStart = true;
                        config = str.substring(index + startTag.length());
                        index = config.indexOf(endTag);
                        if (index > 0) {
                            isEnd = true;
                            config = config.substring(0, index);
                            break;
                        }
                        System.arraycopy(dataBuffer, 0, joinBuffer, 0, joinBuffer.length);
                    } else {
                        // join with the previous chunk in case the tag spans two reads
                        byte[] joinIn = Arrays.copyOf(joinBuffer, joinBuffer.length << 1);
                        //noinspection SuspiciousSystemArraycopy
                        System.arraycopy(dataBuffer, 0, joinIn, joinBuffer.length, dataBuffer.length);
                        // The joined text is the whole 512-byte previous buffer followed by the
                        // current read. For example, a 300-byte read gives an 812-character string
                        // to search.
                        str = new String(joinIn, 0, length + joinBuffer.length);
                        index = str.indexOf(startTag);
                        if (index > 0) {
                            isStart = true;
                            config = str.substring(index + startTag.length());
                            index = config.indexOf(endTag);
                            if (index > 0) {
                                isEnd = true;
                                config = config.substring(0, index);
                                break;
                            }
                            System.arraycopy(dataBuffer, 0, joinBuffer, 0, joinBuffer.length);
                        } else {
                            // No start tag yet, so this chunk is remembered and reading continues.
                            System.arraycopy(dataBuffer, 0, joinBuffer, 0, joinBuffer.length);
                            continue;
                        }
                    }
                } else {
                    // Inside the config, an end tag in this chunk alone ends the text. Otherwise
                    // the joined previous-plus-current text is searched so that a split end tag is
                    // still caught.
                    String str = new String(dataBuffer, 0, length);
                    int index = str.indexOf(endTag);
                    if (index > 0) {
                        isEnd = true;
                        config = config + str.substring(0, index);
                        break;
                    } else {
                        // join with the previous chunk in case the tag spans two reads
                        byte[] joinIn = Arrays.copyOf(joinBuffer, joinBuffer.length << 1);
                        //noinspection SuspiciousSystemArraycopy
                        System.arraycopy(dataBuffer, 0, joinIn, joinBuffer.length, dataBuffer.length);
                        index = new String(joinIn, 0, length + joinBuffer.length).indexOf(endTag);
                        if (index > 0) {
                            isEnd = true;
                            // The end tag began in the previous chunk, whose text is already
                            // appended to config, so joinBuffer.length - index characters are cut
                            // from the tail. For example, a tag starting at joined index 500 drops
                            // the last 12 characters.
                            config = config.substring(0, config.length() - (joinBuffer.length - index));
                            break;
                        } else {
                            // No end tag yet, so this chunk's text is appended and kept as the
                            // previous chunk.
                            config = config + str;
                            System.arraycopy(dataBuffer, 0, joinBuffer, 0, joinBuffer.length);
                        }
                    }
                }
            }


            // Only a span with both tags is decoded. A stream that ends before the end tag falls
            // through to the null result.
            if (isStart && isEnd) {
                byte[] data = Base64.decode(config.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                // If inflation fails, inflate returns the Base64-decoded bytes unchanged, so JSON
                // parsing runs on those.
                config = new String(inflate(data));
                return new JSONObject(config);
            }

        } catch (Exception e) {
            MCLogger.e("MCVideoEffectResource", "parse config error:", e);
        }

        return result;
    }

    /**
     * Inflates zlib data in 1 KB steps into a growing output buffer. A step that yields nothing
     * while the inflater still needs input or a dictionary means the data is cut short, so it
     * throws. Any failure is logged and the input array itself is returned.
     */
    public final byte[] inflate(byte[] data) {

        Inflater decompressor = new Inflater();
        decompressor.reset();
        decompressor.setInput(data, 0, data.length);
        byte[] result;

        ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);

        try {

            final byte[] buff = new byte[1024];
            while (!decompressor.finished()) {
                int length = decompressor.inflate(buff);
                if (length == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    throw new DataFormatException("incomplete zlib data");
                }
                output.write(buff, 0, length);
            }
            result = output.toByteArray();

        } catch (Exception e) {
            result = data;
            MCLogger.e("MCVideoEffectResource", "zlib config error:", e);
        } finally {

            try {
                output.close();
            } catch (IOException e) {
                // ignore
            }
        }

        // Frees the inflater's native resources after both the success and the failure paths.
        decompressor.end();

        return result;
    }
}
