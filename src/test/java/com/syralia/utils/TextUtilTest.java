package com.syralia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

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
        float w = paint.measureText("m");
        ArrayList<DecoratorMode> none = new ArrayList<>();

        List<ShowLine> lines = TextUtil.BreakText(context, 5 * w + 1, none, "mmmmmmmmmmmm", 0, paint);
        assertEquals("breaks at the width", "0-4:mmmmm|5-9:mmmmm|10-11:mm|", lines(lines));
        ShowChar c = lines.get(1).CharsData.get(2);
        assertEquals(7, c.Index);
        assertEquals(w, c.charWidth, 0f);
        assertEquals((int) (2 * w), c.TopLeftPosition.x);
        assertEquals((int) (3 * w), c.BottomRightPosition.x);
        float baseline = 10 + 10 - paint.getFontMetrics().descent;
        assertEquals("no decorator: 10 px rows", 10f, lines.get(1).rowSpacing, 0f);
        assertEquals((int) (baseline + paint.getFontMetrics().descent), c.BottomLeftPosition.y);
        assertEquals((int) (baseline + paint.getFontMetrics().ascent + paint.getFontMetrics().leading), c.TopRightPosition.y);

        assertEquals("a newline ends its line", "0-2:mm\n|3-4:mm|", lines(TextUtil.BreakText(context, 100 * w, none, "mm\nmm", 0, paint)));
        assertEquals("maxLine lines at most", 2, TextUtil.BreakText(context, 5 * w + 1, none, "mmmmmmmmmmmm", 2, paint).size());
        assertEquals("a first char wider than the line", 0, TextUtil.BreakText(context, w / 2, none, "mm", 0, paint).size());
        assertNull(TextUtil.BreakText(context, 100, none, "", 0, paint));

        ArrayList<DecoratorMode> style = new ArrayList<>();
        TextUtil.modeTranform(Arguments.makeNativeArray(List.of(Map.of("type", "style", "range", Map.of("from", 0, "to", 1),
                "value", Map.of("color", "#0000FF", "fontSize", 15, "lineHeight", 25)))), style);
        lines = TextUtil.BreakText(context, 1000, style, "mm", 0, paint);
        assertEquals("sp and dp at density 2", 30f, paint.getTextSize(), 0f);
        assertEquals(50f, lines.get(0).rowSpacing, 0f);
        assertTrue(lines.get(0).TextHeight > 15);
    }

    @Test
    public void colorWithHexStringRules() {
        Paint paint = new Paint();
        TextUtil.colorWithHexString(paint, "#FF0000", Color.BLACK);
        assertEquals(Color.RED, paint.getColor());
        TextUtil.colorWithHexString(paint, "#11223344", Color.BLACK);
        assertEquals("#RRGGBBAA", Color.argb(0x44, 0x11, 0x22, 0x33), paint.getColor());
        for (String other : new String[]{"#123", "FF0000", "#1122334455"}) {
            TextUtil.colorWithHexString(paint, other, Color.GREEN);
            assertEquals(other, Color.GREEN, paint.getColor());
        }
    }
}
