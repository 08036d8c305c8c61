/*
 * Mutable description of an ASS Dialogue Effect field: build turns type into its text, and mkCopy
 * returns an independent copy.
 */
package com.mc.mediakit.ass;

/****** Ass.Effect ******/

public class MKAssEffect {

    public int type = 0;
    public int pb = 0;
    public int pe = 0;
    public int speed = 30;
    public int alpha = 50;

    public MKAssEffect mkCopy() {
        MKAssEffect effect = new MKAssEffect();
        effect.type = type;
        effect.pb = pb;
        effect.pe = pe;
        effect.speed = speed;
        effect.alpha = alpha;
        return effect;
    }

    public String build() {
        String content = "";

        // Type 0 and any unlisted value give an empty string, leaving the Effect field blank. With
        // defaults, type 1 gives Scroll down;0;0;30;50. Types 3 and 4 differ only in the middle
        // Banner value, 0 or 1.
        switch (type) {
            case 0: {
                break;
            }

            case 1: {
                content = "Scroll down;" + pb + ";" + pe + ";" + speed + ";" + alpha;
                break;
            }

            case 2: {
                content = "Scroll up;" + pb + ";" + pe + ";" + speed + ";" + alpha;
                break;
            }

            case 3: {
                content = "Banner;" + speed + ";0;" + alpha;
                break;
            }

            case 4: {
                content = "Banner;" + speed + ";1;" + alpha;
                break;
            }
        }

        return content;
    }
}
