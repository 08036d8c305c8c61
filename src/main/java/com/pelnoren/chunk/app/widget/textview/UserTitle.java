/*
 * A text view styled as a title badge, where setStyle picks the background drawable, text colour
 * and optional shadow from a style value and a template id. Style 1 and style 2 each have their
 * own set. Style 3 and every other value share a third set. Within each, template 3 and template 2
 * are distinct and any other id uses a default look. Layout attributes are read only in the
 * three-argument constructor and only in edit mode, so at run time the look comes only from
 * setStyle calls. The last applied pair is cached, and repeating it does nothing.
 */
package com.pelnoren.chunk.app.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class UserTitle extends BaseTextView {

    public UserTitle(Context context) {
        super(context);
    }

    public UserTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are applied only while the layout editor renders the view, not in a running
        // app.
        if (isInEditMode()) {
            init(context, attrs, defStyleAttr);
        }
    }

    /**
     * The last applied pair. Both start at 0, so setStyle(0, 0) on a new view returns early and
     * leaves the default TextView look.
     */
    private int mStyle = 0;
    private int mTemplateId = 0;

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        int style = 0, templateId = 0;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserTitle, defStyleAttr, 0);
            int indexCount = ta.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = ta.getIndex(i);

                if (attr == R.styleable.UserTitle_userTitle_style) {
                    // An unreadable value falls back to PANEL_SHOW; an absent attribute leaves
                    // style at 0, which takes the default branch.
                    style = ta.getInt(attr, Style.PANEL_SHOW);
                } else if (attr == R.styleable.UserTitle_userTitle_templateId) {
                    // Template 1 and any id other than 2 or 3 pick the default drawable in each
                    // style.
                    templateId = ta.getInt(attr, 1);
                }
            }
            if (ta != null) ta.recycle();
        }
        setStyle(style, templateId);
    }


    /**
     * 设置当前TextView的样式
     *
     * @param style 样式由 {@link Style}决定
     */
    public void setStyle(@Style.Def int style, int templateId) {
        // Skips all work when neither value changed, so calling it repeatedly, for example while
        // binding list rows, is cheap.
        if (mStyle == style && mTemplateId == templateId) return;
        int bg_color = 0;
        int bg_shadow = 0;
        Drawable bg_drawable;
        mStyle = style;
        mTemplateId = templateId;

        switch (style) {
            case Style.FLOATING_SCREEN: {
                // -1 is the ARGB int for opaque white, used as the text colour on the
                // floating-screen backgrounds.
                bg_color = -0x01;
                switch (templateId) {
                    case 3:
                        bg_drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_133e75_ffffff_round_8);
                        bg_shadow = ContextCompat.getColor(this.getContext(), R.color.color_52cef5);
                        break;
                    case 2:
                        bg_drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_192572_ffffff_round_8);
                        bg_shadow = ContextCompat.getColor(this.getContext(), R.color.color_3e85ff);
                        break;
                    default:
                        bg_drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_4b1d7a_ffffff_round_8);
                        bg_shadow = ContextCompat.getColor(this.getContext(), R.color.color_e13eff);
                        break;
                }
                break;
            }
            case Style.PANEL_SHOW: {
                switch (templateId) {
                    case 3:
                        bg_drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_062652_c9e8ff_round_10);
                        bg_color = ContextCompat.getColor(this.getContext(), R.color.color_c9e8ff);
                        break;
                    case 2: {
                        bg_drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_061345_c1d1ff_round_10);
                        bg_color = ContextCompat.getColor(this.getContext(), R.color.color_c1d1ff);
                        break;
                    }
                    default:
                        bg_drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_211043_e5c8ff_round_10);
                        bg_color = ContextCompat.getColor(this.getContext(), R.color.color_e5c8ff);
                        break;
                }
                break;
            }
            // LIST_SHOW, 0 and any unknown style land here, using the smaller-corner variants of
            // the panel drawables and text colours.
            default: {
                switch (templateId) {
                    case 3:
                        bg_drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_062652_c9e8ff_round_5);
                        bg_color = ContextCompat.getColor(this.getContext(), R.color.color_c9e8ff);
                        break;
                    case 2:
                        bg_drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_061345_c1d1ff_round_5);
                        bg_color = ContextCompat.getColor(this.getContext(), R.color.color_c1d1ff);
                        break;
                    default:
                        bg_drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_211043_e5c8ff_round_5);
                        bg_color = ContextCompat.getColor(this.getContext(), R.color.color_e5c8ff);
                        break;
                }
                break;
            }
        }
        // Despite its name, bg_color is applied as the text colour, not the background.
        setTextColor(bg_color);
        setBackground(bg_drawable);
        // Going from floating screen to another style clears the shadow set earlier.
        if (bg_shadow != 0) {
            // A 1 px blur offset 1 dp downward, in the template's shadow colour.
            setShadowLayer(1f, 0f, DipPxConversion.dip2px(getContext(), 1f), bg_shadow);
        } else {
            setShadowLayer(0f, 0f, 0f, 0);
        }
    }

    /**
     * Style constant values; the Def annotation marks the parameters meant to take them.
     */
    public @interface Style {
        int LIST_SHOW = 3;
        int FLOATING_SCREEN = 1;
        int PANEL_SHOW = 2;

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {
        }
    }

}
