package com.syralia.rubyText;

import android.graphics.Point;

/**
 * One laid-out character: its char, its measured width, its index in the whole text and its four
 * corners in view coordinates.
 */
public class ShowChar{
    public char chardata;
    public float charWidth = 0;
    public int Index = 0;
    public Point TopLeftPosition = null;
    public Point TopRightPosition = null;
    public Point BottomLeftPosition = null;
    public Point BottomRightPosition = null;

    public ShowChar(){

    }
}
