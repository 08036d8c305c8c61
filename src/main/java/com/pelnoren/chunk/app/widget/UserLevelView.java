/*
 * Renders a user's level as a badge made of a left icon, a rounded background image and a text
 * label, inflated from one of two layouts. setUserLevel fetches a LevelConfigInfo, resolves its
 * icon and bubble drawables by name, builds the label according to the TextMode and picks a text
 * color. onMeasure pins the height to a 13dp default unless an exact height is given, and scales
 * the label's text size in proportion to that height. buildLevelSpannableString renders an
 * off-screen instance into a bitmap and wraps it in an ImageSpan so the badge can sit inside text.
 * In the layout editor preview, the badge is filled from hard-coded level bands instead of the
 * config.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.user.level.LevelConfigInfo;
import com.pelnoren.chunk.model.user.level.LevelConfigManager;
import com.pelnoren.party.R;

public class UserLevelView extends ConstraintLayout {
    private final float DESIGN_TEXT_SIZE_PX = 18.0F;
    private final float DESIGN_HEIGHT_PX = 26.0F;
    /**
     * Default badge height in dp, used by onMeasure whenever the parent does not impose an exact
     * height.
     */
    private final float DESIGN_HEIGHT_DP = 13.0F;
    /**
     * Chooses which layout init inflates; only the private constructor used by
     * buildLevelSpannableString sets it to true.
     */
    private final boolean isForBitmap;
    private ImageView userLevelTagLeft;
    private ImageFilterView userLevelBackground;
    private BaseTextView userLevelBt;
    /**
     * Read from the XML attribute (default 1) and used only by the edit-mode preview, not by
     * setUserLevel.
     */
    private int mLevel;
    /**
     * Starts as white, can be overridden by the XML attribute, and is applied to the label in
     * init; setUserLevel later replaces it with the config or band color.
     */
    private int mTextColor = 0;
    private TextMode mLevelTextMode = TextMode.Full;
    /**
     * The -1 sentinel can never equal a computed ratio, since heights are not negative, so the
     * first onMeasure always sets the text size.
     */
    private float mHeightRatio = -1.0F;

    /**
     * Returns an empty builder when context is null; otherwise the result holds one space
     * character covered by an image of the badge, so it can be appended into other text.
     */
    public static SpannableStringBuilder buildLevelSpannableString(Context context, int level, UserLevelView.TextMode textMode) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (context != null) {
            UserLevelView levelView = new UserLevelView(context, true);
            if (textMode != null) {
                levelView.mLevelTextMode = textMode;
            }

            levelView.setUserLevel(level);
            // Both specs are UNSPECIFIED, so the width wraps the content and onMeasure falls into
            // its default-height branch; e.g. at density 3 the height becomes 39px and the text
            // size 39 / 26 * 18 = 27px.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            levelView.measure(widthMeasureSpec, widthMeasureSpec);
            // Layout must run before createBitmap because getWidth and getHeight stay 0 until
            // then, and Bitmap.createBitmap rejects a zero width or height.
            levelView.layout(0, 0, levelView.getMeasuredWidth(), levelView.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(levelView.getWidth(), levelView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            levelView.draw(canvas);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // The view was laid out at 0,0, so these bounds are simply 0, 0, width, height of the
            // bitmap.
            drawable.setBounds(levelView.getLeft(), levelView.getTop(), levelView.getRight(), levelView.getBottom());
            // ImageSpan ALIGN_CENTER exists only from API 29; older platforms fall back to
            // ALIGN_BASELINE.
            int imageAlign = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ImageSpan.ALIGN_CENTER : ImageSpan.ALIGN_BASELINE;
            // The builder is new, so start is 0 and the span covers exactly the one placeholder
            // space.
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(" ");
            int end = spannableStringBuilder.length();
            // The span end is exclusive, so text appended later does not extend the
            // span.
            spannableStringBuilder.setSpan(new ImageSpan(drawable, imageAlign), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    /**
     * Public constructors always use the on-screen layout; the bitmap layout is reachable only
     * through buildLevelSpannableString.
     */
    public UserLevelView(Context context) {
        this(context, null);
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.isForBitmap = false;
        this.init(context, attrs);
    }

    /**
     * Used only for bitmap rendering, with no XML attributes, so mode, level and color keep their
     * field defaults unless set directly.
     */
    private UserLevelView(Context context, boolean isForBitmap) {
        super(context, null, 0);
        this.isForBitmap = isForBitmap;
        this.init(context, null);
    }

    /**
     * The default color is resolved first so an XML attribute can override it, and inflation comes
     * after attribute parsing so the final color is applied to the label.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context != null) {
            this.mTextColor = ContextCompat.getColor(context, R.color.white);
            if (attrs != null) {
                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UserLevelView);
                if (array != null) {
                    this.mLevel = array.getInteger(R.styleable.UserLevelView_userLevelView_level, 1);
                    this.mTextColor = array.getColor(R.styleable.UserLevelView_userLevelView_textColor, this.mTextColor);
                    // The attribute default 3 falls to parseMode's default branch, giving Full.
                    this.mLevelTextMode = UserLevelView.TextMode.parseMode(array.getInteger(R.styleable.UserLevelView_userLevelView_levelTextMode, 3));
                    array.recycle();
                }
            }

            int resource = this.isForBitmap ? R.layout.user_level_layout_for_bitmap : R.layout.user_level_layout_for_view;
            // With attachToRoot true, inflate returns this view as the root, so the lookups below
            // search the children just merged into it.
            View view = LayoutInflater.from(context).inflate(resource, this, true);
            this.userLevelTagLeft = view.findViewById(R.id.userLevelTagLeft);
            this.userLevelBackground = view.findViewById(R.id.userLevelBackground);
            this.userLevelBt = view.findViewById(R.id.userLevelBt);
            this.userLevelBt.setTextColor(this.mTextColor);
            // Only true inside the layout editor; there the preview uses fixed level bands rather
            // than LevelConfigManager.
            if (this.isInEditMode()) {
                this.showInEditModeView(this.mLevel);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        float density = this.getResources().getDisplayMetrics().density;
        // Truncated to whole pixels; e.g. density 2.75 gives 35.75, stored as 35.
        int defaultHeightPx = (int) (this.DESIGN_HEIGHT_DP * density);
        int heightMeasureSpecUpdate = heightMeasureSpec;
        int measureHeightPx;
        // An EXACTLY height is kept; AT_MOST and UNSPECIFIED are both replaced by the exact
        // default height, so an AT_MOST limit is not consulted.
        if (heightMode == MeasureSpec.EXACTLY) {
            measureHeightPx = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            measureHeightPx = defaultHeightPx;
            heightMeasureSpecUpdate = MeasureSpec.makeMeasureSpec(defaultHeightPx, MeasureSpec.EXACTLY);
        }

        // The text size is reset only when the height ratio changes, so repeated measure passes at
        // the same height leave it alone; e.g. an exact 52px at density 2 gives ratio 2 and text
        // 52 / 26 * 18 = 36px.
        if (this.mHeightRatio != 1.0F * (float) measureHeightPx / (float) defaultHeightPx) {
            this.mHeightRatio = 1.0F * (float) measureHeightPx / (float) defaultHeightPx;
            this.userLevelBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, measureHeightPx / 26.0F * 18.0F);
        }

        // The rewritten spec is passed on so children are measured against the fixed badge height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpecUpdate);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.userLevelBackground != null) {
            // Sets the background's rounding to the full percentage each time the view's size
            // changes.
            this.userLevelBackground.setRoundPercent(1.0F);
        }

    }

    /**
     * A null lookup result is ignored by the overload, leaving the badge as it was.
     */
    public void setUserLevel(int level) {
        this.setUserLevel(LevelConfigManager.ins().getLevelConfigInfo(level));
    }

    /**
     * Does nothing for a null config; otherwise sets images, visibility, color and text in one
     * pass.
     */
    public void setUserLevel(LevelConfigInfo levelConfigInfo) {
        if (levelConfigInfo != null) {
            String textStr = "";
            // Level mode gives the number plus a trailing space, e.g. 12 becomes "12 "; Full gives
            // "12 " followed by the title.
            if (this.mLevelTextMode == UserLevelView.TextMode.Level) {
                textStr = levelConfigInfo.getLevel() + " ";
            } else if (this.mLevelTextMode == UserLevelView.TextMode.Name || this.mLevelTextMode == UserLevelView.TextMode.Full) {
                textStr = levelConfigInfo.getLevelTitle();
                // The title is converted to Traditional characters before the number is prefixed,
                // so only the title text goes through the converter.
                if (LangManager.instance().isTraditionalCh()) {
                    textStr = SimplifiedConvertUtils.instance().s2t(textStr);
                }

                if (this.mLevelTextMode == UserLevelView.TextMode.Full) {
                    textStr = levelConfigInfo.getLevel() + " " + textStr;
                }
            }

            String levelIconStr = levelConfigInfo.getLevelIcon();
            String levelBubbleStr = levelConfigInfo.getLevelBubble();
            int textColor = levelConfigInfo.getLevelColor();
            // Both names are looked up as drawables in the app's package; getResourceIdByName
            // yields NOT_FOUND_ID for empty names or missing resources.
            int tagLeftResId = this.getResourceIdByName(levelIconStr, UserLevelResource.DRAWABLE);
            int backgroundResId = this.getResourceIdByName(levelBubbleStr, UserLevelResource.DRAWABLE);
            // Both images must resolve; if either is missing, both are hidden while the text below
            // is still set.
            if (tagLeftResId != UserLevelResource.NOT_FOUND_ID && backgroundResId != UserLevelResource.NOT_FOUND_ID) {
                ViewGroup.LayoutParams lp = this.userLevelTagLeft.getLayoutParams();
                if (lp instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams cb_lp = (ConstraintLayout.LayoutParams) lp;
                    // A new dimension ratio triggers requestLayout only when it differs from the
                    // current one, so repeated calls at the same level do not relayout.
                    String levelLeftSizeRatio = this.levelLeftSizeRatio(levelConfigInfo.getLevel());
                    if (!TextUtils.equals(cb_lp.dimensionRatio, levelLeftSizeRatio)) {
                        cb_lp.dimensionRatio = this.levelLeftSizeRatio(levelConfigInfo.getLevel());
                        this.requestLayout();
                    }
                }

                this.userLevelTagLeft.setImageResource(tagLeftResId);
                this.userLevelBackground.setImageResource(backgroundResId);
                this.userLevelTagLeft.setVisibility(View.VISIBLE);
                this.userLevelBackground.setVisibility(View.VISIBLE);
            } else {
                this.userLevelTagLeft.setVisibility(View.GONE);
                this.userLevelBackground.setVisibility(View.GONE);
            }

            // A config color of 0 is treated as unset and replaced by the band color; e.g. level
            // 72 with color 0 gets color_a05905 from the 70–74 band.
            this.userLevelBt.setTextColor(textColor == 0 ? this.getLevelTextColor(levelConfigInfo.getLevel()) : textColor);
            this.userLevelBt.setText(textStr);
        }
    }

    /**
     * Thresholds are checked from highest down and the first match wins; e.g. 85 hits the 80
     * branch, and anything below 50 also gets design_white.
     */
    private int getLevelTextColor(int level) {
        if (level >= 95) {
            return ContextCompat.getColor(this.getContext(), R.color.color_fff0c1);
        } else if (level >= 80) {
            return ContextCompat.getColor(this.getContext(), R.color.design_white);
        } else if (level >= 75) {
            return ContextCompat.getColor(this.getContext(), R.color.color_d25400);
        } else if (level >= 70) {
            return ContextCompat.getColor(this.getContext(), R.color.color_a05905);
        } else if (level >= 65) {
            return ContextCompat.getColor(this.getContext(), R.color.color_7e5509);
        } else if (level >= 50) {
            return ContextCompat.getColor(this.getContext(), R.color.color_ffdf6f);
        } else {
            return ContextCompat.getColor(this.getContext(), R.color.design_white);
        }
    }

    /**
     * Preview path for the layout editor: icon ratio, band drawables and text all come from the
     * level number alone.
     */
    private void showInEditModeView(int level) {
        this.userLevelBt.setTextColor(this.getLevelTextColor(level));
        ViewGroup.LayoutParams lp = this.userLevelTagLeft.getLayoutParams();
        if (lp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams cb_lp = (ConstraintLayout.LayoutParams) lp;
            String levelLeftSizeRatio = this.levelLeftSizeRatio(level);
            if (!TextUtils.equals(cb_lp.dimensionRatio, levelLeftSizeRatio)) {
                cb_lp.dimensionRatio = this.levelLeftSizeRatio(level);
                this.requestLayout();
            }
        }

        // Bands are five levels wide; levels below 10 share the 01 images and 35–44 share the 07
        // images.
        if (level < 5) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag01);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag01);
        } else if (level < 10) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag01);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag01);
        } else if (level < 15) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag02);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag02);
        } else if (level < 20) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag03);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag03);
        } else if (level < 25) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag04);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag04);
        } else if (level < 30) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag05);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag05);
        } else if (level < 35) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag06);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag06);
        } else if (level < 40) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag07);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag07);
        } else if (level < 45) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag07);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag07);
        } else if (level < 50) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag08);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag08);
        } else if (level < 55) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag09);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag09);
        } else if (level < 60) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag10);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag10);
        } else if (level < 65) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag11);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag11);
        } else if (level < 70) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag12);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag12);
        } else if (level < 75) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag13);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag13);
        } else if (level < 80) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag14);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag14);
        } else if (level < 85) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag15);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag15);
        } else if (level < 90) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag16);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag16);
        } else if (level < 95) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag17);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag17);
        } else if (level < 100) {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag18);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag18);
        } else {
            this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag19);
            this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag19);
        }

        // In Name and Full modes, parseEditName sets both images again using its own bands, so
        // those are the images the preview finally shows.
        this.userLevelBt.setText(this.parseEditName(level));
    }

    /**
     * Level mode returns the bare number with no trailing space, unlike setUserLevel; Full returns
     * "level title", e.g. "30 " plus the name string.
     */
    private String parseEditName(int level) {
        String ret = "";
        switch (this.mLevelTextMode) {
            case Level:
                ret = String.valueOf(level);
                break;

            case Name:
            case Full:
                // Below 5 only the text is chosen, so the images set by showInEditModeView stay in
                // place.
                if (level < 5) {
                    ret = this.getResources().getString(R.string.user_level_name_01);
                } else if (level < 10) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag01);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag01);
                    ret = this.getResources().getString(R.string.user_level_name_01_a);
                } else if (level < 14) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag02);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag02);
                    ret = this.getResources().getString(R.string.user_level_name_02);
                } else if (level < 20) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag03);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag03);
                    ret = this.getResources().getString(R.string.user_level_name_03);
                } else if (level < 25) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag04);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag04);
                    ret = this.getResources().getString(R.string.user_level_name_04);
                } else if (level < 30) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag05);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag05);
                    ret = this.getResources().getString(R.string.user_level_name_05);
                } else if (level < 35) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag06);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag06);
                    ret = this.getResources().getString(R.string.user_level_name_06);
                } else if (level < 40) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag07);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag07);
                    ret = this.getResources().getString(R.string.user_level_name_07);
                } else if (level < 45) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag07);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag07);
                    ret = this.getResources().getString(R.string.user_level_name_07_a);
                } else if (level < 50) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag08);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag08);
                    ret = this.getResources().getString(R.string.user_level_name_08);
                } else if (level < 55) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag09);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag09);
                    ret = this.getResources().getString(R.string.user_level_name_09);
                } else if (level < 60) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag10);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag10);
                    ret = this.getResources().getString(R.string.user_level_name_10);
                } else if (level < 65) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag11);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag11);
                    ret = this.getResources().getString(R.string.user_level_name_11);
                } else if (level < 70) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag12);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag12);
                    ret = this.getResources().getString(R.string.user_level_name_12);
                } else if (level < 75) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag13);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag13);
                    ret = this.getResources().getString(R.string.user_level_name_13);
                } else if (level < 80) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag14);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag14);
                    ret = this.getResources().getString(R.string.user_level_name_14);
                } else if (level < 85) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag15);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag15);
                    ret = this.getResources().getString(R.string.user_level_name_15);
                } else if (level < 90) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag16);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag16);
                    ret = this.getResources().getString(R.string.user_level_name_16);
                } else if (level < 95) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag17);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag17);
                    ret = this.getResources().getString(R.string.user_level_name_17);
                } else if (level < 100) {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag18);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag18);
                    ret = this.getResources().getString(R.string.user_level_name_18);
                } else {
                    this.userLevelTagLeft.setImageResource(R.drawable.public_medal_leveltag19);
                    this.userLevelBackground.setImageResource(R.drawable.public_bubble_leveltag19);
                    ret = this.getResources().getString(R.string.user_level_name_19);
                }

                if (this.mLevelTextMode == UserLevelView.TextMode.Name) {
                    return ret;
                } else {
                    ret = level + " " + ret;
                    return ret;
                }
        }

        // Reached only through the Level case, since the Name/Full case returns directly.
        return ret;
    }

    /**
     * Resources.getIdentifier returns 0 when nothing matches, which equals NOT_FOUND_ID, so a
     * missing resource and an empty name give the same result.
     */
    private int getResourceIdByName(String iconName, @UserLevelResource.Def String resourceName) {
        Context context = this.getContext();
        if (context != null && !TextUtils.isEmpty(iconName) && !TextUtils.isEmpty(resourceName)) {
            return this.getResources().getIdentifier(iconName, resourceName, context.getPackageName());
        } else {
            return UserLevelResource.NOT_FOUND_ID;
        }
    }

    /**
     * ConstraintLayout dimension ratio in width:height form: square for levels below 35, wider
     * from level 35 on.
     */
    private String levelLeftSizeRatio(int level) {
        return level < 35 ? "13:13" : "22:13";
    }

    /**
     * Resource type names for getIdentifier, plus the id value it reports for a missing resource.
     */
    interface UserLevelResource {
        String DRAWABLE = "drawable";
        String STRING = "string";
        int NOT_FOUND_ID = 0;

        @interface Def {
        }
    }

    /**
     * Level shows only the number, Name only the title, Full the number followed by the title.
     */
    public enum TextMode {
        Level,
        Name,
        Full;

        /**
         * Maps the XML integer: 1 to Level, 2 to Name, and any other value (including the default
         * 3) to Full.
         */
        public static UserLevelView.TextMode parseMode(int mode) {
            switch (mode) {
                case 1:
                    return Level;
                case 2:
                    return Name;

                default:
                    return Full;
            }
        }
    }
}
