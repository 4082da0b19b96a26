/*
 * Tests drive a DHTextView as React Native would, through the view manager registered in the app's
 * host. Each view gets text, a line limit, decorators, colours and an optional selection rule,
 * then joins the activity, and the main looper is idled so it measures and breaks into lines.
 * Touches go to points read from each measured ShowChar's corners. A stub RCTEventEmitter records
 * every emitted event into the parallel lists names and events, which the tests read back, mostly
 * through last. Drawing is checked by rendering into bitmaps and collecting pixels of one colour,
 * and the shadow node's height is checked against widths measured with a Paint.
 */
package com.syralia.rubyText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.syralia.MainActivity;
import com.syralia.utils.TextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** DHTextView through the view manager and shadow node that DHTextViewPackage makes; real text widths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DHTextViewTest {
    /**
     * Worked indices used below: "Hello" is 0-4 and "world" 6-10 with the comma at 11, "this" is
     * 13-16, "fine" 21-24, the blank 26, "A" 27, the ';' 87 and "end" 89-91, 92 chars in all;
     * ranges in events are from-inclusive, to-exclusive.
     */
    static final String TEXT = "Hello world, this is fine. A much longer sentence that goes on and on past thirty chars; end";
    /**
     * The range 0-400 covers every text used here, even TEXT doubled (185 chars); lineHeight 30
     * gives the 30 px rows the tests expect.
     */
    static final Map<String, Object> STYLE = deco("style", 0, 400, Map.of("color", "#FF0000", "fontSize", 16, "lineHeight", 30));

    private MainActivity activity;
    private ReactApplicationContext rc;
    private DHTextViewManager vm;
    /**
     * Kept in step with events: entry i of names is the name of event i, in the order the view
     * emitted them.
     */
    private final List<String> names = new ArrayList<>();
    private final List<ReadableMap> events = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        rc = host.getReactContext();
        // Routes the view's JS events into the two lists instead of to the JS side.
        rc.registerJSModule(RCTEventEmitter.class, (tag, name, event) -> {
            names.add(name);
            events.add(event);
        });
        // get() fails the setup if no manager named DHTextView is registered.
        vm = (DHTextViewManager) host.getViewManagers().stream().filter(v -> v.getName().equals("DHTextView")).findFirst().get();
    }

    /**
     * Builds the map shape a decorator prop takes; Map.of rejects null keys and values, so every
     * field must be given.
     */
    static Map<String, Object> deco(String type, int from, int to, Map<String, Object> value) {
        return Map.of("type", type, "range", Map.of("from", from, "to", to), "value", value);
    }

    /**
     * Builds and shows a view through the manager's setters; STYLE always comes first in the
     * decorator array, and a null rule leaves the view's default selection rule in place.
     */
    @SafeVarargs
    private DHTextView show(String text, int lines, String rule, Map<String, Object>... decorators) {
        DHTextView view = vm.createView(new ThemedReactContext(rc, activity));
        vm.setText(view, text);
        vm.setNumberOfLines(view, lines);
        List<Object> all = new ArrayList<>(List.of(STYLE));
        all.addAll(Arrays.asList(decorators));
        vm.setDecorator(view, Arguments.makeNativeArray(all));
        vm.setSelectionColor(view, Color.YELLOW);
        vm.setSelectionPinColor(view, Color.BLUE);
        if (rule != null) {
            vm.setRegOfSelection(view, rule);
        }
        // Full width and 400 px high, so the width of a line depends on the activity's window.
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // Running the posted layout work fills mLinseData before any test reads character
        // positions.
        idle();
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShowChar charAt(DHTextView view, int index) {
        // Line bounds are inclusive on both ends; an index past the last kept line, such as one
        // cut off by the line limit, ends in the AssertionError below.
        for (ShowLine line : view.mLinseData) {
            if (line.startIndex <= index && index <= line.endIndex) {
                return line.CharsData.get(index - line.startIndex);
            }
        }
        throw new AssertionError(index);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are both 0, so timing comes only from idling the looper between
        // down and up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Touches the right part of a character, where no neighbour's hit box reaches. */
    private void press(DHTextView view, int index, long holdMs) {
        ShowChar c = charAt(view, index);
        touch(view, MotionEvent.ACTION_DOWN, c.TopRightPosition.x - 1, c.BottomLeftPosition.y - 2);
        // A hold of 0 gives a tap; a hold past the long-press timeout lets the view's posted
        // long-press work run before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        touch(view, MotionEvent.ACTION_UP, c.TopRightPosition.x - 1, c.BottomLeftPosition.y - 2);
        idle();
    }

    /** Taps just right of a character, which a blank after narrow punctuation needs. */
    private void tapRightOf(DHTextView view, int index) {
        ShowChar c = charAt(view, index);
        touch(view, MotionEvent.ACTION_DOWN, c.TopRightPosition.x + 1, c.BottomLeftPosition.y - 2);
        touch(view, MotionEvent.ACTION_UP, c.TopRightPosition.x + 1, c.BottomLeftPosition.y - 2);
        idle();
    }

    /** Taps below the text, away from the selection handles. */
    private void tapOff(DHTextView view) {
        // (5, 300) lies below every text row these tests lay out, so it hits no character and no
        // handle.
        touch(view, MotionEvent.ACTION_DOWN, 5, 300);
        touch(view, MotionEvent.ACTION_UP, 5, 300);
        idle();
    }

    /**
     * Drags a selection handle so that the finger's test point (40 px above it) lands on the character;
     * tells whether the magnifier showed during the move.
     */
    private boolean drag(DHTextView view, int handle, int index) {
        // The view's first child is the selection overlay, and its children are the handles: 0
        // moves the start and 1 the end, as the drags in
        // longPressSelectsACharacterAndHandlesMoveItsEnds show.
        View cursor = ((ViewGroup) view.getChildAt(0)).getChildAt(handle);
        int[] window = new int[2];
        view.getLocationInWindow(window);
        ShowChar c = charAt(view, index);
        // Adds the view's window offset because the move is read in window coordinates, and 40 px
        // because the handle tests a point 40 px above the finger.
        float x = c.TopRightPosition.x - 1 + window[0], y = c.BottomLeftPosition.y - 2 + window[1] + 40;
        // The down point is in the handle's own coordinates; only the move's position picks the
        // character.
        touch(cursor, MotionEvent.ACTION_DOWN, 1, 1);
        touch(cursor, MotionEvent.ACTION_MOVE, x, y);
        // Read before the up, since the magnifier hides when the finger lifts.
        boolean magnifier = shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing();
        touch(cursor, MotionEvent.ACTION_UP, x, y);
        idle();
        return magnifier;
    }

    private String last(String name) {
        // The latest event of that name wins; the message lists every name seen if it never came.
        int i = names.lastIndexOf(name);
        assertTrue(name + " in " + names, i >= 0);
        ReadableMap range = events.get(i).getMap("range");
        return range.getInt("from") + "-" + range.getInt("to");
    }

    /** Pixel indices of the drawn view whose colour is mostly the given channel (0 red, 1 green, 2 blue). */
    private static List<Integer> pixels(View view, int channel, int fromRow) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A white background keeps undrawn pixels from matching any channel.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        List<Integer> found = new ArrayList<>();
        for (int y = fromRow; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                int[] rgb = {Color.red(p), Color.green(p), Color.blue(p)};
                // One channel above 180 and both others below 90; for example #FF0000 text matches
                // channel 0 and the #00C000 ruby matches channel 1.
                if (rgb[channel] > 180 && rgb[(channel + 1) % 3] < 90 && rgb[(channel + 2) % 3] < 90) {
                    // Encodes a pixel as y * 10000 + x, one number per pixel while the view is
                    // narrower than 10000 px, so two drawings compare as lists.
                    found.add(y * 10000 + x);
                }
            }
        }
        return found;
    }

    @Test
    public void textWithDecoratorsMeasuresIntoLinesAndDraws() {
        Map<String, Object> underline = deco("underline", 6, 11, Map.of("color", "#0000FF", "width", 2));
        Map<String, Object> ruby = deco("annotation", 13, 17, Map.of("text", "ruby", "suffix", "2", "decorator",
                List.of(deco("style", 0, 4, Map.of("color", "#00C000", "fontSize", 12, "fontFamily", "ShouShuti")))));
        Map<String, Object> plainRuby = deco("annotation", 13, 17, Map.of("text", "ruby", "suffix", "2", "decorator",
                List.of(deco("style", 0, 4, Map.of("color", "#00C000", "fontSize", 12)))));
        String text = TEXT + " " + TEXT;
        // No line limit (0) lets the doubled text run to four lines.
        assertEquals(4, show(text, 0, null, underline, ruby).mLinseData.size());
        DHTextView two = show(text, 2, null, underline, ruby);

        assertEquals(2, two.mLinseData.size());
        vm.setText(two, "Short.");
        idle();
        // Setting new text breaks it again; "Short." fits in one line.
        assertEquals("a new text is broken again", "Short.", two.mLinseData.get(0).getLineData());
        vm.setText(two, text);
        vm.setNumberOfLines(two, 0);
        idle();
        // Raising the limit back to unlimited restores all four lines.
        assertEquals(4, two.mLinseData.size());
        vm.setNumberOfLines(two, 2);
        idle();
        assertEquals(30f, two.mLinseData.get(1).rowSpacing, 0f);
        // Red glyphs from row 30 on show that the second 30 px row is drawn.
        assertTrue(pixels(two, 0, 30).size() > 100);
        // Nothing red from row 61 down: with a limit of 2 only rows 0-59 carry text.
        assertEquals(List.of(), pixels(two, 0, 61));
        // Blue pixels come from the 2 px underline under "world".
        assertTrue(pixels(two, 2, 0).size() > 20);
        List<Integer> green = pixels(two, 1, 0);
        assertTrue(green.size() > 10);
        // The same ruby without its fontFamily draws different green pixels, so the family is
        // applied to the annotation.
        assertNotEquals(green, pixels(show(text, 2, null, underline, plainRuby), 1, 0));
    }

    @Test
    public void tapSelectsTheSentenceOrPressesAnAction() {
        DHTextView view = show(TEXT, 0, null, deco("action", 21, 25, Map.of()));
        // Index 6 is the "w" of "world"; a tap selects "Hello world", 0-11, and sends quickPress.
        press(view, 6, 0);
        assertEquals(List.of("quickPress"), names);
        assertEquals("0-11", last("quickPress"));
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        // startY and endY are screen coordinates: the top of the first selected char and the
        // bottom of the last (index 10), plus the view's screen y.
        assertEquals(charAt(view, 0).TopLeftPosition.y + screen[1], events.get(0).getInt("startY"));
        assertEquals(charAt(view, 10).BottomRightPosition.y + screen[1], events.get(0).getInt("endY"));
        // The selection adds one overlay child to the view.
        assertEquals(1, view.getChildCount());

        tapOff(view);
        // Tapping away sends hideMenu and removes the overlay.
        assertEquals("hideMenu", names.get(1));
        assertEquals(0, view.getChildCount());
        // Index 23 lies in the action range 21-25 ("fine"), so the tap sends textPress with that
        // range and selects nothing.
        press(view, 23, 0);
        assertEquals("21-25", last("textPress"));
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void longPressSelectsACharacterAndHandlesMoveItsEnds() {
        DHTextView view = show(TEXT, 0, null);
        // Holding 50 ms past the long-press timeout makes it a long press.
        press(view, 29, ViewConfiguration.getLongPressTimeout() + 50);
        assertEquals(List.of("onLongPressGrant", "showMenu"), names);
        // A long press selects only the pressed char, the "m" at 29.
        assertEquals("29-30", last("showMenu"));
        ReadableMap frame = events.get(1).getMap("frame");
        assertEquals(charAt(view, 29).TopLeftPosition.x, frame.getDouble("x"), 0);
        // The menu frame sits on the char's left edge and is its width, within a pixel.
        assertEquals(charAt(view, 29).charWidth, frame.getDouble("width"), 1);

        // Moving the end handle onto index 41 sets the end to 42 and hides the menu while
        // dragging.
        assertTrue(drag(view, 1, 41));
        assertEquals("hideMenu", names.get(2));
        assertEquals("29-42", last("showMenu"));
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        // Moving the start handle onto index 27 keeps the end at 42.
        drag(view, 0, 27);
        assertEquals("27-42", last("showMenu"));

        // The hideSelection command behaves like a tap away: hideMenu and no overlay left.
        vm.receiveCommand(view, vm.getCommandsMap().get("hideSelection"), null);
        assertEquals("hideMenu", names.get(names.size() - 1));
        assertEquals(0, view.getChildCount());
        // sharePic is only run here; the test passes if it does not throw.
        vm.receiveCommand(view, vm.getCommandsMap().get("sharePic"), null);
    }

    @Test
    public void shadowNodeMeasuresTwentyPlusRowSpacingPerLine() {
        String text = "m".repeat(66);
        DHTextViewShadowNode node = vm.createShadowNodeInstance();
        node.setThemedContext(new ThemedReactContext(rc, activity));
        node.setContenText(text);
        node.setDecorator(Arguments.makeNativeArray(List.of(STYLE)));
        // The expected width below takes 40 dp off the display width, so this value is read as dp
        // per side, and the 280 passed to calculateLayout is not what sets the line width.
        node.setPaddingHorizontal(20);
        node.calculateLayout(280, Float.NaN);

        Paint paint = new Paint();
        paint.setTextSize(TextUtil.sp2px(activity, 16));
        float width = activity.getResources().getDisplayMetrics().widthPixels - TextUtil.dip2px(activity, 40);
        // Whole "m" glyphs per line; 66 chars at, for example, 20 per line make ceil(66 / 20) = 4
        // lines.
        int perLine = (int) (width / paint.measureText("m"));
        int lines = (text.length() + perLine - 1) / perLine;
        // The expected height is 20 plus one lineHeight in dp per line, for example 20 + 4 * 30
        // dp.
        assertEquals(20 + TextUtil.dip2px(activity, 30) * lines, node.getLayoutHeight(), 0f);

        node.setContenText(text + text);
        // Both text and decorator change, so the node must measure again with lineHeight 40.
        node.setDecorator(Arguments.makeNativeArray(List.of(deco("style", 0, 400, Map.of("color", "#FF0000", "fontSize", 16, "lineHeight", 40)))));
        node.calculateLayout(280, Float.NaN);
        lines = (2 * text.length() + perLine - 1) / perLine;
        assertEquals("new text and decorator", 20 + TextUtil.dip2px(activity, 40) * lines, node.getLayoutHeight(), 0f);
    }

    @Test
    public void selectionRuleBranches() {
        // The appended " \n  x" puts a blank at 92, a newline at 93 and two more spaces before the
        // x.
        DHTextView view = show(TEXT + " \n  x", 0, null);
        press(view, 29, 0);
        // From index 29 the default rule selects from the sentence start at 27 and grows the tail
        // to 30 chars, ending at 57.
        assertEquals("nearer head passes: from the sentence start, then the tail grows", "27-57", last("quickPress"));
        tapOff(view);
        press(view, 83, 0);
        // Index 83 is near the ';' at 87, so the selection ends at 87 and its head grows back to
        // 57, 30 chars again.
        assertEquals("nearer tail passes: up to the sentence end, then the head grows", "57-87", last("quickPress"));
        tapOff(view);
        press(view, 89, 0);
        // "end" at 89-91 is selected without the blank at 92 or the newline.
        assertEquals("trailing spaces and the line end are left out", "89-92", last("quickPress"));

        // The rule accepts 1 to 10 chars that are not line breaks.
        view = show(TEXT, 0, "^[^\\n\\r]{1,10}$");
        press(view, 55, 0);
        // 55-65 is ten chars, the most the rule allows.
        assertEquals("neither side passes: the tail grows while the rule holds", "55-65", last("quickPress"));
        tapOff(view);
        press(view, 6, 0);
        // Ten chars ending before the comma at 11, so the head starts at 1.
        assertEquals("the tail passes: the head grows", "1-11", last("quickPress"));
        tapOff(view);
        // The first tapOff above hid the selection; a second one must send no event.
        int count = names.size();
        tapOff(view);
        assertEquals("a tap off the text sends nothing", count, names.size());
    }

    @Test
    public void tapsAtALongSentenceEdgeSelectWithinIt() {
        DHTextView view = show(TEXT, 0, null);
        press(view, 86, 0);
        // Index 86 is the last char before the ';' at 87.
        assertEquals("its last char: 30 chars, without the ';'", "57-87", last("quickPress"));
        tapOff(view);
        // The blank at 26 is narrow, so the tap lands just right of the '.' at 25.
        tapRightOf(view, 26);
        assertEquals("the blank before it", "27-57", last("quickPress"));
        // In this text "thirty" ends at 53, "in" is 55-56 and the '?' is at 61.
        view = show("A much longer sentence that goes on and on past thirty in all? end", 0, null);
        press(view, 61, 0);
        // Pressing the '?' gives the 30 chars before it, 31-61.
        assertEquals("the '?' that ends it", "31-61", last("quickPress"));
    }

    @Test
    public void selectTextViewsCoverTheRangeAndHandlesMoveEveryWay() {
        DHTextView view = show(TEXT, 0, null);
        ShowChar first = charAt(view, 0), end = charAt(view, 10);
        SelectTextView region = new SelectTextView(activity);
        // A selection region from char 0 to char 10, with the status bar height passed as the y of
        // the offset pair.
        region.config(activity.getWindow(), first, end, new int[]{0, region.statusBarHeight});
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        region.onDraw(new Canvas(bitmap));
        // Pixels just inside the bottom-left of the first char and the bottom-right of the last
        // must be painted, so the region spans both ends.
        assertNotEquals(Color.WHITE, bitmap.getPixel(first.BottomLeftPosition.x + 1, first.BottomLeftPosition.y - 1));
        assertNotEquals(Color.WHITE, bitmap.getPixel(end.BottomRightPosition.x - 1, end.BottomRightPosition.y - 1));

        // A handle built directly over the view's lines, with its boolean flag false.
        SelectTextCursorView handle = new SelectTextCursorView(activity, view, false, view.mLinseData);
        int[] window = new int[2];
        view.getLocationInWindow(window);
        ShowChar c = charAt(view, 6);
        // The down at (400, 400) puts the move to char 6, plus the window offset and the 40 px
        // test-point offset, up and to the left of it.
        touch(handle, MotionEvent.ACTION_DOWN, 400, 400);
        touch(handle, MotionEvent.ACTION_MOVE, c.BottomLeftPosition.x + 1 + window[0], c.BottomLeftPosition.y - 2 + window[1] + 40);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // The handle itself is the content of the shown popup.
        assertTrue("dragged up and left", popup != null && popup.getContentView() == handle && popup.isShowing());
    }
}
