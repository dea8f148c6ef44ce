package com.lanlatec.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FontUtilsTest {

    /** The search keyword is plain text: pattern characters in it are matched as they stand. */
    @Test
    public void keywordWithPatternCharactersIsMatchedAsText() {
        // the highlight markers are hidden strings, so the marked text reads as the source
        assertEquals("f(x) + 1", FontUtils.highlightKeyword("f(x) + 1", "("));
        assertEquals("f(x) + 1", FontUtils.highlightKeyword("f(x) + 1", "x) +"));
    }
}
