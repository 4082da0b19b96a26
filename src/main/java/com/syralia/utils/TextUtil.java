/*
 * Lays out a string into lines that fit a given width, records a box for each character, and draws
 * those lines on a Canvas along with underline and annotation decorations. Decoration specs arrive
 * as a React Native ReadableArray, and modeTranform turns them into DecoratorMode objects.
 * BreakText measures one line at a time with a Paint, applying the first style mode's size, color
 * and line spacing, and stores each character's corner points in ShowLine objects. DrawUnderLine
 * and DrawAnnotation read those stored x values and line indices, so layout must run before them,
 * and they place rows on a fixed rowSpacing pitch. The paints passed in keep the size, color and
 * typeface these methods set, and a static Typeface cache is the only shared state.
 */
package com.syralia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.syralia.rubyText.BreakResult;
import com.syralia.rubyText.DecoratorMode;
import com.syralia.rubyText.ShowChar;
import com.syralia.rubyText.ShowLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so nothing is held per instance apart from the shared fontCache.
 */
public class TextUtil
{
    /**
     * Filled lazily by getShouShuTi and kept for the rest of the process once a load succeeds. A
     * failed load leaves it null, so the next call tries the asset again.
     */
    private static Typeface fontCache;

    /**
     * 将文字按宽度分行，并计算每个字的位置
     */
    public static List<ShowLine> BreakText(Context mContext, float width, ArrayList<DecoratorMode> mode, String text, int maxLine, Paint paint)
    {
        // Each ShowLine keeps inclusive whole-text indices startIndex..endIndex, and its ShowChar
        // entries are in text order.
        List<ShowLine> lines = new ArrayList<>();

        // An empty or null text returns null, not an empty list, so callers must handle null.
        if(TextUtils.isEmpty(text)){
            return null;
        }

        float currentY = 0;
        int contentNum = 0; //显示的内容数
        int lineContentNum = 0; //显示的内容数
        String userText = text;
        // The loop usually ends when the remainder passed to the overload is empty. That overload
        // returns null for zero chars, which reaches the else branch and breaks.
        while (contentNum < text.length())
        {
            // maxLine <= 0 means no limit; otherwise at most maxLine lines are laid out.
            if (maxLine > 0)
            {
                if (lines.size() >= maxLine)
                {
                    break;
                }
            }

            // userText is the remainder starting at lineContentNum. lineContentNum is passed along
            // so the overload can compare mode ranges against whole-text positions.
            BreakResult result = BreakText(mContext, mode, userText, width, lineContentNum, paint);
            if (result != null && result.HasData())
            {
                //每一行的数据
                ShowLine lineData = new ShowLine();
                //字体测试的原始高度
                lineData.TextHeight = result.textHeight;
                //当前行的行距
                lineData.rowSpacing = result.rowSpacing;
                //每一个字的数据
                lineData.CharsData = result.showChars;
                //字的起始位置
                lineData.startIndex = lineContentNum;
                // endIndex is inclusive. A first line of 3 chars gives start 0 and end 2, and the
                // next line starts at 3.
                lineData.endIndex = lineData.startIndex + result.ChartNums - 1;
                //下一行的起始下标
                lineContentNum = lineData.endIndex + 1;
                lines.add(lineData);

                //算出另一行的起始位置
                currentY += result.rowSpacing;
                // currentY is the baseline of the line. On the first line it is raised by the
                // descent, so with rowSpacing 40 and descent 10 the baselines are 30, 70, 110, and
                // so on.
                if (lineData.startIndex == 0)
                {
                    currentY -= paint.getFontMetrics().descent;
                }

                //计算每个文字的位置大小数据
                float nextX = 0;
                // The x values are running sums of stored widths, truncated to int. The y values
                // use the paint's metrics as the overload left them, which may include a style
                // text size.
                for (ShowChar data : lineData.CharsData)
                {
                    float valueToAddX = data.charWidth;
                    //文字的X坐标
                    float charStartX = nextX;
                    nextX += valueToAddX;

                    data.TopLeftPosition = new Point();
                    data.TopLeftPosition.x = (int) charStartX;
                    // ascent is negative, so the top edge sits above the baseline by ascent plus
                    // leading. The bottom edge sits below it by the descent.
                    data.TopLeftPosition.y = (int) (currentY + paint.getFontMetrics().ascent + paint.getFontMetrics().leading);

                    data.BottomLeftPosition = new Point();
                    data.BottomLeftPosition.x = (int) charStartX;
                    data.BottomLeftPosition.y = (int) (currentY + paint.getFontMetrics().descent);

                    data.TopRightPosition = new Point();
                    data.TopRightPosition.x = (int) (charStartX + valueToAddX);
                    data.TopRightPosition.y = (int) (currentY + paint.getFontMetrics().ascent + paint.getFontMetrics().leading);

                    data.BottomRightPosition = new Point();
                    data.BottomRightPosition.x = (int) (charStartX + valueToAddX);
                    data.BottomRightPosition.y = (int) (currentY + paint.getFontMetrics().descent);
                }
                // After the last line, contentNum can be less than text.length(). The loop then
                // runs once more with an empty substring, which ends it.
                contentNum = lineData.endIndex;
                userText = text.substring(lineContentNum);
            }
            else
            {
                break;
            }
        }

        //为所有文字按顺序编号
        int index = 0;
        // Numbering runs across all lines, so Index is each character's position among the
        // laid-out characters, starting at 0.
        for (ShowLine line : lines)
        {
            for (ShowChar data:line.CharsData){
                data.Index = index;
                index++;
            }
        }

        return lines;
    }

