/*
 * Builds an item's hint from its info text through PinyinLib.wordsToPinyinHead; a null item gives
 * null.
 */
package com.sylelix.mast.code;

import com.sylelix.utils.PinyinLib;

public class PinyinHintCreator implements HintCreator
{
    public String generateHint(Item item)
    {
        if (item == null)
        {
            return null;
        }
        return PinyinLib.wordsToPinyinHead(item.getInfo());
    }
}
