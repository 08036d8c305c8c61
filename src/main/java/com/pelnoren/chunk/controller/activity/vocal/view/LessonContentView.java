/*
 * Builds a vertical lesson page from a JSON array: setData parses each element into a
 * CoursesContentModel, then bindView appends one child view per item in array order. Each child is
 * a styled text view, a static or GIF image, a video player, an audio player or a spacer, chosen
 * by the item's type. Top spacing depends on neighbouring item types, so text items look at the
 * item before them and spacers look at the items on both sides. Every video and audio player
 * created is kept in a list and reports back through VocalViewMediaListener. That lets starting
 * one player pause the others and lets onPause pause them all.
 */
package com.pelnoren.chunk.controller.activity.vocal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity;
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl;
import com.pelnoren.chunk.controller.activity.vocal.model.ContentItemType;
import com.pelnoren.chunk.controller.activity.vocal.model.CoursesContentModel;
import com.pelnoren.chunk.controller.activity.vocal.model.CoursesContentTextStyleInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonContentView extends LinearLayout implements VocalViewMediaListener {

    /**
     * Top spacings in pixels, read from dimension resources in init; paddingMax goes above media
     * and most text, paddingLarge between consecutive text items.
     */
    private int paddingMax = 0;
    private int paddingLarge = 0;
    private JSONArray dataJson;
    /**
     * Parsed items, index-aligned with dataJson; the text case and createSpaceView read
     * neighbouring items from it by position.
     */
    private ArrayList<CoursesContentModel> coursesContentItemList;
    /**
     * A WeakReference, so this view alone does not keep the activity reachable; it must be set
     * before setData when the data holds video items, and image taps check it again when they
     * happen.
     */
    private WeakReference<BaseActivity> activity;
    /**
     * Created lazily by the first video or audio item; players are only ever added, never removed,
     * so onPause and onStartClick reach every player built so far.
     */
    private ArrayList<VocalVideoView> videoPlayerViews;
    private ArrayList<VocalAudioView> audioPlayerViews;
    /**
     * Hash of the player most recently reported as started; -1 means no start has been reported
     * yet.
     */
    private int lastHashcode = -1;

    public LessonContentView(Context context) {
        this(context, null);
    }

    public LessonContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // init creates the item list and reads the paddings, both of which setData depends on, so
        // it has to run before any data is set.
        init();
    }

    public LessonContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        coursesContentItemList = new ArrayList<>();
        paddingMax = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_max);
        paddingLarge = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_large);
        setOrientation(VERTICAL);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * A null array is ignored and the current children stay. Otherwise the items are re-parsed,
     * and bindView adds their views after any existing children, because nothing here removes
     * earlier views first.
     */
    public void setData(JSONArray data) {
        if (null == data) {
            return;
        }
        this.dataJson = data;
        dataResolver();
        bindView();
    }

    /**
     * Rebuilds coursesContentItemList from dataJson with one model per element, so indices line up
     * with the array. An element whose type is missing, empty or the literal string "null" becomes
     * a Null item, which bindView turns into a spacer; any other element is handed whole to the
     * JSON constructor of CoursesContentModel.
     */
    private void dataResolver() {
        coursesContentItemList.clear();
        if (null == dataJson || dataJson.length() < 1) {
            return;
        }
        int length = dataJson.length();
        for (int i = 0; i < length; i++) {
            JSONObject tempJson = dataJson.optJSONObject(i);
            String typeStr = tempJson.optString("type");
            if (TextUtils.isEmpty(typeStr) || "null".equals(typeStr)) {
                coursesContentItemList.add(new CoursesContentModel(ContentItemType.Null));
                continue;
            }
            CoursesContentModel coursesContentModel = new CoursesContentModel(tempJson);
            coursesContentItemList.add(coursesContentModel);
        }
    }

    private void bindView() {
        if (CollectionUtils.isEmpty(coursesContentItemList)) {
            return;
        }
        int length = coursesContentItemList.size();
        for (int i = 0; i < length; i++) {
            final CoursesContentModel coursesContentModel = coursesContentItemList.get(i);
            switch (coursesContentModel.getType()) {
                case text:
                    // The first item has no predecessor, so it is treated as following a Null item
                    // and gets no top margin.
                    ContentItemType previousType = ContentItemType.Null;
                    if (i > 0 && null != coursesContentItemList.get(i - 1)) {
                        previousType = coursesContentItemList.get(i - 1).getType();
                    }
                    BaseTextView textView = createTextView(previousType, coursesContentModel);
                    addView(textView);
                    break;
                case image:
                    JSONObject imageAttrJson = coursesContentModel.getAttrsToJSONObject();
                    // An image item without an attribute object becomes a 1 px full-width
                    // placeholder, since both image builders read width and height from those
                    // attributes.
                    if (null == imageAttrJson) {
                        View space = new View(getContext());
                        space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                        addView(space);
                        break;
                    }
                    // Only gif equal to 1 takes the GIF layout; any other value, or a missing key
                    // (optInt returns 0), builds a plain ImageView.
                    if(imageAttrJson.optInt("gif")==1){
                        View gifImageLayout = createGifImageLayout(coursesContentModel);
                        addView(gifImageLayout);
                    }else{
                        View imageView = createImageView(coursesContentModel);
                        addView(imageView);
                    }
                    break;
                case video:
                    View vocalVideoView = createVideoView(coursesContentModel);
                    addView(vocalVideoView);
                    break;
                case audio:
                    View vocalAudioView = createAudioView(coursesContentModel);
                    addView(vocalAudioView);
                    break;
                case Null:
                    addView(createSpaceView(i));
                    break;
            }
        }
    }

    /**
     * Builds one text paragraph in black at 18sp. The top margin depends on the item before it:
     * another text item gives paddingLarge, a Null item or the start of the list gives 0, and
     * image, video or audio gives paddingMax. Alignment maps to START, CENTER or END gravity, and
     * each style entry in the attrs array becomes a span over the content.
     */
    private BaseTextView createTextView(ContentItemType previousType, CoursesContentModel model) {
        BaseTextView textView = new BaseTextView(getContext());
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int topMargin = paddingMax;
        if (previousType == ContentItemType.text) {
            topMargin = paddingLarge;
        } else if (previousType == ContentItemType.Null) {
            topMargin = 0;
        }
        layoutParams.setMargins(0, topMargin, 0, 0);
        textView.setLayoutParams(layoutParams);
        switch (model.getAlign()) {
            case left:
                textView.setGravity(Gravity.START);
                break;
            case center:
                textView.setGravity(Gravity.CENTER);
                break;
            case right:
                textView.setGravity(Gravity.END);
                break;
        }
        String text = model.getContent();
        JSONArray jsonArray = model.getAttrsToJSONArray();
        SpannableString spannableString = new SpannableString(text);
        int jsonArrayLength = jsonArray.length();
        // Each attrs entry adds at most one span; an entry whose style is null, or is a value with
        // no case below, adds nothing.
        for (int styleCount = 0; styleCount < jsonArrayLength; styleCount++) {
            CoursesContentTextStyleInfo coursesContentTextStyleInfo = new CoursesContentTextStyleInfo(jsonArray.optJSONObject(styleCount));
            CharacterStyle characterStyle = null;
            if (coursesContentTextStyleInfo.getStyle() == null) {
                continue;
            }
            switch (coursesContentTextStyleInfo.getStyle()) {
                case color:
                    characterStyle = new ForegroundColorSpan(coursesContentTextStyleInfo.getTextColor(getContext()));
                    break;
                case size:
                    characterStyle = new AbsoluteSizeSpan(coursesContentTextStyleInfo.getSizeValue(getContext()));
                    break;
                case underline:
                    characterStyle = new UnderlineSpan();
                    break;
                case bold:
                    characterStyle = new StyleSpan(Typeface.BOLD);
                    break;
                case link:
                    characterStyle = new ClickSpan(coursesContentTextStyleInfo.getValue());
                    // The TextView only passes touches to ClickableSpans when LinkMovementMethod
                    // is set, so without it link spans would not respond.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
            }
            if (null != characterStyle) {
                // Indices are clamped to the text: end is capped at its length, and start is
                // capped at its length and then at end. With a 10-character text, start 12 and end
                // 15 become 10 and 10, an empty span; start 8 and end 5 become 5 and 5.
                int end = coursesContentTextStyleInfo.getEndIndex();
                if (coursesContentTextStyleInfo.getEndIndex() > text.length()) {
                    end = text.length();
                }
                int start = coursesContentTextStyleInfo.getStart();
                if (start > text.length()) {
                    start = text.length();
                }
                if (start > end) {
                    start = end;
                }
                spannableString.setSpan(characterStyle, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
        return textView;
    }

    /**
     * Sizes the ImageView from the wide and high attributes, given in dp. If it is wider than the
     * screen less two paddingLarge margins, it is shrunk to that width with its aspect ratio kept.
     * The image loads from the content URL, and a tap opens the full-screen viewer for that URL.
     */
    private View createImageView(CoursesContentModel coursesContentModel) {
        JSONObject imageAttrJson = coursesContentModel.getAttrsToJSONObject();
        // optDouble returns NaN for a missing key, and the (int) cast below turns NaN into 0
        // before conversion.
        double high = imageAttrJson.optDouble("high");
        double wide = imageAttrJson.optDouble("wide");
        double widPx = DipPxConversion.dipToPx(getContext(), (int) wide);
        double higPx = DipPxConversion.dipToPx(getContext(), (int) high);
        int screenWidth = DeviceConfig.displayWidthPixels() - (getContext().getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2);
        // Example: at a density that makes 400 x 300 dp into 800 x 600 px, with screenWidth 700,
        // the ratio is 800/600 ≈ 1.333, so the height becomes 700/1.333 = 525 and the width 700.
        if (widPx > screenWidth) {
            double ratio = widPx / higPx;
            higPx = screenWidth / ratio;
            widPx = screenWidth;
        }
        // Non-positive sizes fall back to WRAP_CONTENT. If the width was capped while the height
        // was 0, the ratio is infinite and the height works out to 0, so it wraps as well.
        higPx = higPx <= 0 ? LayoutParams.WRAP_CONTENT : higPx;
        widPx = widPx <= 0 ? LayoutParams.WRAP_CONTENT : widPx;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) widPx, (int) higPx);
        layoutParams.setMargins(0, paddingMax, 0, 0);
        // Every alignment value reaches the same branch, so the image is centred horizontally
        // whatever the item's align says.
        switch (coursesContentModel.getAlign()) {
            case center:
            default:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        ImageLoader.ins().displayImage(coursesContentModel.getContent(), imageView);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(view -> {
            BaseActivity curActivity = activity.get();
            // By the time of the tap the activity may have been collected or be finishing; in that
            // case the tap does nothing.
            if (null == curActivity || curActivity.isFinishing()) {
                return;
            }
            String url = coursesContentModel.getContent();
            SimpleImageLookUpActivity.open(curActivity, new SimpleImageProviderDefaultImpl(url, view), true);
        });
        return imageView;
    }

    /**
     * Uses the same sizing, margin and centring as createImageView, but passes the whole model to
     * CourseDetailImageViewLayout instead of loading a URL here or adding a tap handler.
     */
    private View createGifImageLayout(CoursesContentModel coursesContentModel) {
        CourseDetailImageViewLayout imageView = new CourseDetailImageViewLayout(getContext());
        double high = coursesContentModel.getAttrsToJSONObject().optDouble("high");
        double wide = coursesContentModel.getAttrsToJSONObject().optDouble("wide");
        double widPx = DipPxConversion.dipToPx(getContext(), (int) wide);
        double higPx = DipPxConversion.dipToPx(getContext(), (int) high);
        int screenWidth = DeviceConfig.displayWidthPixels() - (getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2);
        if (widPx > screenWidth) {
            double ratio = widPx / higPx;
            higPx = screenWidth / ratio;
            widPx = screenWidth;
        }
        higPx = higPx <= 0 ? LayoutParams.WRAP_CONTENT : higPx;
        widPx = widPx <= 0 ? LayoutParams.WRAP_CONTENT : widPx;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) widPx, (int) higPx);
        layoutParams.setMargins(0, paddingMax, 0, 0);
        switch (coursesContentModel.getAlign()) {
            case center:
            default:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setCourseContentModel(coursesContentModel);
        return imageView;
    }

    /**
     * Creates a full-width video player, registers it in videoPlayerViews and makes this view its
     * listener. If the referenced activity has been collected, the player is still added and
     * registered, but gets no data, listener or activity.
     */
    private View createVideoView(CoursesContentModel coursesContentModel) {
        if (null == videoPlayerViews) {
            videoPlayerViews = new ArrayList<>();
        }
        VocalVideoView vocalVideoView = new VocalVideoView(getContext());
        if (null != activity.get()) {
            vocalVideoView.setData(coursesContentModel.getContent());
            vocalVideoView.setVocalViewMediaListener(this);
            vocalVideoView.setActivity(activity.get());
        }else {
        	Log.d(getClass().getName(), "VideoView set activity activity is null");
		}
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vocalVideoView.setLayoutParams(layoutParams);
        // Setting margins after setLayoutParams still takes effect, because the view holds this
        // same LayoutParams object.
        layoutParams.setMargins(0, paddingMax, 0, 0);
        videoPlayerViews.add(vocalVideoView);
        return vocalVideoView;
    }

    /**
     * Builds an audio player labelled with the name attribute on the left, the file size in MB on
     * the right and the time attribute, then registers it like a video player.
     */
    private View createAudioView(CoursesContentModel coursesContentModel) {
        if (null == audioPlayerViews) {
            audioPlayerViews = new ArrayList<>();
        }
        VocalAudioView vocalVideoView = new VocalAudioView(getContext());
        vocalVideoView.setTextViewTipLeft(coursesContentModel.getAttrsToJSONObject().optString("name"));
        // size is in bytes, and the float cast comes before dividing so the result keeps its
        // decimals: 3145728 bytes shows 3.00MB and 1572864 shows 1.50MB.
        vocalVideoView.setTextViewTipRight(String.format(Locale.getDefault(), "%.02fMB", (float)coursesContentModel.getAttrsToJSONObject().optLong("size") / 1024 / 1024));
        vocalVideoView.setTextViewTime(coursesContentModel.getAttrsToJSONObject().optInt("time"));
        vocalVideoView.setData(coursesContentModel.getContent());
        vocalVideoView.setVocalViewMediaListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vocalVideoView.setLayoutParams(layoutParams);
        layoutParams.setMargins(0, paddingMax, 0, 0);
        audioPlayerViews.add(vocalVideoView);
        return vocalVideoView;
    }

    /**
     * Returns a blank Space whose height depends on its neighbours. It is 0 tall at position 0,
     * and paddingLarge when it is the last item. Otherwise the following type decides: paddingMax
     * before image, video or audio, and paddingLarge before another Null. Before text it is
     * paddingLarge if the previous item is text and paddingMax otherwise, so text, Null, text
     * gives paddingLarge and image, Null, text gives paddingMax.
     */
    private View createSpaceView(int position) {
        int height = 0;
        if (position != 0) {
            CoursesContentModel model = coursesContentItemList.get(position - 1);
            ContentItemType coursesContentItemType = model.getType();
            height = paddingLarge;
            if (position + 1 < coursesContentItemList.size()) {
                // spacing depends on the item that follows this space
                switch (coursesContentItemList.get(position + 1).getType()) {
                    case text:
                        height = coursesContentItemType == ContentItemType.text ? paddingLarge : paddingMax;
                        break;
                    case image:
                    case video:
                    case audio:
                        height = paddingMax;
                        break;
                    case Null:
                        height = paddingLarge;
                        break;
                }
            }
        }
        Space space = new Space(getContext());
        space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
        return space;
    }

    public void finish() {

    }

    public void onResume() {

    }

    /**
     * Pauses every player in both lists, including players from earlier setData calls.
     */
    public void onPause() {
        if (null != videoPlayerViews) {
        	for (VocalVideoView vocalVideoView : videoPlayerViews) {
        		vocalVideoView.pause();
			}
        }
        if (null != audioPlayerViews) {
        	for (VocalAudioView vocalAudioView : audioPlayerViews) {
        		vocalAudioView.pause();
        	}
        }
    }
    
    
    
    public void onRestart() {

    }

    /**
     * Returns true for every back press and does nothing else.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Keeps one player active at a time. The first reported start only records its hash, and a
     * repeat from the same player returns at once. A start from a different player records its
     * hash and pauses every other player. Trace: A (hash 11) starts, so last becomes 11 and
     * nothing pauses; then B (22) starts, so last becomes 22 and A and every other player pause.
     */
    @Override
    public void onStartClick(int hashcode) {
		LogUtil.i(getClass().getSimpleName(), "LessonContentView.onStartClick   hashcode = [" + hashcode + "]  lastHashcode = [ " + lastHashcode + " ]");
    	if (lastHashcode == hashcode) {
    		return;
    	}
    	if (-1 == lastHashcode) {
    		lastHashcode = hashcode;
    		return;
    	}
    	lastHashcode = hashcode;
    	if (null != videoPlayerViews) {
    		for (VocalVideoView vocalVideoView : videoPlayerViews) {
    			// A player is exempted only when the hash passed in equals its hashCode(), so a
    			// caller must report its own view's hashCode to keep playing.
    			if (hashcode != vocalVideoView.hashCode()) {
    				vocalVideoView.pause();
    			}
    		}
    	}
    	if (null != audioPlayerViews) {
    		for (VocalAudioView vocalAudioView : audioPlayerViews) {
    			if (hashcode != vocalAudioView.hashCode()) {
    				vocalAudioView.pause();
    			}
    		}
    	}
    }
    
    /**
     * Stop, completion and full-screen reports are accepted but cause no action here.
     */
    @Override
    public void stop(int hashcode) {
    	
    }

    @Override
    public void onComplete(int hashcode) {
    	
    	
    }

    @Override
    public void onFullScreen(int hashcode, boolean assign) {
    	
    	
    }

    /**
     * Span used for link styles; a tap opens the stored value through WebIntent with the view's
     * context.
     */
    private class ClickSpan extends ClickableSpan {
        private final String mUrl;

        ClickSpan(String s) {
            mUrl = s;
        }

        @Override
        public void onClick(View widget) {
            new WebIntent.Builder(getContext()).setData(mUrl).build().show();
        }
    }
}
