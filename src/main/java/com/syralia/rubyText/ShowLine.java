/*
 * One laid-out line of text: its characters, the source index range it covers (inclusive at both
 * ends, as getSnap's lookup treats it), and its text height and row spacing.
 */
package com.syralia.rubyText;

import java.util.List;

public class ShowLine{
    public List<ShowChar> CharsData = null;
    public int startIndex = 0;
    public int endIndex = 0;
    public float TextHeight = 0;
    public float rowSpacing = 0;

    public ShowLine(){

    }

   /**
    * Joins each character's chardata in order, and returns null rather than an empty string when
    * there are no characters.
    */
   public String getLineData(){
        if(CharsData == null || CharsData.size() == 0){
            return null;
        }
        String ret = "";
        for(ShowChar temp : CharsData){
            ret += temp.chardata;
        }
        return ret;
    }

}
