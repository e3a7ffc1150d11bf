/*
 * Marks a property with APPENDIX_RESV "true" when its text contains either marker phrase; null or
 * empty input, or null output, leaves everything unchanged.
 */
package com.sylelix.xdo.sql;

import java.util.Properties;

public class ResvPattern implements Pattern
{

    public ResvPattern()
    {
    }

    public void parse(String input, Properties output)
    {
        if(input == null || input.length() == 0 || output == null)
            return;
        if(input.indexOf("保留字段") >= 0 || input.indexOf("暂时不用") >= 0)
            output.setProperty(SQLEntityProperty.APPENDIX_RESV, "true");
    }
}
