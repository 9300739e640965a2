/*
 * Wraps text by pixel width in a small system font and draws it in a window height pixels tall,
 * with a scrollbar when the lines overflow. Text comes from a TextReader resource, a string, or
 * setText. Each path wraps into lineVector, then copies it into lines, which paint and
 * handleScroll read. scrollY is the window's pixel offset into the lines.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {

    public Font font;
    private int lineHeight;
    private int visibleLines;
    private int width;
    private int height;
    private int scrollY;
    public TextReader source;
    public String[] lines;
    public Vector lineVector;

    public ScrollingText(int width, int height, String path) {
        this.width = width;
        this.height = height;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineHeight = this.font.getHeight();
        // The two extra lines cover partial lines at top and bottom when scrollY is not a multiple
        // of lineHeight; e.g. height 150 with 15-pixel lines gives 12.
        this.visibleLines = this.height / this.lineHeight + 2;
        this.source = new TextReader(path);
        this.loadFromSource();
    }

    /**
     * Wraps text directly; the int argument is not used.
     */
    public ScrollingText(int width, int height, String text, int unused) {
        this.width = width;
        this.height = height;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineHeight = this.font.getHeight();
        this.visibleLines = this.height / this.lineHeight + 2;
        this.lineVector = new Vector();
        this.wrapText(text);
        this.lines = new String[this.lineVector.size()];

        for (int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = (String) this.lineVector.elementAt(i);
        }

    }

    public final void setText(String text) {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineHeight = this.font.getHeight();
        this.visibleLines = this.height / this.lineHeight + 2;
        System.out.println("1---");
        this.lineVector.removeAllElements();
        this.wrapText(text);
        this.lines = new String[this.lineVector.size()];

        for (int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = (String) this.lineVector.elementAt(i);
        }

        System.out.println("2---");
    }

    private void loadFromSource() {
        this.lineVector = new Vector();

        try {
            // The first int read is the number of tokens to wrap, and each token starts a new
            // line.
            int n = this.source.readInt();
            while (n > 0) {
                --n;
                this.wrapText(this.source.readToken());
            }
            this.lines = new String[this.lineVector.size()];
            for (int i = 0; i < this.lines.length; ++i) {
                this.lines[i] = (String) this.lineVector.elementAt(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void wrapText(String text) {
        char[] chars = new char[text.length()];
        int start = 0;
        int length = 0;
        String part = null;
        text.getChars(0, chars.length, chars, 0);
        for (int i = 0; i < chars.length; i++) {
            length++;
            // Once the run reaches width, all but its last char become a line, and i-- retries
            // that char as the first of the next run.
            if (this.font.charsWidth(chars, start, length) >= this.width) {
                part = new String(chars, start, length - 1);
                start += length - 1;
                length = 0;
                this.lineVector.addElement(part);
                i--;
            } else {
                // A newline (10) right after the run also ends the line, and the newline itself
                // begins the next run.
                if (start + length >= chars.length || chars[start + length] != 10) {
                    continue;
                }
                part = new String(chars, start, length);
                if (start + length == chars.length) {
                    break;
                }
                start += length;
                length = 0;
                this.lineVector.addElement(part);
            }
        }
        // The remainder is always added, so empty text yields one empty line.
        part = new String(chars, start, length);
        this.lineVector.addElement(part);
    }

    public final void paint(Graphics g, int x, int y) {
        System.out.println("-0-0-0-0-");
        // Thumb height is height squared over content height, and its offset scales scrollY over
        // the overflow. E.g. 20 lines of 15 pixels in a 150-pixel window give content 300 and
        // thumb 75, and scrollY 75 puts the thumb 37 pixels down.
        if (this.lines.length * this.lineHeight - this.height > 0) {
            g.setColor(13158);
            g.fillRect(x + this.width + 4, y, 2, this.height);
            g.setColor(5961462);
            g.fillRect(x + this.width + 3, y + this.scrollY * (this.height - this.height * this.height / (this.lines.length * this.lineHeight)) / (this.lines.length * this.lineHeight - this.height), 4, this.height * this.height / (this.lines.length * this.lineHeight));
        }

        g.setColor(16777215);
        g.setClip(x, y, this.width, this.height);
        int startLine = this.scrollY / this.lineHeight;
        for (int i = 0; i < this.visibleLines; ++i) {
            if (i + startLine < this.lines.length) {
                g.drawString(this.lines[i + startLine], x, y - (this.scrollY - startLine * this.lineHeight) + i * this.lineHeight, 20);
            }
        }

        // Resets the clip to the full 240x320 screen, replacing any clip the caller had set.
        g.setClip(0, 0, 240, 320);
    }

    public final void handleScroll() {
        // Each consumed key moves 5 pixels. The lower bound is 0 and the upper bound is the
        // overflow, and text that fits keeps scrollY at 0.
        if (KeyState.consumeKey(1028)) {
            this.scrollY -= 5;
            if (this.scrollY <= 0) {
                this.scrollY = 0;
            }
        }
        if (KeyState.consumeKey(2304)) {
            this.scrollY += 5;
            if (this.lines.length * this.lineHeight - this.height > 0) {
                if (this.scrollY > this.lines.length * this.lineHeight - this.height) {
                    this.scrollY = this.lines.length * this.lineHeight - this.height;
                }
            } else {
                this.scrollY = 0;
            }
        }
    }
}