    /**
     * Convenience overload that splits the remaining text into chars and lays out one line.
     */
    public static BreakResult BreakText(Context context, ArrayList<DecoratorMode> modes, String text, float width, int contentNum, Paint paint)
    {
        return BreakText(context, modes, text.toCharArray(), width, contentNum, paint);
    }

    /**
     * Measures chars from the start until the next one would pass width or a newline is taken. It
     * returns how many chars the line holds (ChartNums), their widths, and the last rowSpacing and
     * text height seen. contentNum is the whole-text index of chars[0]. The paint's color and size
     * are changed while measuring.
     */
    public static BreakResult BreakText(Context context, ArrayList<DecoratorMode> modes, char[] chars, float width, int contentNum, Paint paint)
    {
        if (chars == null || chars.length == 0)
        {
            return null;
        }
        //初始化参数
        int HaveShowCount = 0;
        float TempWidth = 0;
        BreakResult mBreakResult = new BreakResult();
        mBreakResult.showChars = new ArrayList<ShowChar>();
        // Starts from the paint's current size. A style mode overwrites it, and that value is what
        // the paint is reset to after each char.
        float initialTextsize = paint.getTextSize();
        int initialColor = paint.getColor();
        // Without modes the line pitch defaults to 10 px and fontHeight stays 0.
        float rowSpacing = 10;

        int emojiCount = 0;
        float fontHeight = 0;
        for (char data : chars)
        {
            // Only the first mode is read, and only when its type is "style". Both branches apply
            // its fontSize, color and lineHeight. Range indices are in whole-text positions, which
            // is why contentNum is added.
            if(modes.size() > 0) {
                int modeFrom = modes.get(0).range.from;
                int modeTo = modes.get(0).range.to;
                // Both ends are inclusive. With range 2..4 and contentNum 3, the chars at local
                // positions 0 and 1 are in range.
                if (contentNum + HaveShowCount >= modeFrom && contentNum + HaveShowCount <= modeTo) {
                    if (modes.get(0).type.equals("style")) {
                        initialTextsize = sp2px(context, modes.get(0).value.style.fontSize);//字体大小
                        colorWithHexString(paint, modes.get(0).value.style.color, initialColor);//颜色
                        rowSpacing = dip2px(context, modes.get(0).value.style.lineHeight);//行距
                        paint.setTextSize(initialTextsize);
                    }
                } else if (modes.get(0).type.equals("style")) {
                    initialTextsize = sp2px(context, modes.get(0).value.style.fontSize);//字体大小
                    colorWithHexString(paint, modes.get(0).value.style.color, initialColor);//颜色
                    rowSpacing = dip2px(context, modes.get(0).value.style.lineHeight);//行距
                    paint.setTextSize(initialTextsize);
                }

                // Height of the bounds of a fixed two-character sample string at the current size.
                // It is measured again for every char while modes exist.
                Rect bounds = new Rect();
                String text = "测试";
                paint.getTextBounds(text, 0, text.length(), bounds);
                fontHeight = bounds.height();
            }
            // These are rewritten on every iteration, so the result carries the values from the
            // last char examined.
            mBreakResult.rowSpacing = rowSpacing;
            mBreakResult.textHeight = fontHeight;
            float length = paint.measureText(String.valueOf(data));
            //带表情符的字符串
            if (isEmojiCharacter(data))
            {
                if (emojiCount == 0)
                {
                    // The first char of two consecutive matches gets a fixed width of px2dp(33),
                    // for example 11 at density 3. The second keeps its measured width, because
                    // emojiCount toggles back to 0.
                    length = TextUtil.px2dp(context, 33);
                    emojiCount = 1;
                }
                else
                {
                    emojiCount = 0;
                }
            }
            //超过一行了
            if (TempWidth <= width && TempWidth + length > width)
            {
                mBreakResult.ChartNums = HaveShowCount;
                mBreakResult.IsFullLine = true;
                return mBreakResult;
            }
            else //正常
            {
                // The char is stored before the newline test, so a newline belongs to the line it
                // ends and is counted in ChartNums.
                ShowChar mShowChar = new ShowChar();
                mShowChar.chardata = data;
                mShowChar.charWidth = length;
                mBreakResult.showChars.add(mShowChar);
                TempWidth += length;
                //遇到换行符，换行
                if (data == '\n')
                {
                    // HaveShowCount has not been incremented for the newline yet, hence the + 1.
                    mBreakResult.ChartNums = HaveShowCount + 1;
                    mBreakResult.IsFullLine = true;
                    return mBreakResult;
                }
                HaveShowCount++;
                // Restores the entry color and the current style size after each char. The next
                // char applies the style again when modes exist.
                paint.setColor(initialColor);
                paint.setTextSize(initialTextsize);
            }
        }
        // The whole remainder fit, so every char is on this line. IsFullLine is not set on this
        // path.
        mBreakResult.ChartNums = chars.length;

        return mBreakResult;
    }

