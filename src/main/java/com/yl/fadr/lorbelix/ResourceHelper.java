package com.yl.fadr.lorbelix;

import java.util.ArrayList;

import app.markdown.MarkdownConverter;

/**
 * Frees what the app keeps in static fields once the screen that filled them is left.
 */
public class ResourceHelper {

    // The last converted page; each field goes back to its starting value so a later conversion
    // still works.
    public static void release() {
        MarkdownConverter.output = "";
        MarkdownConverter.tagStack = new ArrayList<>();
        MarkdownConverter.prefix = "";
        MarkdownConverter.suffix = "";
        MarkdownConverter.listDepth = 0;
    }
}
