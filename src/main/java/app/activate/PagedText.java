/*
 * Holds the wrapped message text, the screen layout and the flags shared between the drawing
 * canvas and ActivationManager. state selects one of four phases (0 to 3), and buttonLabels and
 * exitLabels have one row per phase; row 1 is empty. cursor and scrollPos carry key codes to the
 * polling thread, and running tells that thread when to stop. setState changes the phase and
 * re-wraps the text, and updateLayout works out how many lines fit and whether scrolling is
 * needed.
 */
package app.activate;

import javax.microedition.lcdui.Font;

public final class PagedText {
    public String title;
    public String[] pages;
    public Font font;
    public final int lineHeight;
    public int width;
    public int height;
    /**
     * Latest key code; the polling thread reads it and resets it to 0.
     */
    public int cursor;
    public int padding;
    public int listHeight;
    /**
     * The key code seen last by the polling thread, used to detect a new press.
     */
    public int scrollPos;
    public int contentHeight;
    public int selected;
    public int contentWidth;
    public boolean visible;
    public int okCode;
    public int cancelCode;
    public int startCode;
    public int endCode;
    public int buttonHeight;
    public int pageTotal;
    public boolean retryable;
    public final String[][] buttonLabels;
    public final String[][] exitLabels;
    public int currentPage;
    /**
     * Cleared by ActivationManager.finish to end the polling loop.
     */
    public boolean running;
    public int visibleLines;
    public boolean scrollable;
    public int viewHeight;
    public int state;
    private int wrapMargin;
    public boolean loading;
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public int barProgress;

    public PagedText(int w, int h, String text, int pageIndex) {
        this.buttonLabels = new String[][]{{"确定", "确定"}, {"", ""}, {"确定", "确定"}, {"重试", "重试"}};
        this.exitLabels = new String[][]{{"退出", "返回"}, {"", ""}, {"", ""}, {"退出", "返回"}};
        // Font.getFont(32, 0, 0) means a proportional face, plain style and medium size.
        this.font = Font.getFont(32, 0, 0);
        // lineHeight is the font height plus 2 pixels of spacing between lines.
        this.lineHeight = this.font.getHeight() + 2;
        this.visible = true;
        this.retryable = false;
        this.pageTotal = 0;
        this.visibleLines = 0;
        this.scrollable = false;
        this.viewHeight = 0;
        this.running = true;
        this.wrapMargin = 10;
        this.width = w;
        this.height = h;
        // Example: with a font height of 16, lineHeight is 18. On a 320-pixel screen, listHeight
        // is 300, buttonHeight is 26 and contentHeight is 273.
        this.listHeight = this.height - this.lineHeight - 2;
        this.padding = 5;
        this.buttonHeight = this.lineHeight + 8;
        this.contentHeight = this.listHeight - this.buttonHeight - 1;
        this.contentWidth = this.width - (this.padding << 1);
        // The "activating" page (state 1) shows its progress bar at the foot of the text area,
        // just above the bottom bar.
        this.loading = true;
        this.barX = this.padding;
        this.barWidth = this.contentWidth;
        this.barHeight = this.lineHeight + 4;
        // With the same numbers, barHeight is 22, so the bar starts at y = 320 - 18 - 22 - 2 =
        // 278.
        this.barY = this.height - this.lineHeight - this.barHeight - 2;
        paginate(text);
        // The text is wrapped before currentPage is reset, so any page index passed in is replaced
        // by 0.
        this.currentPage = 0;
    }

    public final void setState(int stateIndex, String text) {
        // An index outside 0 to 3 leaves the state unchanged, but the text is still re-wrapped.
        if (stateIndex <= 3 && stateIndex > -1) {
            this.state = stateIndex;
        }
        paginate(text);
    }

    /**
     * Each entry of pages is one wrapped line that fits the screen width less wrapMargin, and
     * pageTotal counts those lines.
     */
    private void paginate(String text) {
        new Utils();
        this.pages = Utils.wrapText(text, this.width, this.font, this.wrapMargin, null);
        updateLayout();
    }

    public final void updateLayout() {
        this.pageTotal = this.pages.length;
        // Each line takes lineHeight + 2 pixels and one line is held back. Example: viewHeight 200
        // and lineHeight 18 give 200 / 20 - 1 = 9 visible lines.
        this.visibleLines = (this.viewHeight / (this.lineHeight + 2)) - 1;
        if (this.visibleLines * (this.lineHeight + 2) > this.viewHeight) {
            this.visibleLines--;
        }
        // Scrolling is turned on when there are more wrapped lines than visible lines.
        if (this.pageTotal > this.visibleLines) {
            this.scrollable = true;
        } else {
            this.scrollable = false;
        }
    }

    /**
     * Returns the pixel width in the current font, or 0 for null.
     */
    public final int measureWidth(String text) {
        if (text != null) {
            return this.font.stringWidth(text);
        }
        return 0;
    }
}
