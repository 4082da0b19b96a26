/*
 * Renders decorated text to JPEG snapshots with DHTextViewModule, crops images with clipImage,
 * then decodes the files written and inspects their pixels. snap builds the same decorated text
 * each time and stores the callback arguments in result; read checks there was no error, reads and
 * deletes the file, checks the JPEG start bytes and checks that the reported size matches the
 * bitmap in dp. Colours are matched by thresholds, not exact values, because JPEG compression
 * shifts them. Native graphics mode makes drawing produce real pixels.
 */
package com.syralia.rubyText;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.syralia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** DHTextViewModule's snapshots through the module DHTextViewPackage makes; real JPEG bytes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DHTextViewModuleTest {
    // 12 lines of 30 px: content height 100 + 360; the text is drawn 20 px down
    static final String TEXT = String.join("\n", "Line zero has a blue underline", "one", "two", "three", "four",
            "five", "six is underlined too", "seven", "eight", "nine", "ten", "eleven is the last");

    /**
     * Fetched fresh for each test from the running app's React context.
     */
    private DHTextViewModule module;
    /**
     * Arguments of the last callback: the error alone, or null, the file URL, and the width and
     * height in dp.
     */
    private Object[] result;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        module = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext()
                .getNativeModule(DHTextViewModule.class);
    }

    private Bitmap snap(int from, int to, int snapHeight) throws Exception {
        result = null;
        List<Object> decorators = List.of(DHTextViewTest.STYLE,
                DHTextViewTest.deco("underline", 0, 4, Map.of("color", "#0000FF", "width", 3)),
                DHTextViewTest.deco("underline", 55, 58, Map.of("color", "#0000FF", "width", 3)),
                DHTextViewTest.deco("annotation", 5, 9, Map.of("text", "ru", "suffix", "2", "decorator",
                        List.of(DHTextViewTest.deco("style", 0, 4, Map.of("color", "#00FF00", "fontSize", 14, "fontFamily", "ShouShuti"))))));
        ReadableMap params = Arguments.makeNativeMap(Map.of("text", TEXT, "decorators", decorators,
                "contentInsets", Map.of("left", 10, "right", 10, "top", 20, "bottom", 20),
                "range", Map.of("from", from, "to", to), "snapWidth", 300, "snapHeight", snapHeight));
        // The callback is expected to run before getSnap returns, since result is read right away.
        module.getSnap(params, args -> result = args);
        // On an error snap returns null and leaves result for the caller to read the message.
        return result[0] != null ? null : read();
    }

    private Bitmap read() throws Exception {
        assertNull(result[0]);
        File file = new File(((String) result[1]).substring("file://".length()));
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(file.delete());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(bytes, 2));
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The module reports its size in dp: under xhdpi (density 2) the 100x50 px band must
        // report 50 and 25.
        assertEquals("size in dp", List.of(Math.round(bitmap.getWidth() / density), Math.round(bitmap.getHeight() / density)),
                List.of(result[2], result[3]));
        return bitmap;
    }

    /** Rows holding blue (underline) pixels. */
    private static List<Integer> blueRows(Bitmap bitmap) {
        List<Integer> rows = new ArrayList<>();
        // A row is recorded once, at its first blue pixel, thanks to the break.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.blue(p) > 180 && Color.red(p) < 90 && Color.green(p) < 90) {
                    rows.add(y);
                    break;
                }
            }
        }
        return rows;
    }

    private static int countColour(Bitmap bitmap, int channel) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                int[] rgb = {Color.red(p), Color.green(p), Color.blue(p)};
                // channel 0 is red, 1 green, 2 blue; a pixel counts when that channel exceeds the
                // larger of the other two by more than 80.
                if (rgb[channel] - Math.max(rgb[(channel + 1) % 3], rgb[(channel + 2) % 3]) > 80) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void getSnapWritesTheDecoratedTextAsJpeg() throws Exception {
        // snapHeight 1000 is more than the content height, so the whole content is rendered, 300
        // by 460.
        Bitmap full = snap(0, 4, 1000);
        assertEquals(List.of(300, 460), List.of(full.getWidth(), full.getHeight()));
        // More than 1000 clearly red pixels and more than 20 clearly green ones from the
        // annotation's style.
        assertTrue(countColour(full, 0) > 1000);
        assertTrue(countColour(full, 1) > 20);
        assertEquals(List.of(46, 47, 48, 226, 227, 228), blueRows(full));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void clipImageWritesTheBandBetweenFromAndTo() throws Exception {
        // Red above row 100 and blue below; from 0.5 to 0.75 of 200 rows selects rows 100 to 149,
        // so all 100x50 pixels must be blue.
        Bitmap source = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int y = 100; y < 200; y++) {
            for (int x = 0; x < 100; x++) {
                source.setPixel(x, y, Color.BLUE);
            }
        }
        File file = File.createTempFile("source", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        module.clipImage(Arguments.makeNativeMap(Map.of("from", 0.5, "to", 0.75, "url", "file://" + file)), args -> result = args);
        Bitmap band = read();
        assertEquals(List.of(100, 50), List.of(band.getWidth(), band.getHeight()));
        assertEquals(100 * 50, countColour(band, 2));

        result = null;
        // An unreadable URL returns an error string in result[0] instead of a file.
        module.clipImage(Arguments.makeNativeMap(Map.of("from", 0.0, "to", 1.0, "url", "file:///no/such.png")), args -> result = args);
        assertEquals("no image: an error", "clipImage: the image can't be read", result[0]);
        file.delete();
    }

    @Test
    public void getSnapCropBranches() throws Exception {
        // the full snapshot (content shorter than snapHeight) has underlines on rows 46-48 and 226-228
        Bitmap top = snap(0, 4, 200);
        // The range's line is near the top, so the crop starts at row 0 and the underline stays at
        // row 46.
        assertEquals("range near the top: rows 0-199", List.of(200, 46), List.of(top.getHeight(), blueRows(top).get(0)));
        Bitmap middle = snap(55, 58, 200);
        // The underline moves from row 226 to 126, so the 200-row window starts at row 100.
        assertEquals("range in the middle: its line's centre (200) in the middle", List.of(200, 126),
                List.of(middle.getHeight(), blueRows(middle).get(0)));
        Bitmap end = snap(112, 116, 300);
        assertEquals("range near the end: the last 300 rows", List.of(300, 66), List.of(end.getHeight(), blueRows(end).get(0)));
        // An end two characters past the text makes snap return null with the error message in
        // result.
        assertNull(snap(0, TEXT.length() + 2, 200));
        assertEquals("range past the text: an error", "getSnap: the range is past the text", result[0]);
    }
}