    /**
     * Chooses by string length. Length below 6, exactly 6 or above 9 falls back to initialColor,
     * and 7 or 8 goes to Color.parseColor. Length 9 is read as #RRGGBBAA and reordered, so
     * "#11223380" becomes "#80112233". The four channels are then split out of the parsed int and
     * set with setARGB.
     */
    public static void colorWithHexString(Paint mPaint, String color, int initialColor)
    {
        //如果#那么长度就是6
        if (color.length() < 6)
        {
            //长度不足，则设置默认颜色
            mPaint.setColor(initialColor);
        }
        else if (color.length() > 6 && color.length() < 9)
        {
            mPaint.setColor(Color.parseColor(color));
        }
        else if (color.length() == 9)
        {
            //#RRGGBBAA 转为 #AARRGGBB
            String colorStr = color.substring(0, 1) + color.substring(7, 9) + color.substring(1, 7);
            int newColor = Color.parseColor(colorStr);
            int alpha = (newColor & 0xff000000) >>> 24;
            int r = (newColor & 0xff0000) >> 16;
            int g = (newColor & 0xff00) >> 8;
            int b = (newColor & 0xff);
            mPaint.setARGB(alpha, r, g, b);
        }
        else
        {
            mPaint.setColor(initialColor);
        }
    }

    public enum Mode
    {
        Normal,
        PressSelectText,
        SelectMoveForward,
        SelectMoveBack
    }

    /**
     * Appends one DecoratorMode per array entry to modes, reading range, type, and the value
     * fields that match the type. Every entry is appended, even one with no type or an unknown
     * one, so positions in modes follow the array.
     */
    public static void modeTranform(ReadableArray array, ArrayList<DecoratorMode> modes)
    {
        for (int i = 0; i < array.size(); i++)
        {
            DecoratorMode mode = new DecoratorMode();
            if (array.getMap(i).hasKey("range"))
            {
                // Numbers arrive as doubles and are truncated, so 3.9 becomes 3.
                mode.range.to = (int) array.getMap(i).getMap("range").getDouble("to");
                mode.range.from = (int) array.getMap(i).getMap("range").getDouble("from");
            }
            if (array.getMap(i).hasKey("type"))
            {
                mode.type = array.getMap(i).getString("type");
                //style处理过程
                if (mode.type.equals("style"))
                {
                    if (array.getMap(i).getMap("value").hasKey("color"))
                    {
                        mode.value.style.color = array.getMap(i).getMap("value").getString("color");
                    }
                    if (array.getMap(i).getMap("value").hasKey("fontSize"))
                    {
                        mode.value.style.fontSize = array.getMap(i).getMap("value").getInt("fontSize");
                    }
                    if (array.getMap(i).getMap("value").hasKey("lineBreakMode"))
                    {
                        mode.value.style.lineBreakMode = array.getMap(i).getMap("value").getString("lineBreakMode");
                    }
                    if (array.getMap(i).getMap("value").hasKey("fontFamily"))
                    {
                        mode.value.style.fontFamily = array.getMap(i).getMap("value").getString("fontFamily");
                    }
                    if (array.getMap(i).getMap("value").hasKey("lineHeight"))
                    {
                        mode.value.style.lineHeight = array.getMap(i).getMap("value").getInt("lineHeight");
                    }
                }
                //annotation处理过程
                else if (mode.type.equals("annotation"))
                {
                    if (array.getMap(i).getMap("value").hasKey("text"))
                    {
                        mode.value.annotation.text = array.getMap(i).getMap("value").getString("text");
                    }
                    if (array.getMap(i).getMap("value").hasKey("baselineOffset"))
                    {
                        mode.value.annotation.baselineOffset = array.getMap(i).getMap("value").getInt("baselineOffset");
                    }
                    if (array.getMap(i).getMap("value").hasKey("decorator"))
                    {
                        // An annotation's decorator array is read by the same method into that
                        // annotation's own decorator list, so nesting can go any depth.
                        modeTranform(array.getMap(i).getMap("value").getArray("decorator"), mode.value.annotation.decorator);
                    }
                    if (array.getMap(i).getMap("value").hasKey("suffix"))
                    {
                        mode.value.annotation.suffix = array.getMap(i).getMap("value").getString("suffix");
                    }
                }
                //下划线文字处理过程
                else if (mode.type.equals("underline"))
                {
                    if (array.getMap(i).getMap("value").hasKey("color"))
                    {
                        mode.value.underLine.color = array.getMap(i).getMap("value").getString("color");
                    }
                    if (array.getMap(i).getMap("value").hasKey("width"))
                    {
                        mode.value.underLine.width = array.getMap(i).getMap("value").getInt("width");
                    }
                    if (array.getMap(i).getMap("value").hasKey("shape"))
                    {
                        mode.value.underLine.shape = array.getMap(i).getMap("value").getString("shape");
                    }
                }
                //圆圈文字处理过程
                else if (mode.type.equals("action"))
                {

                }
            }
            modes.add(mode);
        }
    }

