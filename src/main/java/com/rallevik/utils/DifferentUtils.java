/*
 * Converts between dp or sp units and pixels for a given density scale, adding 0.5f to each result
 * before returning it as a float.
 */
package com.rallevik.utils;

public class DifferentUtils {
    public static float dip2px(float dpValue, float scale)
    {
         // With 10 dp at scale 1.5 the result is 15.5; the added 0.5 only rounds when the caller
         // truncates to int.
         return (dpValue*scale + 0.5f);   
    } 
    
    public static float px2dip(float pxValue, float scale)
    {
        return (pxValue / scale + 0.5f);
    }

    public static float sp2px(float spValue, float scale)
    {
        return (spValue*scale + 0.5f);
    }
    
    public static float px2sp(float pxValue, float scale)
    {
        return (pxValue / scale + 0.5f);
    }
    
}
