/*
 * Turns a preassembled resource folder into an MCPreassemblingGroup. parse reads the folder's
 * config.json through loadConfigJson and checks its version. It then builds one Marker per entry
 * of the list array by reading that entry's own config and branching on its type: makeup, sticker,
 * color filter, face beauty or face reshape. Only entries named by the effects.default index array
 * go into the returned group, but every entry is built and validated first, so one bad entry fails
 * the whole parse. Frame objects receive this parser and the resource type, and animated effects
 * are built on the given looper.
 */
package com.mc.videokit.kit.preassembling.parser;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;

import com.mc.api.Marker;
import com.mc.blend.BlendMode;
import com.mc.filter4.Effect;
import com.mc.effect.DisplayType;
import com.mc.effect.EffectType2;
import com.mc.effect.FaceFeature;
import com.mc.effect.ImageFileNames;
import com.mc.params.EffectArrayHolder;
import com.mc.params.EffectWrapper;
import com.mc.params.FaceParams;
import com.mc.params.SingleEffectHolder;
import com.mc.params.SkinParams;
import com.mc.params.Snapshot;
import com.mc.framecache.CachedFrame;
import com.mc.framecache.FrameCache;
import com.mc.handler.IoUtils;
import com.mc.lut.LookupImage;
import com.mc.makeupfilter.MakeupMaskFilter;
import com.mc.makeupfilter.MakeupPupilFilter;
import com.mc.preassembled.PreassembledBitmap;
import com.mc.preassembled.PreassembledFrame;
import com.mc.preassembled.PreassembledImage;
import com.mc.preassembled.PreassembledTexture;
import com.mc.render3.AnchorLayout;
import com.mc.texture.TextureFrame;
import com.mc.texture.TextureRenderer;
import com.mc.videokit.framework.tools.resource.MCResourceConfig;
import com.mc.videokit.kit.preassembling.MCPreassemblingBitmapResourceLoader;
import com.mc.videokit.kit.preassembling.MCPreassemblingGroup;
import com.mc.videokit.kit.preassembling.exception.MCPreassemblingVersionNotSupportException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MCPreassemblingGroupParser {

    /**
     * Looper handed to every FrameCache and TextureRenderer this parser creates.
     */
    public final Looper looper;
    /**
     * Must be non-null when parse runs; parse checks it before reading anything.
     */
    public final MCPreassemblingBitmapResourceLoader resourceLoader;

    /**
     * Fails with IllegalArgumentException on any malformed or unsupported field, with IOException
     * if a config cannot be opened, and with JSONException from the required getInt, getDouble and
     * getString lookups. resourceType is passed unchanged to loadConfigJson and to every frame
     * object, so configs and frames use the same type.
     */
    public MCPreassemblingGroup parse(Context context, final int resourceType, String resourcePath) throws IOException, JSONException {

        if (resourceLoader == null) {
            throw new IllegalArgumentException("bitmap resource loader can not been null!");
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not be recycled!");
        }

        // The root config sits directly under resourcePath, joined with the platform separator.
        JSONObject jsonObject = loadConfigJson(context, resourceType, resourcePath + File.separator + "config.json");

        // parse head
        int version = jsonObject.optInt("v", 0);
        // Only version 1 passes: a missing v defaults to 0 and is rejected, and so is 2 or above.
        // Every element branch below repeats this check on its own config.
        if (version <= 0 || version > 1) {
            throw new MCPreassemblingVersionNotSupportException("version " + version + " is not supported.");
        }

        // list holds the element definitions and effects holds the default selection; both are
        // required.
        final JSONArray MCAssemblingFilter = jsonObject.optJSONArray("list");
        final JSONObject effects = jsonObject.optJSONObject("effects");
        if (MCAssemblingFilter == null || effects == null) {
            throw new IllegalArgumentException("can not find filters or effects.");
        }

        // default lists indices into list. If the array is missing, parse returns an empty group
        // rather than failing.
        final JSONArray defaultArray = effects.optJSONArray("default");
        int[] defaultIndex;
        if (defaultArray == null) {
            defaultIndex = new int[]{};
        } else {
            defaultIndex = new int[defaultArray.length()];
            // index tracks the largest value, so one bounds check after the loop covers every
            // entry. Because it starts at -1, an empty default array passes that check.
            int index = -1;
            for (int i = 0; i < defaultArray.length(); i++) {
                // Non-integer values come out as IllegalArgumentException rather than
                // JSONException. The negative-value exception thrown inside the try is not a
                // JSONException, so it passes through uncaught.
                try {
                    int value = defaultArray.getInt(i);
                    defaultIndex[i] = value;
                    // Duplicates are allowed and put the same Marker into the group twice.
                    if (value < 0) {
                        throw new IllegalArgumentException("effects default array has value is not index. index = " + i);
                    }
                    if (value > index) {
                        index = value;
                    }
                } catch (JSONException e) {
                    throw new IllegalArgumentException("effects default array has value but can not parse to int. index = " + i);
                }
            }

            // Example: with three list entries, default [0, 2] passes and [0, 3] fails, since 3 is
            // not below 3.
            if (MCAssemblingFilter.length() <= index) {
                throw new IllegalArgumentException("elements array length is smaller than default effects largest index.");
            }
        }

        // One slot per list entry, filled in list order so that default indices can address them
        // directly.
        Marker[] effectArray = new Marker[MCAssemblingFilter.length()];

        for (int i = 0; i < MCAssemblingFilter.length(); i++) {

            // Every list entry must be a JSON object.
            final JSONObject filterJson = MCAssemblingFilter.optJSONObject(i);
            if (filterJson == null) {
                throw new IllegalArgumentException("element list has value is not jsonObject. index = " + i);
            }

            String filterType = filterJson.optString("type");
            EffectType2 type = null;
            EffectType2[] effectType = EffectType2.values();

            // The type string must equal an EffectType2 label exactly; if none matches, the
            // element is rejected.
            for (EffectType2 filterType1 : effectType) {
                if (filterType1.label.equals(filterType)) {
                    type = filterType1;
                    break;
                }
            }

            if (type == null) {
                throw new IllegalArgumentException("element type is not supported. index = " + i + " type = " + filterType);
            }

            // path is required and must be non-empty.
            String elementPath = filterJson.optString("path");
            if (elementPath.length() <= 0) {
                throw new IllegalArgumentException("element path is empty. index = " + i + " type = " + filterType);
            }

            // Element paths are relative to the resource root.
            String subResourcePath = resourcePath + File.separator + elementPath;

            // config.json is appended straight to subResourcePath, and frame paths below are built
            // the same way, so elementPath must end with its own separator.
            final JSONObject config = loadConfigJson(context, resourceType, subResourcePath + "config.json");

            Marker effect = null;

            switch (type) {
                case Makeup: {

                    int v = config.optInt("v", 0);
                    if (v <= 0 || v > 1) {
                        throw new IllegalArgumentException("Makeup version " + v + " is not supported.");
                    }

                    // A makeup element holds one or more layers; a missing or empty array is
                    // rejected.
                    JSONArray jsonArray = config.optJSONArray("makeup");
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        throw new IllegalArgumentException("Makeup can not parse param with key : [makeup].");
                    }

                    // Created on the first layer. Each layer either adds an item or throws, so
                    // after the loop items holds exactly one entry per layer.
                    List<Effect> items = null;

                    for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                        JSONObject makeup = jsonArray.optJSONObject(i1);
                        if (makeup == null) {
                            throw new IllegalArgumentException("Makeup has not JSONObject params in index : " + i1);
                        }

                        // getInt throws JSONException when frames is absent; zero or fewer frames
                        // is rejected.
                        int frames = makeup.getInt("frames");
                        if (frames <= 0) {
                            throw new IllegalArgumentException("Makeup has not frames.");
                        }

                        // The interval is read as a double and scaled by 10^9 in floating point
                        // before truncation; for example, 0.04 becomes 40000000. Zero passes and
                        // only negative values are rejected. Stickers and color filters use the
                        // same scaling and checks.
                        long interval = (long) (1000000000 * makeup.getDouble("interval"));
                        if (interval < 0) {
                            throw new IllegalArgumentException("Makeup has not interval.");
                        }

                        int loop = makeup.getInt("loop");
                        // MCResourceConfig.LoopTypeChecker decides which loop values are valid.
                        if (!MCResourceConfig.LoopTypeChecker.isValidLoopType(loop)) {
                            throw new IllegalArgumentException("Makeup loopMode : [" + loop + "] is not supported.");
                        }

                        // an empty or unknown mode is rejected below
                        String modeKey = makeup.getString("mode");
                        BlendMode mode = null;
                        if (modeKey != null && modeKey.length() > 0) {
                            for (BlendMode blendMode : BlendMode.values()) {
                                if (modeKey.equals(blendMode.key)) {
                                    mode = blendMode;
                                    break;
                                }
                            }
                        }

                        if (mode == null) {
                            throw new IllegalArgumentException("Makeup blendMode : [" + modeKey + "] is not supported.");
                        }

                        final String resources = makeup.getString("resources");
                        final float intensity = (float) makeup.getDouble("intensity");
                        String featureId = makeup.getString("type");
                        // An unmatched label leaves feature null, which is rejected with the same
                        // message as the default branch.
                        FaceFeature feature = null;
                        for (FaceFeature faceFeature : FaceFeature.values()) {
                            if (faceFeature.label.equals(featureId)) {
                                feature = faceFeature;
                                break;
                            }
                        }

                        // resources is appended to the element path with no separator added. Frame
                        // i then gets ImageFileNames.imageFileName(i) appended, for i from 0 to
                        // frames - 1.
                        final String assetPath = subResourcePath + resources;
                        final CachedFrame[] textureFrames = new CachedFrame[frames];

                        for (int i2 = 0; i2 < frames; i2++) {
                            String s = assetPath + ImageFileNames.imageFileName(i2);
                            // Each frame holds this parser, the resource type and a path, not
                            // image data.
                            textureFrames[i2] = new PreassembledFrame(this, resourceType, s);
                        }

                        if (feature == null) {
                            throw new IllegalArgumentException("Makeup type : [" + featureId + "] is not supported.");
                        }

                        // Mask and Pupil each get their own FrameCache over this layer's frames,
                        // built on the parser's looper with the layer's loop mode and interval.
                        // Pupil also needs the Context.
                        switch (feature) {
                            case Mask:
                                if (items == null) {
                                    items = new ArrayList<>();
                                }
                                items.add(new MakeupMaskFilter(new FrameCache(looper, textureFrames, loop, interval), mode, intensity));
                                break;
                            case Pupil:
                                if (items == null) {
                                    items = new ArrayList<>();
                                }
                                items.add(new MakeupPupilFilter(context, new FrameCache(looper, textureFrames, loop, interval), mode, intensity));
                                break;
                            default:
                                throw new IllegalArgumentException("Makeup type : [" + featureId + "] is not supported.");
                        }
                    }

                    // Wrapping the layers in an EffectArrayHolder is what later marks the group as
                    // containing makeup.
                    if (items != null && items.size() > 0) {
                        Effect[] makeupEffects = new Effect[items.size()];
                        items.toArray(makeupEffects);
                        effect = new EffectArrayHolder(makeupEffects);
                    }
                }
                break;
                case Sticker: {

                    int v = config.optInt("v", 0);
                    if (v <= 0 || v > 1) {
                        throw new IllegalArgumentException("Sticker version " + v + " is not supported.");
                    }

                    // Sticker frame settings sit at the top level of the element config, not in a
                    // nested object as with ColorFilter.
                    int frames = config.getInt("frames");
                    if (frames <= 0) {
                        throw new IllegalArgumentException("Sticker has not frames.");
                    }

                    long interval = (long) (1000000000 * config.getDouble("interval"));
                    if (interval < 0) {
                        throw new IllegalArgumentException("Sticker has not interval.");
                    }

                    int loop = config.getInt("loop");
                    if (!MCResourceConfig.LoopTypeChecker.isValidLoopType(loop)) {
                        throw new IllegalArgumentException("Sticker loopMode : [" + loop + "] is not supported.");
                    }

                    // Defaults to the sticker/ folder, which carries its own trailing slash for
                    // the path joins below.
                    String resources = config.optString("resources", "sticker/");

                    String stickerType = config.optString("type");
                    DisplayType displayType = null;
                    for (DisplayType mStickerType : DisplayType.values()) {
                        if (mStickerType.label.equals(stickerType)) {
                            displayType = mStickerType;
                            break;
                        }
                    }

                    // An unknown or missing sticker type leaves displayType null, which is rejected
                    // with the same message as the default branch.
                    if (displayType == null) {
                        throw new IllegalArgumentException("Sticker type " + stickerType + " is not supported.");
                    }
                    // 2D stickers use positioned PreassembledImage frames drawn by the render3
                    // TextureRenderer inside an EffectWrapper. Fullscreen stickers use whole
                    // PreassembledTexture frames drawn by the texture TextureRenderer inside a
                    // SingleEffectHolder.
                    switch (displayType) {
                        case TYPE_2D: {
                            final AnchorLayout[] images = new AnchorLayout[frames];

                            final String assetPath = subResourcePath + resources;
                            for (int i1 = 0; i1 < frames; i1++) {
                                String s = assetPath + ImageFileNames.imageFileName(i1);
                                images[i1] = new PreassembledImage(this, resourceType, s);
                            }

                            effect = new EffectWrapper(new com.mc.render3.TextureRenderer(looper, images, loop, interval));
                        }
                        break;
                        case TYPE_FULLSCREEN: {
                            final TextureFrame[] textures = new TextureFrame[frames];

                            final String assetPath = subResourcePath + resources;
                            for (int i1 = 0; i1 < frames; i1++) {
                                String s = assetPath + ImageFileNames.imageFileName(i1);
                                textures[i1] = new PreassembledTexture(this, resourceType, s);
                            }

                            effect = new SingleEffectHolder(new TextureRenderer(looper, textures, loop, interval));
                        }
                        break;
                        default:
                            throw new IllegalArgumentException("Sticker type " + stickerType + " is not supported.");
                    }
                }
                break;
                case ColorFilter: {
                    int v = config.optInt("v", 0);
                    if (v <= 0 || v > 1) {
                        throw new IllegalArgumentException("ColorFilter version " + v + " is not supported.");
                    }

                    // Color filter settings are nested under filter; a missing object is rejected
                    // before any frame field is read.
                    JSONObject filter = config.optJSONObject("filter");
                    if (filter == null) {
                        throw new IllegalArgumentException("ColorFilter can not parse param with key : [filter].");
                    }

                    int frames = filter.getInt("frames");
                    if (frames <= 0) {
                        throw new IllegalArgumentException("ColorFilter has not frames.");
                    }

                    long interval = (long) (1000000000 * filter.getDouble("interval"));
                    if (interval < 0) {
                        throw new IllegalArgumentException("ColorFilter has not interval.");
                    }

                    int loop = filter.getInt("loop");
                    if (!MCResourceConfig.LoopTypeChecker.isValidLoopType(loop)) {
                        throw new IllegalArgumentException("ColorFilter loopMode : [" + loop + "] is not supported.");
                    }

                    // intensity is required, while resources falls back to the filter/ folder.
                    float intensity = (float) filter.getDouble("intensity");
                    String resources = filter.optString("resources", "filter/");

                    LookupImage[] images = new LookupImage[frames];

                    String assetPath = subResourcePath + resources;

                    for (int i1 = 0; i1 < frames; i1++) {
                        images[i1] = new PreassembledBitmap(this, resourceType, assetPath + ImageFileNames.imageFileName(i1));
                    }

                    // Snapshot receives the lookup frames together with the interval, loop mode
                    // and intensity.
                    effect = new Snapshot(interval, loop, images, intensity);
                }
                break;
                case FaceBeauty: {
                    int v = config.optInt("v", 0);
                    if (v <= 0 || v > 1) {
                        throw new IllegalArgumentException("FaceBeauty version " + v + " is not supported.");
                    }

                    JSONObject beauty = config.optJSONObject("beauty");
                    if (beauty == null) {
                        throw new IllegalArgumentException("FaceBeauty can not parse param with key : [beauty].");
                    }

                    // The beauty settings are handed to SkinParams as raw JSON. This is one of the
                    // objects MCPreassemblingGroup later finds and adjusts.
                    effect = new SkinParams(beauty);
                }
                break;
                case FaceReshape: {
                    int v = config.optInt("v", 0);
                    if (v <= 0 || v > 1) {
                        throw new IllegalArgumentException("FaceReshape version " + v + " is not supported.");
                    }

                    JSONObject reshape = config.optJSONObject("reshape");
                    if (reshape == null) {
                        throw new IllegalArgumentException("FaceReshape can not parse param with key : [reshape].");
                    }

                    // The reshape settings are handed to FaceParams as raw JSON.
                    // MCPreassemblingGroup reads and writes them through faceValues.
                    effect = new FaceParams(reshape);
                }
                break;
                default:
                    // Any other EffectType2 value is rejected even though its label matched.
                    throw new IllegalArgumentException("Filter type : [" + type.label + "] is not supported.");
            }

            effectArray[i] = effect;
        }

        // The group is built in default-array order, not list order; for example, default [2, 0]
        // puts entry 2 first.
        Marker[] res = new Marker[defaultIndex.length];
        boolean containsMakeup = false;
        for (int i = 0; i < defaultIndex.length; i++) {
            res[i] = effectArray[defaultIndex[i]];
            // Makeup entries are built as EffectArrayHolder, so this check flags any group that
            // selects a makeup entry.
            if (res[i] instanceof EffectArrayHolder) {
                containsMakeup = true;
            }
        }

        return new MCPreassemblingGroup(res, containsMakeup);
    }

    /**
     * Neither argument is checked here; a null loader is caught only when parse runs.
     */
    public MCPreassemblingGroupParser(Looper looper, MCPreassemblingBitmapResourceLoader resourceLoader) {
        this.looper = looper;
        this.resourceLoader = resourceLoader;
    }

    /**
     * Reads a whole config into a JSONObject. Type 2 opens path as a file, type 0 opens it from
     * the app's assets, and any other type is rejected before anything is opened.
     */
    public final JSONObject loadConfigJson(Context context, final int resourceType, String path) throws IOException, JSONException {
        BufferedReader reader = null;

        try {
            switch (resourceType) {
                case 2:
                    reader = new BufferedReader(new FileReader(path));
                    break;
                case 0:
                    AssetManager assetManager = context.getAssets();
                    // A null AssetManager is reported as a state error here instead of failing at
                    // open.
                    if (assetManager == null) {
                        throw new IllegalStateException("assetManager has been recycled.");
                    }
                    // The path is resolved relative to the assets root.
                    reader = new BufferedReader(new InputStreamReader(assetManager.open(path)));
                    break;
                default:
                    throw new IllegalArgumentException("unsupported resource type:" + resourceType + ", this type can not load config.");
            }

            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without line breaks before parsing.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            return new JSONObject(builder.toString());

        } finally {
            // The reader is closed whether reading and parsing succeed or throw.
            IoUtils.closeQuietly(reader);
        }
    }
}
