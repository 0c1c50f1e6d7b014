package org.fenrenex.android.util;

/**
 * A help text shown on request: the string resources of its title and content.
 */
public class Tooltip {

    private final int title;

    private final int content;

    /**
     * Both values are string resource ids, resolved only when the tooltip is shown.
     */
    public Tooltip(int titleRes, int contentRes) {
        this.title = titleRes;
        this.content = contentRes;
    }

    public int getTitle() {
        return title;
    }

    public int getContent() {
        return content;
    }
}
