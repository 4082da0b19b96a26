/*
 * Tests TextUtil's static helpers directly, with an app context at density 2 and real glyph
 * widths. BreakText splits a string into ShowLine rows of ShowChar boxes within a width and
 * optional line limit, and it applies a leading style decorator to the paint. modeTranform turns a
 * decorator array into DecoratorMode entries that BreakText and DrawAnnotation consume.
 * DrawLineText and DrawAnnotation are checked through a canvas that records drawn strings, and
 * colorWithHexString is checked on accepted and rejected formats.
 */
package com.syralia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.facebook.react.bridge.Arguments;
import com.syralia.rubyText.DecoratorMode;
import com.syralia.rubyText.ShowChar;
import com.syralia.rubyText.ShowLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** TextUtil's line breaking and colour parsing, with real text widths at density 2. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class TextUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String lines(List<ShowLine> lines) {
        // Formats each line as "start-end:text|" so a whole break compares as one string.
        StringBuilder out = new StringBuilder();
        for (ShowLine line : lines) {
            out.append(line.startIndex).append('-').append(line.endIndex).append(':').append(line.getLineData()).append('|');
        }
        return out.toString();
    }

    @Test
    public void breakTextRules() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        // All widths below derive from one "m" at 20 px, so the expected breaks follow the
        // platform font.
        float w = paint.measureText("m");
        ArrayList<DecoratorMode> none = new ArrayList<>();

        // 5w + 1 fits exactly five "m"s; the extra pixel keeps rounding from pushing the fifth to
        // the next line.
        List<ShowLine> lines = TextUtil.BreakText(context, 5 * w + 1, none, "mmmmmmmmmmmm", 0, paint);
        assertEquals("breaks at the width", "0-4:mmmmm|5-9:mmmmm|10-11:mm|", lines(lines));
        // The third char of the second line is index 7; its box runs from 2w to 3w, so x is
        // relative to the line start.
        ShowChar c = lines.get(1).CharsData.get(2);
        assertEquals(7, c.Index);
        assertEquals(w, c.charWidth, 0f);
        assertEquals((int) (2 * w), c.TopLeftPosition.x);
        assertEquals((int) (3 * w), c.BottomRightPosition.x);
        // Without a decorator the row spacing is 10 px, and the expected baseline is 10 + 10 minus
        // the descent.
        float baseline = 10 + 10 - paint.getFontMetrics().descent;
        assertEquals("no decorator: 10 px rows", 10f, lines.get(1).rowSpacing, 0f);
        assertEquals((int) (baseline + paint.getFontMetrics().descent), c.BottomLeftPosition.y);
        // The box top is baseline + ascent + leading; ascent is negative, so the top lies above
        // the baseline.
        assertEquals((int) (baseline + paint.getFontMetrics().ascent + paint.getFontMetrics().leading), c.TopRightPosition.y);

        // The newline stays as the last char of the first line (0-2), and the next line starts at
        // 3.
        assertEquals("a newline ends its line", "0-2:mm\n|3-4:mm|", lines(TextUtil.BreakText(context, 100 * w, none, "mm\nmm", 0, paint)));
        assertEquals("maxLine lines at most", 2, TextUtil.BreakText(context, 5 * w + 1, none, "mmmmmmmmmmmm", 2, paint).size());
        // A width below one glyph yields no lines, and empty text yields null.
        assertEquals("a first char wider than the line", 0, TextUtil.BreakText(context, w / 2, none, "mm", 0, paint).size());
        assertNull(TextUtil.BreakText(context, 100, none, "", 0, paint));

        ArrayList<DecoratorMode> underline = new ArrayList<>();
        TextUtil.modeTranform(Arguments.makeNativeArray(List.of(Map.of("type", "underline", "range", Map.of("from", 0, "to", 2),
                "value", Map.of("color", "#0000FF")))), underline);
        lines = TextUtil.BreakText(context, 1000, underline, "mmmm", 0, paint);
        // An underline as the first decorator leaves the paint at 20 px, so widths stay w.
        assertEquals("a first decorator that is no style leaves the paint", 20f, paint.getTextSize(), 0f);
        assertEquals(10f, lines.get(0).rowSpacing, 0f);
        assertEquals(w, lines.get(0).CharsData.get(3).charWidth, 0f);

        ArrayList<DecoratorMode> style = new ArrayList<>();
        TextUtil.modeTranform(Arguments.makeNativeArray(List.of(Map.of("type", "style", "range", Map.of("from", 0, "to", 1),
                "value", Map.of("color", "#0000FF", "fontSize", 15, "lineHeight", 25)))), style);
        lines = TextUtil.BreakText(context, 1000, style, "mm", 0, paint);
        // The style decorator changes the passed paint itself: fontSize 15 sp becomes 30 px at
        // density 2.
        assertEquals("sp and dp at density 2", 30f, paint.getTextSize(), 0f);
        // lineHeight 25 dp becomes 50 px of row spacing.
        assertEquals(50f, lines.get(0).rowSpacing, 0f);
        assertTrue(lines.get(0).TextHeight > 15);
    }

    /** Records each string drawn and its x. */
    private static class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Float> xs = new ArrayList<>();

        Recorder() {
            // A small bitmap backs the canvas; nothing is painted, since drawText is overridden.
            super(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            xs.add(x);
        }
    }

    @Test
    public void drawLineTextDrawsAtTheStoredPositions() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        // The emoji is a surrogate pair at indices 2-3, so "j" is at index 11 but is the eleventh
        // string drawn.
        ShowLine line = TextUtil.BreakText(context, 1000, new ArrayList<>(), "ab\uD83D\uDE00cdefghij", 0, paint).get(0);
        for (ShowChar c : line.CharsData) {
            // Overwriting the widths after breaking means matching x values can only come from the
            // stored positions, not from summing 10.6 per char.
            c.charWidth = 10.6f;
        }
        Recorder canvas = new Recorder();
        TextUtil.DrawLineText(line, canvas, 20, paint, true);
        assertEquals("a surrogate pair is drawn whole", List.of("a", "b", "\uD83D\uDE00", "c", "d", "e", "f", "g", "h", "i", "j"), canvas.texts);
        assertEquals(line.CharsData.get(2).TopLeftPosition.x, canvas.xs.get(2), 1f);
        // The x drawn for "j" (string 10) must match char 11's stored left edge within a pixel.
        assertEquals("fractional widths don't drift", line.CharsData.get(11).TopLeftPosition.x, canvas.xs.get(10), 1f);
    }

    @Test
    public void annotationMeasuresItsWholeBase() {
        TextPaint base = new TextPaint();
        base.setTextSize(40);
        String text = "mm mm";
        List<ShowLine> lines = TextUtil.BreakText(context, 1000, new ArrayList<>(), text, 0, base);
        ArrayList<DecoratorMode> modes = new ArrayList<>();
        // The ruby covers indices 0-2, the first "mm"; its style sets fontSize 12, which is 24 px
        // at density 2.
        TextUtil.modeTranform(Arguments.makeNativeArray(List.of(Map.of("type", "annotation", "range", Map.of("from", 0, "to", 2),
                "value", Map.of("text", "abcd", "decorator", List.of(Map.of("type", "style", "value", Map.of("fontSize", 12))))))), modes);
        TextPaint annotation = new TextPaint();
        annotation.setTextSize(24);
        // Precondition: "abcd" at 24 px is narrower than "mm" at 40 px.
        assertTrue(annotation.measureText("abcd") < base.measureText("mm"));
        Recorder canvas = new Recorder();
        TextUtil.DrawAnnotation(context, canvas, 1000, modes, text, new TextPaint(), base, lines, 40, 20);
        assertEquals("an annotation narrower than its two base chars is drawn whole", List.of("abcd"), canvas.texts);
    }

    @Test
    public void colorWithHexStringRules() {
        Paint paint = new Paint();
        TextUtil.colorWithHexString(paint, "#FF0000", Color.BLACK);
        assertEquals(Color.RED, paint.getColor());
        TextUtil.colorWithHexString(paint, "#11223344", Color.BLACK);
        // With "#RRGGBBAA" the last pair is alpha: 0x44 alpha over red 0x11, green 0x22, blue
        // 0x33.
        assertEquals("#RRGGBBAA", Color.argb(0x44, 0x11, 0x22, 0x33), paint.getColor());
        // A 3-digit form, a missing '#' and 10 digits all leave the fallback colour.
        for (String other : new String[]{"#123", "FF0000", "#1122334455"}) {
            TextUtil.colorWithHexString(paint, other, Color.GREEN);
            assertEquals(other, Color.GREEN, paint.getColor());
        }
    }
}
