/*
 * Renders text off-screen into images for JS through two callback-style bridge methods. getSnap
 * breaks the text into lines with TextUtil and draws the lines, underlines and annotations onto a
 * white bitmap. It then crops a window of at most snapHeight, centred on the requested character
 * range, saves it as a JPEG and returns its file URI and size in dp. clipImage cuts a horizontal
 * band out of an existing image by fractions of its height. Both methods report failure by passing
 * an error string as the first callback argument, and success by passing null followed by the URI,
 * width and height.
 */
package com.syralia.rubyText;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.syralia.saveImage.SaveImageAndroidModule;
import com.syralia.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DHTextViewModule extends ReactContextBaseJavaModule {
    public ReactApplicationContext context;
    public ViewGroup ViewGroup;
    private static final String NAME = "DHTextViewModule";
    private float LineYPosition;
    private ArrayList<DecoratorMode> decorator;
    public DHTextViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @ReactMethod
    public void getSnap(ReadableMap params, final Callback callback){
        String text = params.getString("text");
        ReadableArray decorator = params.getArray("decorators");
        ReadableMap contentInsets = params.getMap("contentInsets");
        ReadableMap range = params.getMap("range");
        // snapHeight, once converted to px, is only an upper bound; the crop below can end up
        // shorter.
        int maxHeight = TextUtil.dip2px(getCurrentActivity(),params.getInt("snapHeight"));
        int maxWidth = TextUtil.dip2px(getCurrentActivity(),params.getInt("snapWidth"));

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TextPaint strikePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        ArrayList<DecoratorMode> decoratorData = new ArrayList<>();
        TextUtil.modeTranform(decorator,decoratorData);
        
        int TextAreaMarginLeft = TextUtil.dip2px(getCurrentActivity(),contentInsets.getInt("left"));
        int TextAreaMarginRight = TextUtil.dip2px(getCurrentActivity(),contentInsets.getInt("right"));
        int TextAreaMarginTop = TextUtil.dip2px(getCurrentActivity(),contentInsets.getInt("top"));
        int TextAreaMarginBottom = TextUtil.dip2px(getCurrentActivity(),contentInsets.getInt("bottom"));

        // Throws NullPointerException when no activity is attached.
        WindowManager wm = Objects.requireNonNull(getCurrentActivity()).getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Width left for text once both side insets are taken off; for example, a 900 px snap with
        // 48 px insets on each side leaves 804 px.
        float spaceWidth = maxWidth - TextAreaMarginLeft -TextAreaMarginRight;
        // Passes 0 as the line limit, the same value the shadow node uses when numberOfLines is
        // never set.
        List<ShowLine> LinesData = TextUtil.BreakText(getCurrentActivity(),spaceWidth,decoratorData,text,0,paint);

        if(LinesData == null || LinesData.size() == 0){
            callback.invoke("getSnap: the text has no lines");
            return;
        }
        float rowSpacing = LinesData.get(0).rowSpacing;
        float TextHeight = LinesData.get(0).TextHeight;
        // Height is 100 px plus one rowSpacing per line, using the first line's rowSpacing for
        // every line. For example, 10 lines at 40 px give 500, and the bitmap adds the bottom
        // inset to that.
        float contentHeight = 100 + rowSpacing * LinesData.size();
        Bitmap bitmap=Bitmap.createBitmap(maxWidth,(int)(contentHeight + TextAreaMarginBottom), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);

        // Shifts the origin to the top-left inset, so the line drawing below works in text-area
        // coordinates.
        canvas.translate(TextAreaMarginLeft,TextAreaMarginTop);
        // The first baseline sits one rowSpacing down, less the font descent, so the first row's
        // descenders end at rowSpacing. DrawLineText returns the y for the next line, and the loop
        // threads it through.
        float currY = rowSpacing - paint.getFontMetrics().descent;
        for(int i = 0; i < LinesData.size(); i++){
            currY = TextUtil.DrawLineText(LinesData.get(i),canvas,currY,paint,false);
        }
        // Underlines and annotations are drawn after the text, so they paint over it. They reuse
        // the same line data, so their positions match the drawn glyphs.
        TextUtil.DrawUnderLine(getCurrentActivity(),canvas,spaceWidth,decoratorData,text,strikePaint,paint,LinesData,rowSpacing);
        TextUtil.DrawAnnotation(getCurrentActivity(),canvas,spaceWidth,decoratorData,text,strikePaint,paint,LinesData,rowSpacing,TextHeight);
        // "to" is exclusive, so endIndex is the last selected character; past the text end,
        // the callback gets an error.
        int startIndex = range.getInt("from");
        int endIndex = range.getInt("to") - 1;
        if(endIndex >= text.length()){
            callback.invoke("getSnap: the range is past the text");
            return;
        }
        // Finds the lines holding the first and last selected characters. If the last character
        // sits at x 0 on a line of more than one character, it counts as ending the previous line.
        // When a range index falls in no line, that line number stays 0.
        int startLine = 0,endLine = 0;
        for(int i = 0;i < LinesData.size(); i++){
            if((startIndex >= LinesData.get(i).startIndex && startIndex<= LinesData.get(i).endIndex)){
                startLine = i;
            }

            if((endIndex >= LinesData.get(i).startIndex && endIndex<= LinesData.get(i).endIndex)){
                if(LinesData.get(i).CharsData.get(endIndex - LinesData.get(i).startIndex).BottomRightPosition.x == 0 && LinesData.get(i).CharsData.size() != 1){
                    endLine = i -1;
                }else{
                    endLine = i;
                }
            }
        }

        ShowChar startLineChar,endLineChar;
        // Vertical centre of the selection, taken from the first character of its start and end
        // lines. On one line, it is the middle of that character. Otherwise it is halfway from the
        // start line's top to the end line's bottom; for example, top 100 and bottom 300 give 200.
        int centerY = 0;
        startLineChar = LinesData.get(startLine).CharsData.get(0);
        endLineChar = LinesData.get(endLine).CharsData.get(0);
        if(startLine == endLine) {
            centerY = startLineChar.TopLeftPosition.y + (startLineChar.BottomLeftPosition.y - startLineChar.TopLeftPosition.y)/2;
        }else{
            centerY = startLineChar.TopLeftPosition.y + (endLineChar.BottomLeftPosition.y - startLineChar.TopLeftPosition.y)/2;
        }
        int offsetX = 0,offsetY = 0;
        // Chooses the crop window. Content shorter than snapHeight is kept whole. Otherwise the
        // window is centred on centerY, starts at 0 when the centre is near the top, or is pulled
        // up when it is near the bottom.
        if(contentHeight < maxHeight){
            maxHeight = (int)contentHeight;
        }else{
            if(centerY >= maxHeight/2 && contentHeight - centerY >= maxHeight/2){ // 中间区域
                offsetY = centerY - maxHeight/2;
            }else if(centerY >= maxHeight/2 && contentHeight - centerY < maxHeight/2){
                offsetY = (int)(centerY - maxHeight/2 - (maxHeight/2 - (contentHeight - centerY)));
                maxHeight = (int)(contentHeight - offsetY);
            }else if(centerY < maxHeight/2 && contentHeight - centerY >= maxHeight/2){
                offsetY = 0;
            }else if(centerY < maxHeight/2 && contentHeight - centerY < maxHeight/2){
                offsetY = 0;
                maxHeight = (int)contentHeight;
            }else{
                offsetY = 0;
                maxHeight = 0;
            }

        }
        // The crop stays inside the bitmap, whose height is contentHeight plus the bottom inset.
        Bitmap b = Bitmap.createBitmap(bitmap,offsetX,offsetY,maxWidth,maxHeight);
        // The file is named after the current time in milliseconds.
        File f = SaveImageAndroidModule.bitmapToFile(b,System.currentTimeMillis() + ".jpg");
        callback.invoke(null,"file://" + f.getAbsolutePath(),TextUtil.px2dp(getCurrentActivity(),b.getWidth()),TextUtil.px2dp(getCurrentActivity(),b.getHeight()));
        // Both bitmaps are recycled only after the JPEG is written and the callback is sent, since
        // nothing reads them afterwards.
        b.recycle();
        bitmap.recycle();
    }

   @ReactMethod
    public void clipImage(ReadableMap params, final Callback callback){
       
        // from and to are fractions of the image height. For example, a height of 1000 with from
        // 0.2 and to 0.5 crops rows 200 to 499, a 300 px band at full width.
        Double startPosition = params.getDouble("from");
        Double endPosition = params.getDouble("to");
        String imgPath = params.getString("url");
        Bitmap sourceImg = SaveImageAndroidModule.getBitmapFromUri(getCurrentActivity(), Uri.parse(imgPath));
        if(sourceImg != null){
            int width=sourceImg.getWidth();
            int height=sourceImg.getHeight();
            int offsetX = 0;
            int offsetY = (int)(height * startPosition);
            int clipWidth = width;
            int clipHeight = (int)(height * (endPosition - startPosition));

            // With no matrix and no filtering, this is a plain pixel crop.
            Bitmap b = Bitmap.createBitmap(sourceImg,offsetX,offsetY,clipWidth,clipHeight,null,false);

            File f = SaveImageAndroidModule.bitmapToFile(b,System.currentTimeMillis() + ".jpg");
            callback.invoke(null,"file://" + f.getAbsolutePath(),TextUtil.px2dp(getCurrentActivity(),b.getWidth()),TextUtil.px2dp(getCurrentActivity(),b.getHeight()));
            b.recycle();
            sourceImg.recycle();
       }else{
            // A null bitmap means the URI couldn't be decoded, so JS gets only the error string.
            callback.invoke("clipImage: the image can't be read");
       }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
