package com.syralia.rubyText;

import java.util.List;

/**
 * What TextUtil.BreakText found for one line: its characters, how many of the given chars it took,
 * and the line's pitch and text height.
 */
public class BreakResult{
    public List<ShowChar> showChars = null;
    public int ChartNums = 0;
    public boolean IsFullLine = false;
    public float rowSpacing = 0;
    public float textHeight = 0;

    public BreakResult(){

    }

    public boolean HasData(){
        return showChars != null && showChars.size() > 0;
    }
}
