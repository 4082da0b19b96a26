/*
 * Holds one text decorator as parsed from JS by TextUtil.modeTranform: the character range it
 * covers, its type, and its style, underline and annotation values. The constructors build every
 * nested object with defaults: type "style", black colour, and a solid underline of width 1.
 */
package com.syralia.rubyText;

import java.util.ArrayList;

public class DecoratorMode {
    public Range range;
    public Value value;
    public String type;
    /**
     * These inner classes are non-static, so they can only be created through an enclosing
     * instance, as the constructors here do.
     */
    public class Range{
        public int from;
        public int to;
    }
    public class Value {
        public Style style;
        public UnderLine underLine;
        public Annotation annotation;

        public Value(){
            style = new Style();
            underLine = new UnderLine();
            annotation = new Annotation();
        }
        public class Style {
            public String color;
            public int fontSize;
            public String lineBreakMode;
            public float lineHeight;
            public String fontFamily;
            public Style(){
                color = "#000000";
                lineBreakMode = "";
                fontFamily = "";
            }
        }
        public class UnderLine{
            public String color;
            public float width;
            public String shape;

            public UnderLine(){
                color = "#000000";
                width = 1f;
                shape = "solid";
            }
        }
        public class Annotation{
            public String text;
            public int baselineOffset;
            /**
             * An annotation holds its own list of decorators, which makes the structure recursive;
             * the list starts empty.
             */
            public ArrayList<DecoratorMode> decorator;
            public String suffix;

            public Annotation(){
                decorator = new ArrayList<>();
            }
        }
    }

    public DecoratorMode(){
        range = new Range();
        value = new Value();
        type = "style";
    }
}