    /**
     * 画一行文字，返回下一行的纵坐标
     */
    public static float DrawLineText(ShowLine data, Canvas canvas, float nowY, TextPaint paint, boolean finished)
    {
        // lastPoint and nextX both add up the stored widths. lastPoint places the glyphs, while
        // charStartX and nextX feed the stored boxes.
        float lastPoint = 0;
        float nextX = 0;
        String highSurrogate = "";
        float highSurrogatePoint = 0;
        for (ShowChar charData : data.CharsData)
        {
            String charString = String.valueOf(charData.chardata);
            float valueToAddX = charData.charWidth;
            float charStartX = nextX;
            nextX += valueToAddX;
            //文字的X坐标
            // A surrogate pair is drawn as one string where its first half starts.
            if (Character.isHighSurrogate(charData.chardata))
            {
                highSurrogate = charString;
                highSurrogatePoint = lastPoint;
            }
            else if (Character.isLowSurrogate(charData.chardata))
            {
                canvas.drawText(highSurrogate + charString, highSurrogatePoint, nowY, paint);
            }
            else
            {
                canvas.drawText(charString, lastPoint, nowY, paint);
            }
            // When finished is true the boxes are rebuilt from nowY, the actual baseline of this
            // draw, instead of the y that BreakText computed.
            if (finished)
            {

                charData.TopLeftPosition = new Point();
                charData.TopLeftPosition.x = (int) charStartX;
                charData.TopLeftPosition.y = (int) (nowY + paint.getFontMetrics().ascent + paint.getFontMetrics().leading);

                charData.BottomLeftPosition = new Point();
                charData.BottomLeftPosition.x = (int) charStartX;
                charData.BottomLeftPosition.y = (int) (nowY + paint.getFontMetrics().descent);

                charData.TopRightPosition = new Point();
                charData.TopRightPosition.x = (int) (charStartX + valueToAddX);
                charData.TopRightPosition.y = (int) (nowY + paint.getFontMetrics().ascent + paint.getFontMetrics().leading);

                charData.BottomRightPosition = new Point();
                charData.BottomRightPosition.x = (int) (charStartX + valueToAddX);
                charData.BottomRightPosition.y = (int) (nowY + paint.getFontMetrics().descent);
            }
            // The draw position advances in float, like the stored positions.
            lastPoint = lastPoint + charData.charWidth;
        }
        // The next baseline is one rowSpacing of this line lower.
        return nowY + data.rowSpacing;
    }

    /**
     * 画下划线
     */
    public static void DrawUnderLine(Context mContext, Canvas canvas, float mWidth, ArrayList<DecoratorMode> underLineMode, String headerString, TextPaint mPaint, Paint initialPaint, List<ShowLine> mShowLine, float rowSpacing)
    {
        // Each mode of type "underline" is drawn as one or more rounded bars. Other types in the
        // list are passed over.
        for (int underLineModeSize = 0; underLineModeSize < underLineMode.size(); underLineModeSize++)
        {
            if (underLineMode.get(underLineModeSize).type.equals("underline"))
            {
                int lineStart = underLineMode.get(underLineModeSize).range.from;
                // range.to is exclusive, so range 2..5 underlines chars 2, 3 and 4, with lineEnd
                // 4.
                int lineEnd = underLineMode.get(underLineModeSize).range.to - 1;
                if (lineEnd >= headerString.length())
                {
                    // Only this underline is skipped; later underline modes are still drawn.
                    continue;
                }
                //获取下划线文字样式配置
                String lineStartColor = underLineMode.get(underLineModeSize).value.underLine.color;
                float lineHeight = underLineMode.get(underLineModeSize).value.underLine.width;
                String lineShape = underLineMode.get(underLineModeSize).value.underLine.shape;
                // The fallback is the paint's own current color. The new color stays on mPaint
                // after this method.
                colorWithHexString(mPaint, lineStartColor, mPaint.getColor());
                //开始行数,开始点x坐标
                float startLine = 0;
                float startPoint_X = 0;
                //结束行，结束点X坐标
                float endLine = 0;
                float endPoint_X = 0;
                for (int showIndex = 0; showIndex < mShowLine.size(); showIndex++)
                {
                    // Line index ranges do not overlap, so at most one line matches each end. If
                    // none matches, the line index and x stay 0.
                    if (lineStart >= mShowLine.get(showIndex).startIndex && lineStart <= mShowLine.get(showIndex).endIndex)
                    {
                        startPoint_X = mShowLine.get(showIndex).CharsData.get(lineStart - mShowLine.get(showIndex).startIndex).BottomLeftPosition.x;
                        startLine = showIndex;
                    }
                    if (lineEnd >= mShowLine.get(showIndex).startIndex && lineEnd <= mShowLine.get(showIndex).endIndex)
                    {
                        // A right edge x of 0 on a line holding more than one char takes the end
                        // from the previous line instead. It reads that line's char at lineEnd
                        // minus its start minus 1 and makes that line endLine.
                        if (mShowLine.get(showIndex).CharsData.get(lineEnd - mShowLine.get(showIndex).startIndex).BottomRightPosition.x == 0 && mShowLine.get(showIndex).CharsData.size() != 1)
                        {
                            endPoint_X = mShowLine.get(showIndex - 1).CharsData.get(lineEnd - mShowLine.get(showIndex - 1).startIndex - 1).BottomRightPosition.x;
                            endLine = showIndex - 1;
                        }
                        else
                        {
                            // The bar ends 3 px left of the last char's right edge.
                            endPoint_X = mShowLine.get(showIndex).CharsData.get(lineEnd - mShowLine.get(showIndex).startIndex).BottomRightPosition.x - 3;
                            endLine = showIndex;
                        }
                    }
                }
                // This returns from the whole method, so no later underline mode is drawn either.
                if (TextUtils.isEmpty(headerString))
                {
                    return;
                }
                //开始纵坐标位置
                float nowHeight = (rowSpacing - initialPaint.getFontMetrics().descent) + rowSpacing * startLine;
                //如果开始行与结束行相等，直接画矩形
                if (startLine == endLine)
                {
                    // The vertical pitch is the given rowSpacing per line, not each line's own.
                    // Example: rowSpacing 40, descent 10, startLine 2 gives a top edge of 30 + 80 =
                    // 110. The radius is half the thickness, so the ends are fully rounded on API
                    // 21 and later.
                    drawUnderLine(canvas, startPoint_X, nowHeight, endPoint_X, nowHeight + TextUtil.dip2px(mContext, lineHeight), TextUtil.dip2px(mContext, lineHeight) / 2, TextUtil.dip2px(mContext, lineHeight) / 2, mPaint);
                }
                else
                {
                    //如果开始行与结束行不相等，循环画矩形
                    for (int finalIndex = 0; finalIndex <= endLine - startLine; finalIndex++)
                    {
                        if (finalIndex == 0)
                        {
                            drawUnderLine(canvas, startPoint_X, nowHeight, mWidth, nowHeight + TextUtil.dip2px(mContext, lineHeight), TextUtil.dip2px(mContext, lineHeight) / 2, TextUtil.dip2px(mContext, lineHeight) / 2, mPaint);
                        }
                        else
                        {
                            if (finalIndex != endLine - startLine)
                            {
                                drawUnderLine(canvas, 0, nowHeight, mWidth, nowHeight + TextUtil.dip2px(mContext, lineHeight), TextUtil.dip2px(mContext, lineHeight) / 2, TextUtil.dip2px(mContext, lineHeight) / 2, mPaint);
                            }
                            else
                            {
                                drawUnderLine(canvas, 0, nowHeight, endPoint_X, nowHeight + TextUtil.dip2px(mContext, lineHeight), TextUtil.dip2px(mContext, lineHeight) / 2, TextUtil.dip2px(mContext, lineHeight) / 2, mPaint);
                            }
                        }
                        //叠加行距
                        nowHeight += rowSpacing;
                    }
                }
            }
        }
    }

