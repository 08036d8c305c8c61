/*
 * One ASS V4+ style row. The public fields hold every column except Encoding, in the order of the
 * Format line from common, and build writes them comma-separated as one Style line. Colours use
 * the ASS &HAABBGGRR form, where alpha 00 is opaque; so the defaults give opaque white primary
 * text, a yellow secondary colour, a black outline and a half-transparent black back colour.
 * mkCopy returns a separate object with the same field values.
 */
package com.mc.mediakit.ass;

/****** Ass.Style ******/

public class MKAssStyle {

    /**
     * Events point to this style by this name, so it should be unique among the styles added to
     * one editor.
     */
    public String name = "Default";
    /**
     * A null font name leaves the Fontname field empty.
     */
    public String fontName = null;
    public int fontsize = 18;
    public String primaryColour = "&H00FFFFFF";
    public String secondaryColour = "&H0000FFFF";
    public String outlineColour = "&H00000000";
    public String backColour = "&H80000000";
    /**
     * ASS treats -1 as on and 0 as off for bold, italic, underline and strike-out.
     */
    public int bold = 0;
    public int italic = 0;
    public int underline = 0;
    public int strikeOut = 0;
    public int scaleX = 100;
    public int scaleY = 100;
    public int spacing = 0;
    public int angle = 0;
    /**
     * In ASS, border style 1 draws an outline with a drop shadow, and 3 draws an opaque box.
     */
    public int borderStyle = 1;
    public int outline = 2;
    public int shadow = 3;
    /**
     * Numeric-keypad alignment, with 2 meaning bottom centre.
     */
    public int alignment = 2;
    public int marginL = 20;
    public int marginR = 20;
    public int marginV = 20;

    public MKAssStyle mkCopy() {
        MKAssStyle style = new MKAssStyle();
        style.name = name;
        style.fontName = fontName;
        style.fontsize = fontsize;
        style.primaryColour = primaryColour;
        style.secondaryColour = secondaryColour;
        style.outlineColour = outlineColour;
        style.outlineColour = outlineColour;
        style.backColour = backColour;
        style.bold = bold;
        style.italic = italic;
        style.underline = underline;
        style.strikeOut = strikeOut;
        style.scaleX = scaleX;
        style.scaleY = scaleY;
        style.spacing = spacing;
        style.angle = angle;
        style.borderStyle = borderStyle;
        style.outline = outline;
        style.shadow = shadow;
        style.alignment = alignment;
        style.marginL = marginL;
        style.marginR = marginR;
        style.marginV = marginV;

        return style;
    }

    /**
     * With all defaults this returns
     * Style:Default,,18,&H00FFFFFF,&H0000FFFF,&H00000000,&H80000000,0,0,0,0,100,100,0,0,1,2,3,2,20,20,20,1
     * and a newline. A null name is written as Default, which could clash with a style actually
     * named Default.
     */
    public String build() {
        StringBuffer styleString = new StringBuffer();

        if (name != null) {
            styleString.append("Style:");
            styleString.append(name);
        } else {
            styleString.append("Style:Default");
        }

        if (fontName != null) {
            styleString.append(",");
            styleString.append(fontName);
        } else {
            styleString.append(",");
        }

        styleString.append(",");
        styleString.append(fontsize);
        styleString.append(",");
        styleString.append(primaryColour);
        styleString.append(",");
        styleString.append(secondaryColour);
        styleString.append(",");
        styleString.append(outlineColour);
        styleString.append(",");
        styleString.append(backColour);
        styleString.append(",");
        styleString.append(bold);
        styleString.append(",");
        styleString.append(italic);
        styleString.append(",");
        styleString.append(underline);
        styleString.append(",");
        styleString.append(strikeOut);
        styleString.append(",");
        styleString.append(scaleX);
        styleString.append(",");
        styleString.append(scaleY);
        styleString.append(",");
        styleString.append(spacing);
        styleString.append(",");
        styleString.append(angle);
        styleString.append(",");
        styleString.append(borderStyle);
        styleString.append(",");
        styleString.append(outline);
        styleString.append(",");
        styleString.append(shadow);
        styleString.append(",");
        styleString.append(alignment);
        styleString.append(",");
        styleString.append(marginL);
        styleString.append(",");
        styleString.append(marginR);
        styleString.append(",");
        styleString.append(marginV);
        styleString.append(",");
        // The Encoding column is always written as 1; no field controls it.
        styleString.append(1);
        styleString.append("\n");

        return styleString.toString();
    }

    /**
     * All 23 column names here must stay in the same order as the appends in build, or players
     * will read values into the wrong columns.
     */
    public static String common() {
        return "[V4+ Styles]\nFormat: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n";
    }

}
