/*
 * Defines a fixed set of blend modes, each pairing a lowercase-camel key with a self-contained
 * GLSL snippet that defines vec4 blend(vec4 Cb, vec4 Cs), where Cb is treated as the destination
 * (backdrop) and Cs as the source. Apart from Normal and Dissolve, every snippet follows the same
 * path. It first computes a per-channel or whole-colour result B from the two inputs.
 * blendBaseAlpha then mixes B with the source colour according to the backdrop's alpha, and
 * normalBlend composites that mix over the backdrop in premultiplied space. The Java side only
 * stores the text and holds no mutable state.
 */
package com.mc.blend;

/**
 * Each constant carries its own copy of the helpers it needs instead of sharing one prelude, so
 * any change to premultiply, unpremultiply, normalBlend or blendBaseAlpha must be repeated in
 * every constant that contains it. GLSL needs a function declared before it is called, which is
 * why every helper appears ahead of blend in each string. Dissolve is the only snippet with none
 * of these helpers.
 */
public enum BlendMode {

    /**
     * blend is plain source-over. premultiply scales rgb by alpha. In unpremultiply, step(s.a,
     * 0.0) is 1 when s.a <= 0 and 0 otherwise, so the divisor is 0 for non-positive alpha and s.a
     * for any positive alpha. Worked case: Cb=(1,0,0,1) and Cs=(0,0,1,0.5) give src=(0,0,0.5,0.5)
     * and dst=(1,0,0,1). src + dst*0.5 is then (0.5,0,0.5,1), and dividing by alpha 1 leaves
     * (0.5,0,0.5,1).
     */
    Normal("normal", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blend(vec4 b, vec4 s) {\n"
            + "    return normalBlend(b, s);\n"
            + "}"),

    /**
     * B takes the smaller of each channel, and its alpha is copied from Cs, but blendBaseAlpha
     * reads only B.rgb. blendBaseAlpha weights the clamped B by the backdrop alpha and the raw
     * source colour by one minus it. Over a fully transparent backdrop the mode has no effect, and
     * over an opaque one the result is pure B. Example: an opaque Cb=(0.2,0.6,0.9) and an opaque
     * Cs=(0.5,0.5,0.5) give B=(0.2,0.5,0.5), and source-over with source alpha 1 returns it
     * unchanged.
     */
    Darken("darken", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = vec4(min(Cs.r, Cb.r), min(Cs.g, Cb.g), min(Cs.b, Cb.b), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * Each channel is the product of the two inputs, e.g. 0.5 * 0.4 = 0.2. For inputs in [0,1] the
     * product stays in [0,1], and the clamp bounds it when an input lies outside that range. The
     * clamp covers the alpha as well, though only rgb is used later.
     */
    Multiply("multiply", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = clamp(vec4(Cb.rgb * Cs.rgb, Cs.a), vec4(0.0), vec4(1.0));\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * colorBurnBlendSingleChannel returns 1 whenever the backdrop channel is exactly 1, checking
     * this first, so b=1 with f=0 gives 1. Otherwise a source channel of exactly 0 gives 0, which
     * keeps the division below from running with f=0. Examples: b=0.8 and f=0.5 give 1 - min(1,
     * 0.4) = 0.6, while b=0.5 and f=0.25 give 1 - min(1, 2) = 0.
     */
    ColorBurn("colorBurn", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "float colorBurnBlendSingleChannel(float b, float f) {\n"
            + "    if (b == 1.0) {\n"
            + "        return 1.0;\n"
            + "    } else if (f == 0.0) {\n"
            + "        return 0.0;\n"
            + "    } else {\n"
            + "        return 1.0 - min(1.0, (1.0 - b) / f);\n"
            + "    }\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = vec4(colorBurnBlendSingleChannel(Cb.r, Cs.r), colorBurnBlendSingleChannel(Cb.g, Cs.g), colorBurnBlendSingleChannel(Cb.b, Cs.b), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * The arithmetic runs on the whole vec4, so an alpha term is also computed, but blendBaseAlpha
     * ignores it. max(..., 0.0) floors each channel at zero: 0.7 + 0.5 - 1 = 0.2 is kept, while
     * 0.3 + 0.4 - 1 = -0.3 becomes 0.
     */
    LinearBurn("linearBurn", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = max(Cb + Cs - 1.0, 0.0);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * lum is a weighted sum of rgb whose three weights add up to 1.0, with green weighted most.
     * blend picks an entire colour, not individual channels. Because the test is a strict <, equal
     * weighted sums keep Cb. The closing brace of lum has no newline before premultiply, which
     * GLSL accepts as ordinary whitespace-free token separation.
     */
    DarkerColor("darkerColor", "" +
            "float lum(vec4 C) {\n"
            + "    return 0.299 * C.r + 0.587 * C.g + 0.114 * C.b;\n"
            + "}"
            + "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = lum(Cs) < lum(Cb) ? Cs : Cb;\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * This is the channel-wise counterpart of Darken, using max instead of min, with the same
     * handling of alpha and of blendBaseAlpha.
     */
    Lighten("lighten", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = vec4(max(Cs.r, Cb.r), max(Cs.g, Cb.g), max(Cs.b, Cb.b), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * Each channel becomes 1 - (1 - s)(1 - b), so 0.5 and 0.5 give 0.75. Because White is a full
     * vec4, the alpha slot is computed the same way but is never read by blendBaseAlpha.
     */
    Screen("screen", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 White = vec4(1.0);\n"
            + "    vec4 B = White - ((White - Cs) * (White - Cb));\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * colorDodgeBlendSingleChannel tests b == 0 before f == 1, so b=0 with f=1 gives 0. The f == 1
     * branch also keeps the division away from a zero denominator. Example: b=0.3 and f=0.5 give
     * min(1, 0.3/0.5) = 0.6, while b=0.6 and f=0.5 reach 1.2 and are capped at 1.
     */
    ColorDodge("colorDodge", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "float colorDodgeBlendSingleChannel(float b, float f) {\n"
            + "    if (b == 0.0) {\n"
            + "        return 0.0;\n"
            + "    } else if (f == 1.0) {\n"
            + "        return 1.0;\n"
            + "    } else {\n"
            + "        return min(1.0, b / (1.0 - f));\n"
            + "    }\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = vec4(colorDodgeBlendSingleChannel(Cb.r, Cs.r), colorDodgeBlendSingleChannel(Cb.g, Cs.g), colorDodgeBlendSingleChannel(Cb.b, Cs.b), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * The sum is capped at 1 on every component, including alpha, and no lower bound is applied
     * here. A sum such as 0.7 + 0.6 = 1.3 becomes 1.0.
     */
    Add("add", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = min(Cb + Cs, 1.0);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * This mirrors DarkerColor with a strict >, so equal weighted sums keep Cb. Here lum is
     * declared after blendBaseAlpha but still before blend, its only caller, which satisfies
     * GLSL's declare-before-use order.
     */
    LighterColor("lighterColor", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}"
            + "float lum(vec4 C) {\n"
            + "    return 0.299 * C.r + 0.587 * C.g + 0.114 * C.b;\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = lum(Cs) > lum(Cb) ? Cs : Cb;\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * The backdrop channel chooses the branch. Below 0.5 it multiplies, with b=0.25 and s=0.6
     * giving 2*0.6*0.25 = 0.3. From 0.5 up it screens, with b=0.75 and s=0.6 giving 1 - 2*0.25*0.4
     * = 0.8.
     */
    Overlay("overlay", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "float overlayBlendSingleChannel(float b, float s) {\n"
            + "    return b < 0.5 ? (2.0 * s * b) : (1.0 - 2.0 * (1.0 - b) * (1.0 - s));\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B =  vec4(overlayBlendSingleChannel(Cb.r, Cs.r), overlayBlendSingleChannel(Cb.g, Cs.g), overlayBlendSingleChannel(Cb.b, Cs.b), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * With s below 0.5 the backdrop is darkened: b=0.5 and s=0.25 give 0.5 - 0.5*0.5*0.5 = 0.375.
     * Otherwise the backdrop is pulled toward softLightBlendSingleChannelD(b), which is a cubic up
     * to b=0.25 and sqrt(b) above it. For b=0.25 the cubic gives ((4 - 12)*0.25 + 4)*0.25 = 0.5,
     * so s=0.75 yields 0.25 + 0.5*(0.5 - 0.25) = 0.375.
     */
    SoftLight("softLight", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "float softLightBlendSingleChannelD(float b) {\n"
            + "    return b <= 0.25? (((16.0 * b - 12.0) * b + 4.0) * b): sqrt(b);\n"
            + "}\n"
            + "\n"
            + "float softLightBlendSingleChannel(float b, float s) {\n"
            + "    return s < 0.5? (b - (1.0 - 2.0 * s) * b * (1.0 - b)) : (b + (2.0 * s - 1.0) * (softLightBlendSingleChannelD(b) - b));\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = vec4(softLightBlendSingleChannel(Cb.r, Cs.r), softLightBlendSingleChannel(Cb.g, Cs.g), softLightBlendSingleChannel(Cb.b, Cs.b), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * blend calls overlayBlend with its arguments swapped, so the < 0.5 test in
     * overlayBlendSingleChannel runs on the source channel. That swapped pair is also what
     * blendBaseAlpha and normalBlend receive, so Cs fills the backdrop role for alpha weighting
     * and the final source-over. With both inputs opaque, Cb=0.8 and Cs=0.3 give 2*0.8*0.3 = 0.48
     * as the output channel.
     */
    HardLight("hardLight", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "float overlayBlendSingleChannel(float b, float s) {\n"
            + "    return b < 0.5 ? (2.0 * s * b) : (1.0- 2.0 * (1.0 - b) * (1.0 - s));\n"
            + "}\n"
            + "vec4 overlayBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B =  vec4(overlayBlendSingleChannel(Cb.r, Cs.r), overlayBlendSingleChannel(Cb.g, Cs.g), overlayBlendSingleChannel(Cb.b, Cs.b), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    return overlayBlend(Cs, Cb);\n"
            + "}"),

    /**
     * At or below s=0.5 the channel burns with divisor 2s, and above 0.5 it dodges with divisor
     * 2(1 - s). The exact s=0 and s=1 cases return s directly, so neither division runs with a
     * zero denominator. Results can leave [0,1] and are clamped only in blendBaseAlpha. Examples:
     * b=0.6, s=0.25 gives 1 - 0.4/0.5 = 0.2; b=0.3, s=0.75 gives 0.3/0.5 = 0.6; b=0.9, s=0.9 gives
     * 4.5, which is clamped to 1.
     */
    VividLight("vividLight", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "float vividLightBlendSingleChannel(float b, float s) {\n"
            + "    if (s <= 0.5) {\n"
            + "        if (s == 0.0) {\n"
            + "            return s;\n"
            + "        }\n"
            + "        return 1.0 - (1.0 - b) / (2.0 * s);\n"
            + "    } else {\n"
            + "        if (s == 1.0) {\n"
            + "            return s;\n"
            + "        }\n"
            + "        return b / (2.0 * (1.0 - s));\n"
            + "    }\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = vec4(vividLightBlendSingleChannel(Cb.r, Cs.r), vividLightBlendSingleChannel(Cb.g, Cs.g), vividLightBlendSingleChannel(Cb.b, Cs.b), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * No clamp is applied here, so out-of-range results rely on the clamp inside blendBaseAlpha.
     * For b=0.4, s=0.8 the sum is 0.4 + 1.6 - 1 = 1.0. For b=0.4, s=0.1 it is 0.4 + 0.2 - 1 =
     * -0.4, which becomes 0 there. The alpha term of this whole-vec4 sum is unused.
     */
    LinearLight("linearLight", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B  = Cb + 2.0 * Cs - 1.0;\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * A source channel above 0.5 raises the backdrop to at least 2(s - 0.5), so b=0.4 and s=0.9
     * give max(0.4, 0.8) = 0.8. Any other source value caps the backdrop at 2s, so b=0.4 and s=0.1
     * give min(0.4, 0.2) = 0.2. Exactly 0.5 takes the second branch and gives min(b, 1.0), which
     * is b for in-range inputs.
     */
    PinLight("pinLight", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "float pinLightBlendSingleChannel(float b, float s) {\n"
            + "    if (s > 0.5) {\n"
            + "        return max(b, 2.0 * (s - 0.5));\n"
            + "    } else {\n"
            + "        return min(b, 2.0 * s);\n"
            + "    }\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = vec4(pinLightBlendSingleChannel(Cb.r, Cs.r), pinLightBlendSingleChannel(Cb.g, Cs.g), pinLightBlendSingleChannel(Cb.b, Cs.b), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * The absolute value makes the rgb result independent of argument order, e.g. |0.2 - 0.7| =
     * 0.5 either way. Alpha is taken from Cs explicitly rather than differenced.
     */
    Difference("difference", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = vec4(abs(Cb.rgb - Cs.rgb), Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * Each channel is b + s - 2bs, so 0.2 and 0.7 give 0.9 - 0.28 = 0.62. A mid-grey source of 0.5
     * always returns 0.5, whatever the backdrop.
     */
    Exclusion("exclusion", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = vec4(Cb.rgb + Cs.rgb - 2.0 * Cb.rgb * Cs.rgb, Cs.a);\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * The difference is not floored here. 0.3 - 0.5 = -0.2 reaches blendBaseAlpha, which clamps it
     * to 0. The alpha slot of the whole-vec4 subtraction is ignored.
     */
    Subtract("subtract", "" +
            "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = Cb - Cs;\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * The result keeps the source's hue, taking its saturation and weighted sum from the backdrop:
     * setSat rescales Cs to sat(Cb), then setLum shifts it to lum(Cb). sat is the spread between
     * the largest and smallest channel. setSat's final branch covers three equal channels and
     * returns vec4(0.0). That zero alpha never reaches the output, because blendBaseAlpha reads
     * only B.rgb.
     */
    Hue("hue", "" +
            "float lum(vec4 C) {\n"
            + "    return 0.299 * C.r + 0.587 * C.g + 0.114 * C.b;\n"
            + "}\n"
            + "vec4 clipColor(vec4 C) {\n"
            + "    float l = lum(C);\n"
            + "    float n = min(C.r, min(C.g, C.b));\n"
            + "    float x = max(C.r, max(C.g, C.b));\n"
            + "    if (n < 0.0) {\n"
            + "        return vec4((l + ((C.rgb - l) * l) / (l - n)), C.a);\n"
            + "    }\n"
            + "    if (x > 1.0) {\n"
            + "        return vec4(l + (((C.rgb - l) * (1.0 - l)) / (x - l)), C.a);\n"
            + "    }\n"
            + "    return C;\n"
            + "}\n"
            + "vec4 setLum(vec4 C, float l) {\n"
            + "    float d = l - lum(C);\n"
            + "    return clipColor(vec4(C.rgb + d, C.a));\n"
            + "}"
            + "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}"
            + "float sat(vec4 C) {\n"
            + "    float n = min(C.r, min(C.g, C.b));\n"
            + "    float x = max(C.r, max(C.g, C.b));\n"
            + "    return x - n;\n"
            + "}\n"
            + "float mid(float cmin, float cmid, float cmax, float s) {\n"
            + "    return ((cmid - cmin) * s) / (cmax - cmin);\n"
            + "}\n"
            + "vec4 setSat(vec4 C, float s) {\n"
            + "    if (C.r > C.g) {\n"
            + "        if (C.r > C.b) {\n"
            + "            if (C.g > C.b) {\n"
            + "                C.g = mid(C.b, C.g, C.r, s);\n"
            + "                C.b = 0.0;\n"
            + "            } else {\n"
            + "                C.b = mid(C.g, C.b, C.r, s);\n"
            + "                C.g = 0.0;\n"
            + "            }\n"
            + "            C.r = s;\n"
            + "        } else {\n"
            + "            C.r = mid(C.g, C.r, C.b, s);\n"
            + "            C.b = s;\n"
            + "            C.g = 0.0;\n"
            + "        }\n"
            + "    } else if (C.r > C.b) {\n"
            + "        C.r = mid(C.b, C.r, C.g, s);\n"
            + "        C.g = s;\n"
            + "        C.b = 0.0;\n"
            + "    } else if (C.g > C.b) {\n"
            + "        C.b = mid(C.r, C.b, C.g, s);\n"
            + "        C.g = s;\n"
            + "        C.r = 0.0;\n"
            + "    } else if (C.b > C.r) {\n"
            + "        C.g = mid(C.r, C.g, C.b, s);\n"
            + "        C.b = s;\n"
            + "        C.r = 0.0;\n"
            + "    } else {\n"
            + "        C = vec4(0.0);\n"
            + "    }\n"
            + "    return C;\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = setLum(setSat(Cs, sat(Cb)), lum(Cb));\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * Here the backdrop supplies the hue and the weighted sum, and the source supplies only the
     * spread. In setSat, each mid call reads the original channels before the branch overwrites
     * them with s or 0, so reordering those assignments would change the result. Example:
     * C=(0.8,0.4,0.2) with s=0.3 takes the first branch. g becomes (0.4 - 0.2)*0.3/0.6 = 0.1, b
     * becomes 0 and r becomes 0.3, giving (0.3,0.1,0) with spread 0.3.
     */
    Saturation("saturation", "" +
            "float lum(vec4 C) {\n"
            + "    return 0.299 * C.r + 0.587 * C.g + 0.114 * C.b;\n"
            + "}\n"
            + "vec4 clipColor(vec4 C) {\n"
            + "    float l = lum(C);\n"
            + "    float n = min(C.r, min(C.g, C.b));\n"
            + "    float x = max(C.r, max(C.g, C.b));\n"
            + "    if (n < 0.0) {\n"
            + "        return vec4((l + ((C.rgb - l) * l) / (l - n)), C.a);\n"
            + "    }\n"
            + "    if (x > 1.0) {\n"
            + "        return vec4(l + (((C.rgb - l) * (1.0 - l)) / (x - l)), C.a);\n"
            + "    }\n"
            + "    return C;\n"
            + "}\n"
            + "vec4 setLum(vec4 C, float l) {\n"
            + "    float d = l - lum(C);\n"
            + "    return clipColor(vec4(C.rgb + d, C.a));\n"
            + "}"
            + "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}"
            + "float sat(vec4 C) {\n"
            + "    float n = min(C.r, min(C.g, C.b));\n"
            + "    float x = max(C.r, max(C.g, C.b));\n"
            + "    return x - n;\n"
            + "}\n"
            + "float mid(float cmin, float cmid, float cmax, float s) {\n"
            + "    return ((cmid - cmin) * s) / (cmax - cmin);\n"
            + "}\n"
            + "vec4 setSat(vec4 C, float s) {\n"
            + "    if (C.r > C.g) {\n"
            + "        if (C.r > C.b) {\n"
            + "            if (C.g > C.b) {\n"
            + "                C.g = mid(C.b, C.g, C.r, s);\n"
            + "                C.b = 0.0;\n"
            + "            } else {\n"
            + "                C.b = mid(C.g, C.b, C.r, s);\n"
            + "                C.g = 0.0;\n"
            + "            }\n"
            + "            C.r = s;\n"
            + "        } else {\n"
            + "            C.r = mid(C.g, C.r, C.b, s);\n"
            + "            C.b = s;\n"
            + "            C.g = 0.0;\n"
            + "        }\n"
            + "    } else if (C.r > C.b) {\n"
            + "        C.r = mid(C.b, C.r, C.g, s);\n"
            + "        C.g = s;\n"
            + "        C.b = 0.0;\n"
            + "    } else if (C.g > C.b) {\n"
            + "        C.b = mid(C.r, C.b, C.g, s);\n"
            + "        C.g = s;\n"
            + "        C.r = 0.0;\n"
            + "    } else if (C.b > C.r) {\n"
            + "        C.g = mid(C.r, C.g, C.b, s);\n"
            + "        C.b = s;\n"
            + "        C.r = 0.0;\n"
            + "    } else {\n"
            + "        C = vec4(0.0);\n"
            + "    }\n"
            + "    return C;\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = setLum(setSat(Cb, sat(Cs)), lum(Cb));\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * setLum adds the same d to all three channels. Because lum's weights sum to 1.0, this moves
     * lum by exactly d before clipColor runs. clipColor then pulls any channel below zero back
     * toward the weighted sum, keeping that sum fixed. For C=(-0.2,0.5,0.5), whose sum is about
     * 0.2907, the negative channel maps to 0.2907 - 0.2907 = 0 while the sum stays put.
     */
    Color("color", "" +
            "float lum(vec4 C) {\n"
            + "    return 0.299 * C.r + 0.587 * C.g + 0.114 * C.b;\n"
            + "}\n"
            + "vec4 clipColor(vec4 C) {\n"
            + "    float l = lum(C);\n"
            + "    float n = min(C.r, min(C.g, C.b));\n"
            + "    float x = max(C.r, max(C.g, C.b));\n"
            + "    if (n < 0.0) {\n"
            + "        return vec4((l + ((C.rgb - l) * l) / (l - n)), C.a);\n"
            + "    }\n"
            + "    if (x > 1.0) {\n"
            + "        return vec4(l + (((C.rgb - l) * (1.0 - l)) / (x - l)), C.a);\n"
            + "    }\n"
            + "    return C;\n"
            + "}\n"
            + "vec4 setLum(vec4 C, float l) {\n"
            + "    float d = l - lum(C);\n"
            + "    return clipColor(vec4(C.rgb + d, C.a));\n"
            + "}"
            + "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = setLum(Cs, lum(Cb));\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * This is the reverse of Color: the backdrop's colour is shifted to the source's weighted sum.
     * In clipColor the above-one branch maps the largest channel to exactly 1. For
     * C=(1.2,0.6,0.6), with a sum of about 0.7794, r becomes 0.7794 + 0.2206 = 1.0. The below-zero
     * branch returns first, so when it fires the above-one check is never reached.
     */
    Luminosity("luminosity", "" +
            "float lum(vec4 C) {\n"
            + "    return 0.299 * C.r + 0.587 * C.g + 0.114 * C.b;\n"
            + "}\n"
            + "vec4 clipColor(vec4 C) {\n"
            + "    float l = lum(C);\n"
            + "    float n = min(C.r, min(C.g, C.b));\n"
            + "    float x = max(C.r, max(C.g, C.b));\n"
            + "    if (n < 0.0) {\n"
            + "        return vec4((l + ((C.rgb - l) * l) / (l - n)), C.a);\n"
            + "    }\n"
            + "    if (x > 1.0) {\n"
            + "        return vec4(l + (((C.rgb - l) * (1.0 - l)) / (x - l)), C.a);\n"
            + "    }\n"
            + "    return C;\n"
            + "}\n"
            + "vec4 setLum(vec4 C, float l) {\n"
            + "    float d = l - lum(C);\n"
            + "    return clipColor(vec4(C.rgb + d, C.a));\n"
            + "}"
            + "vec4 premultiply(vec4 s) {\n"
            + "    return vec4(s.rgb * s.a, s.a);\n"
            + "}\n"
            + "vec4 unpremultiply(vec4 s) {\n"
            + "    float a = (1.0 - step(s.a, 0.0)) * s.a;\n"
            + "    return vec4(s.rgb / a, s.a);\n"
            + "}\n"
            + "\n"
            + "vec4 normalBlend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 dst = premultiply(Cb);\n"
            + "    vec4 src = premultiply(Cs);\n"
            + "    return unpremultiply(src + dst * (1.0 - src.a));\n"
            + "}\n"
            + "vec4 blendBaseAlpha(vec4 Cb, vec4 Cs, vec4 B) {\n"
            + "    vec4 Cr = vec4((1.0 - Cb.a) * Cs.rgb + Cb.a * clamp(B.rgb, vec3(0.0), vec3(1.0)), Cs.a);\n"
            + "    return normalBlend(Cb, Cr);\n"
            + "}\n"
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    vec4 B = setLum(Cb, lum(Cs));\n"
            + "    return blendBaseAlpha(Cb, Cs, B);\n"
            + "}"),

    /**
     * blend returns the source unchanged, ignoring the backdrop entirely. No premultiply or
     * source-over step runs, so the source alpha passes through as is. This snippet defines only
     * blend and none of the helpers the other constants repeat.
     */
    Dissolve("dissolve", ""
            + "vec4 blend(vec4 Cb, vec4 Cs) {\n"
            + "    return Cs;\n"
            + "}\n");

    // GLSL source defining blend(Cb, Cs) for this mode
    public final String source;
    /**
     * Each of the 25 constants passes a different key. Nothing in this type checks for duplicates,
     * so a new constant must pick an unused one by hand.
     */
    public final String key;

    /**
     * The arguments arrive as key first, then source, which is the reverse of the field
     * declaration order. Enum constructors are implicitly private, so only the constants above can
     * create instances.
     */
    BlendMode(String key, String source) {
        this.key = key;
        this.source = source;
    }

    /**
     * Builds a new array on every call, so a caller that reorders or overwrites entries does not
     * affect later callers. The list is written out by hand, so a constant added to the enum is
     * absent here until it is also added to this array.
     */
    public static BlendMode[] allModes() {
        // All 25 constants appear once each, in the same order as they are declared, so the array
        // holds the same elements in the same sequence as values().
        return new BlendMode[]{
                Normal, Darken, Multiply, ColorBurn, LinearBurn, DarkerColor,
                Lighten, Screen, ColorDodge, Add, LighterColor,
                Overlay, SoftLight, HardLight, VividLight, LinearLight, PinLight,
                Difference, Exclusion, Subtract,
                Hue, Saturation, Color, Luminosity,
                Dissolve
        };
    }

}