    /**
     * 画下划线，API 21 以下画直角矩形
     *
     * @param canvas 画布
     * @param l      左边X坐标
     * @param t      上边Y坐标
     * @param r      右边X坐标
     * @param b      下边Y坐标
     * @param rx     圆角X半径
     * @param ry     圆角Y半径
     * @param mPaint 画笔
     */
    public static void drawUnderLine(Canvas canvas, float l, float t, float r, float b, float rx, float ry, @NonNull Paint mPaint)
    {
        // The float overload of drawRoundRect exists from API 21 on. Older versions draw square
        // corners, and the radii are not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            canvas.drawRoundRect(l, t, r, b, rx, ry, mPaint);
        }
        else
        {
            canvas.drawRect(l, t, r, b, mPaint);
        }
    }

    /**
     * 画注释文字
     */
    public static void DrawAnnotation(Context mContext, Canvas canvas, float mWidth, ArrayList<DecoratorMode> annotationsMode, String headerString, TextPaint mPaint, Paint initialPaint, List<ShowLine> mShowLine, float rowSpacing, float annotationSize)
    {
        // Each mode of type "annotation" draws its text above the range of main text it covers,
        // starting at the range's first char. A suffix, if present, is drawn at half size.
        for (int i = 0; i < annotationsMode.size(); i++)
        {
            if (annotationsMode.get(i).type.equals("annotation"))
            {
                //开始字节
                int lineStart = annotationsMode.get(i).range.from;
                //结束字节
                int lineEnd = annotationsMode.get(i).range.to - 1;
                // range.to is exclusive here too, so lineEnd is the last annotated char.
                if (lineEnd >= headerString.length())
                {
                    continue;
                }
                String annotationsText = annotationsMode.get(i).value.annotation.text;
                //注释文字的偏移量
                int annotationsBaseLine = TextUtil.sp2px(mContext, annotationsMode.get(i).value.annotation.baselineOffset);
                String annotationsSuffix = annotationsMode.get(i).value.annotation.suffix;
                // When there is no decorator the empty color has length 0, so colorWithHexString
                // falls back to initialPaint's color.
                String annotationsColor = "";
                //获取注释文字大小
                //如果有文字样式配置请取文字样式配置进行配置，如果没有，就取主体文字配置
                int annotationsFontsize = 0;
                // Only the first decorator is read. annotationsColor receives its color
                // string, which feeds colorWithHexString below. Without a decorator,
                // annotationsFontsize stays 0, so the suffix is sized 0 too.
                if (annotationsMode.get(i).value.annotation.decorator.size() != 0)
                {
                    //获取注释文字配置
                    annotationsColor = annotationsMode.get(i).value.annotation.decorator.get(0).value.style.color;
                    String annotationsTypeface = annotationsMode.get(i).value.annotation.decorator.get(0).value.style.fontFamily;
                    //获取注释文字字体大小
                    annotationsFontsize = TextUtil.sp2px(mContext, annotationsMode.get(i).value.annotation.decorator.get(0).value.style.fontSize);
                    mPaint.setTextSize(annotationsFontsize);
                    // Only the family name "ShouShuti" changes the typeface. Any other name leaves
                    // mPaint's current typeface in place.
                    if (annotationsTypeface.equals("ShouShuti"))
                    {
                        try
                        {
                            mPaint.setTypeface(getShouShuTi(mContext));
                        }
                        catch (Exception e)
                        {
                            Log.e("ShouShuti.ttf not found", e.getLocalizedMessage());
                        }
                    }
                }
                colorWithHexString(mPaint, annotationsColor, initialPaint.getColor());
                //开始行数，开始X坐标
                float startLine = 0;
                float startPoint_X = 0;
                //结束行数，结束X坐标
                float endLine = 0;
                float endPoint_X = 0;
                // Same line scan as the underline, using the unadjusted lineEnd.
                for (int showIndex = 0; showIndex < mShowLine.size(); showIndex++)
                {
                    if (lineStart >= mShowLine.get(showIndex).startIndex && lineStart <= mShowLine.get(showIndex).endIndex)
                    {
                        startPoint_X = mShowLine.get(showIndex).CharsData.get(lineStart - mShowLine.get(showIndex).startIndex).BottomLeftPosition.x;
                        startLine = showIndex;
                    }
                    if (lineEnd >= mShowLine.get(showIndex).startIndex && lineEnd <= mShowLine.get(showIndex).endIndex)
                    {
                        if (mShowLine.get(showIndex).CharsData.get(lineEnd - mShowLine.get(showIndex).startIndex).BottomRightPosition.x == 0 && mShowLine.get(showIndex).CharsData.size() != 1)
                        {
                            endPoint_X = mShowLine.get(showIndex - 1).CharsData.get(lineEnd - mShowLine.get(showIndex - 1).startIndex - 1).BottomRightPosition.x;
                            endLine = showIndex - 1;
                        }
                        else
                        {
                            endPoint_X = mShowLine.get(showIndex).CharsData.get(lineEnd - mShowLine.get(showIndex).startIndex).BottomRightPosition.x - 3;
                            endLine = showIndex;
                        }
                    }
                }
                // Both returns end the whole method and skip any later annotation modes.
                if (TextUtils.isEmpty(headerString))
                {
                    return;
                }
                if (TextUtils.isEmpty(annotationsText))
                {
                    return;
                }
                // lineEnd is the last annotated character, so measureText below ends at lineEnd + 1.
                // Range 3..6 (lineEnd 5) measures characters 3, 4 and 5. An empty range is widened so
                // that one character is measured. This adjustment comes after the line scan, which
                // used the unadjusted lineEnd.
                if (lineStart > lineEnd)
                {
                    lineEnd = lineStart;
                }
                // Three values are derived below. baseLineLength is the width of the main text
                // range in initialPaint. annotationLength is the full annotation width at the
                // annotation size. nowHeight is the annotation baseline, for example rowSpacing
                // 40, descent 10, annotationSize 12, offset 6 and startLine 1 give 30 - 12 - 6 +
                // 40 = 52.
                String drawButLimit;
                //基准文字长度
                float baseLineLength = initialPaint.measureText(headerString, lineStart, lineEnd + 1);
                //注释文字总长度
                float annotationLength = mPaint.measureText(annotationsText, 0, annotationsText.length());
                //字尾的结束的位置
                float limitSuffixPosition = startPoint_X + annotationLength;
                //注释文字开始纵坐标位置
                float nowHeight = (rowSpacing - initialPaint.getFontMetrics().descent) - annotationSize - annotationsBaseLine + rowSpacing * startLine;
                //如果开始行和结束行相同，那么判断是不是需要省略号，并绘制
                if (startLine == endLine)
                {
                    //如果注释文字长度大于基准文字长度，超过范围
                    if (annotationLength >= baseLineLength)
                    {
                        //得到不会超过基准文字的注释文字长度
                        int annotationsLimitLength = (int) Math.floor((double) baseLineLength / (annotationLength / annotationsText.length()));
                        // annotationsLimitLength is floor(base width / average annotation char
                        // width), reduced by one to make room for the "...". With base 60 and five
                        // chars 100 wide the average is 20, which gives 3 and then 2, so the first
                        // two chars plus "..." are drawn.
                        if (annotationsLimitLength >= 1)
                        {
                            annotationsLimitLength--;
                            drawButLimit = annotationsText.substring(0, annotationsLimitLength) + "...";
                        }
                        else
                        {
                            drawButLimit = "...";
                        }
                        //注释文字省略号宽度
                        float drawButLimitWidth = mPaint.measureText(drawButLimit, 0, drawButLimit.length());
                        //如果绘制省略号宽度大于基准文字宽度
                        if (drawButLimitWidth > baseLineLength)
                        {
                            //注释文字略过界限宽度
                            limitSuffixPosition = startPoint_X + baseLineLength;
                            //如果绘制文字长度至少为1
                            if (annotationsLimitLength >= 1)
                            {
                                //绘制文字省略号减少一个字符
                                annotationsLimitLength--;
                                // If the ellipsis text is still wider than the base, one more char
                                // is dropped and the suffix position is measured again. At 0 chars
                                // kept it stays "..." and the suffix goes at the base's right end.
                                drawButLimit = annotationsText.substring(0, annotationsLimitLength) + "...";
                                //重新计算注释文字宽度
                                limitSuffixPosition = startPoint_X + mPaint.measureText(drawButLimit, 0, drawButLimit.length());
                            }
                        }
                        else
                        {
                            limitSuffixPosition = startPoint_X + drawButLimitWidth;
                        }
                    }
                    else
                    {
                        // The annotation fits within the base, so it is drawn whole and the suffix
                        // follows its full width.
                        drawButLimit = annotationsText;
                    }
                    // The baseline is the main text baseline raised by annotationSize and the sp
                    // baselineOffset, on the same rowSpacing pitch the underline uses.
                    canvas.drawText(drawButLimit, startPoint_X, nowHeight, mPaint);
                    // The suffix is drawn at half the decorator size, using integer division (25
                    // gives 12), and raised by that half. The full size is restored afterwards.
                    if (!TextUtils.isEmpty(annotationsSuffix))
                    {
                        mPaint.setTextSize(annotationsFontsize / 2);
                        canvas.drawText(annotationsSuffix, limitSuffixPosition, nowHeight - annotationsFontsize / 2, mPaint);
                        mPaint.setTextSize(annotationsFontsize);
                    }
                }
                else
                {
                    //如果开始行与结束行不相等，循环画文字
                    String remainStr;
                    //已绘制的注释文字字符数
                    int skipCharIndex = 0;
                    // skipCharIndex counts the annotation chars drawn so far. Each row draws what
                    // remains until x reaches mWidth, and startPoint_X is used only on the first
                    // row.
                    for (int finalIndex = 0; finalIndex <= endLine - startLine; finalIndex++)
                    {
                        remainStr = annotationsText.substring(skipCharIndex);
                        if (finalIndex == 0)
                        {
                            // drawRubySpanText returns how many chars of remainStr it consumed, so
                            // adding it moves skipCharIndex past what was drawn.
                            skipCharIndex += drawRubySpanText(canvas, mPaint, mWidth, nowHeight, startPoint_X, remainStr);
                            //如果注释文字绘制完成，且存在字尾
                            if (TextUtils.isEmpty(annotationsText.substring(skipCharIndex)) && !TextUtils.isEmpty(annotationsSuffix))
                            {
                                mPaint.setTextSize(annotationsFontsize / 2);
                                canvas.drawText(annotationsSuffix, startPoint_X + annotationLength, nowHeight - annotationsFontsize / 2, mPaint);
                                mPaint.setTextSize(annotationsFontsize);
                            }
                        }
                        else
                        {
                            if (finalIndex != endLine - startLine)
                            {
                                // charsSkip is true when the text was already used up before this
                                // row. That keeps the suffix from being drawn again on a later
                                // row.
                                boolean charsSkip = TextUtils.isEmpty(annotationsText.substring(skipCharIndex));
                                //重新画行
                                skipCharIndex += drawRubySpanText(canvas, mPaint, mWidth, nowHeight, 0, remainStr);
                                //如果注释文字绘制完成，且存在字尾,且字尾没越界
                                if (TextUtils.isEmpty(annotationsText.substring(skipCharIndex)) && !TextUtils.isEmpty(annotationsSuffix) && !charsSkip)
                                {
                                    //绘制文字的宽度
                                    float remainStrLength = mPaint.measureText(remainStr, 0, remainStr.length());
                                    // On a middle row the suffix follows the width of remainStr,
                                    // which is the part drawn on this row.
                                    mPaint.setTextSize(annotationsFontsize / 2);
                                    canvas.drawText(annotationsSuffix, remainStrLength, nowHeight - annotationsFontsize / 2, mPaint);
                                    mPaint.setTextSize(annotationsFontsize);
                                }
                            }
                            else
                            {
                                //字尾的开始位置
                                float remainStrLength;
                                //注释文字宽度大于基准文字宽度
                                if (annotationLength >= baseLineLength)
                                {
                                    // Same average-width limit as the one-row case, counted from
                                    // the start of the annotation. It is raised to at least
                                    // skipCharIndex + 1 so that substring(skip, limit) is not
                                    // reversed.
                                    int drawLineLimitRemain = (int) Math.floor((double) baseLineLength / (annotationLength / annotationsText.length()));
                                    if (skipCharIndex >= drawLineLimitRemain)
                                    {
                                        drawLineLimitRemain = skipCharIndex + 1;
                                    }
                                    // Once at most one char remains, both indices collapse onto
                                    // the last char. The substring is then empty and only "..." is
                                    // drawn.
                                    if (skipCharIndex >= annotationsText.length() - 1)
                                    {
                                        skipCharIndex = annotationsText.length() - 1;
                                        drawLineLimitRemain = skipCharIndex;
                                    }
                                    remainStr = annotationsText.substring(skipCharIndex, drawLineLimitRemain) + "...";
                                    remainStrLength = mPaint.measureText(remainStr, 0, remainStr.length());
                                    //最后一行字尾的开始位置大于所能画的宽度
                                    if (remainStrLength > endPoint_X)
                                    {
                                        // When the ellipsis text would pass the end x on this last
                                        // row, which starts at x 0, it is shortened by one char.
                                        // If that cannot be done, the suffix is placed at the end
                                        // x.
                                        if (drawLineLimitRemain >= skipCharIndex + 1)
                                        {
                                            //省略号前减少一个字符
                                            drawLineLimitRemain--;
                                            remainStr = annotationsText.substring(skipCharIndex, drawLineLimitRemain) + "...";
                                            remainStrLength = mPaint.measureText(remainStr, 0, remainStr.length());
                                        }
                                        else
                                        {
                                            remainStrLength = endPoint_X;
                                        }
                                    }
                                }
                                else
                                {
                                    //绘制文字的宽度
                                    remainStrLength = mPaint.measureText(remainStr, 0, remainStr.length());
                                }
                                boolean charsSkip = TextUtils.isEmpty(annotationsText.substring(skipCharIndex));
                                // startPoint_X was reset to 0 after the first row, so the last row
                                // also starts at x 0.
                                skipCharIndex += drawRubySpanText(canvas, mPaint, mWidth, nowHeight, startPoint_X, remainStr);
                                // Clamps the index so the substring calls below stay within the
                                // annotation text.
                                if (annotationsText.length() <= skipCharIndex)
                                {
                                    skipCharIndex = annotationsText.length() - 1;
                                }
                                //如果注释文字绘制完成，且存在字尾
                                if (TextUtils.isEmpty(annotationsText.substring(skipCharIndex)) && !TextUtils.isEmpty(annotationsSuffix))
                                {
                                    // Either branch draws the suffix at half size right after the
                                    // measured last-row text.
                                    mPaint.setTextSize(annotationsFontsize / 2);
                                    canvas.drawText(annotationsSuffix, remainStrLength, nowHeight - annotationsFontsize / 2, mPaint);
                                    mPaint.setTextSize(annotationsFontsize);
                                }
                                else if (!TextUtils.isEmpty(annotationsText.substring(skipCharIndex)) && !TextUtils.isEmpty(annotationsSuffix) && !charsSkip)
                                {
                                    mPaint.setTextSize(annotationsFontsize / 2);
                                    canvas.drawText(annotationsSuffix, remainStrLength, nowHeight - annotationsFontsize / 2, mPaint);
                                    mPaint.setTextSize(annotationsFontsize);
                                }
                            }
                        }
                        //如果不是第一行，X坐标为0，
                        startPoint_X = 0;
                        // Lines after the first start at x 0, one rowSpacing lower.
                        nowHeight += rowSpacing;
                    }
                }
            }
        }
    }

    /**
     * 得到注释文字字体
     */
    private static Typeface getShouShuTi(Context context)
    {
        // Loads the asset font only while the cache is empty, and returns null when loading fails.
        if (fontCache == null)
        {
            try
            {
                fontCache = Typeface.createFromAsset(context.getAssets(), "fonts/ShouShuti.ttf");
            }
            catch (Exception e)
            {
                Log.e("TextUtil--line:584", "fonts/ShouShuti.ttf not found");
                return null;
            }
        }
        return fontCache;
    }

    /**
     * Draws remainStr one char at a time from startPoint_X and stops before the first char that
     * would start at or beyond mWidth. It returns the index of the first undrawn char, or the
     * length if all were drawn.
     */
    public static int drawRubySpanText(Canvas canvas, TextPaint mPaint, float mWidth, float nowHeight, float startPoint_X, String remainStr)
    {
        //起始位置
        int startIndex = 0;
        //起始位置，第一行空格宽度
        float startPositionX = startPoint_X;
        // A text with two leading spaces and more than 3 chars draws the two spaces as one unit,
        // and counting resumes after them, so the returned index counts from remainStr's start.
        if (isFirstLineOfParagraph(remainStr))
        {
            // Two ASCII leading spaces, in a text longer than 3 chars, are drawn as one unit and
            // skipped by the loop.
            canvas.drawText("  ", startPositionX, nowHeight, mPaint);
            startPositionX += StaticLayout.getDesiredWidth("  ", mPaint);
            startIndex = 2;
        }
        //台词内容为两个全角空格开头的情况
        if (remainStr.length() > 2 && remainStr.charAt(0) == '　' && remainStr.charAt(1) == '　')
        {
            // Two leading full-width spaces, in a text longer than 2 chars, are drawn together in
            // the same way.
            String twoSpaces = remainStr.substring(0, 2);
            //起始位置，全角空格宽度
            float twoSpaceWidth = StaticLayout.getDesiredWidth(twoSpaces, mPaint);
            canvas.drawText(twoSpaces, startPositionX, nowHeight, mPaint);
            startPositionX += twoSpaceWidth;
            startIndex = 2;
        }
        //台词
        for (; startIndex < remainStr.length(); startIndex++)
        {
            // The test comes before drawing, so a char that starts just left of mWidth is still
            // drawn in full.
            if (startPositionX >= mWidth)
            {
                break;
            }
            String text = String.valueOf(remainStr.charAt(startIndex));
            float textWidth = StaticLayout.getDesiredWidth(text, mPaint);
            canvas.drawText(text, startPositionX, nowHeight, mPaint);
            // Each advance is the char's desired width plus dropPixelFix. With 20 px chars and
            // mWidth 100 the starts are 0, 20.5, 41, 61.5 and 82, so 5 chars are drawn and 5 is
            // returned.
            startPositionX = (float) (startPositionX + (textWidth + dropPixelFix));
        }
        return startIndex;
    }

    public static boolean isFirstLineOfParagraph(String text)
    {
        // Two leading spaces in a text of more than 3 chars mark a paragraph's first line.
        return text.length() > 3 && text.charAt(0) == ' ' && text.charAt(1) == ' ';
    }

    /**
     * 0.5 px added to every char advance in drawRubySpanText.
     */
    private static final double dropPixelFix = 0.5;

    /**
     * 将sp值转换为px值，保证文字大小不变
     *
     * @param spValue sp值
     */
    public static int sp2px(Context context, float spValue)
    {
        // Adds 0.5 before truncating, which rounds positive values. 13 sp at scaledDensity 2.5 is
        // 32.5, which becomes 33.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue)
    {
        // Same rounding with the display density. 10 dp at density 2.75 is 27.5, which becomes 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue)
    {
        // Inverse of dip2px with the same rounding. 33 px at density 3 gives 11.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Returns true for any char outside the listed ranges. That covers control chars other than
     * tab, newline and carriage return, surrogate halves 0xD800 to 0xDFFF, and 0xFFFE and 0xFFFF.
     */
    private static boolean isEmojiCharacter(char codePoint)
    {
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF)));
    }
}
