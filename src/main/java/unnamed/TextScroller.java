/*
 * Word-wraps text to a fixed pixel width in the small system font, then draws a vertically
 * scrolled window of those lines with a proportional scrollbar. Text comes either from a
 * TokenReader (a count, then that many strings) or from one string. scroll moves the window 5
 * pixels per key press within the content height.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    private String[] lines;

    private TokenReader reader;

    private Vector lineList;

    private int scrollOffset;

    private Font font;

    private int visibleLines;
    private int lineHeight;
    private int width;
    private int height;

    public TextScroller(int width, int height, String path) {
        this.width = 120;
        this.height = 125;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineHeight = this.font.getHeight();
        // Two extra rows cover the partly visible lines at the top and bottom while scrolled; for
        // example, a 15-pixel font gives 125 / 15 + 2 = 10 rows.
        this.visibleLines = (this.height / this.lineHeight) + 2;
        this.reader = new TokenReader(path);
        loadLines();
    }

    public TextScroller(int width, int height, String text, int unused) {
        this.width = 150;
        this.height = 160;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineHeight = this.font.getHeight();
        this.visibleLines = (this.height / this.lineHeight) + 2;
        this.lineList = new Vector();
        int start = 0;
        wrapText(text);
        this.lines = new String[this.lineList.size()];
        int next = 0;
        while (true) {
            if (next >= this.lines.length) {
                return;
            }
            this.lines[next] = (String) this.lineList.elementAt(next);
            next = next + 1;
        }
    }

    private void loadLines() {
        this.lineList = new Vector();
        try {
            // lets the IOException handler below compile
            if (false) {
                throw (IOException) null;
            }
            // The first token is the number of strings that follow; each string is wrapped
            // separately, so every one starts on a fresh line.
            for (int count = Integer.parseInt(this.reader.readToken()); count > 0; count--) {
                wrapText(this.reader.readToken());
            }
            this.lines = new String[this.lineList.size()];
            for (int i = 0; i < this.lines.length; i++) {
                this.lines[i] = (String) this.lineList.elementAt(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void wrapText(String text) {
        char[] chars = new char[text.length()];
        int start = 0;
        int length = 0;
        text.getChars(0, chars.length, chars, 0);
        for (int i = 0; i < chars.length; i++) {
            length++;
            // Once the run reaches the width, the run minus its last character is emitted, and i--
            // makes the loop measure that character again as the start of the next line. For
            // example, with 7-pixel characters and width 120, the 18th character reaches 126, so
            // 17 are emitted.
            if (this.font.charsWidth(chars, start, length) >= this.width) {
                String line = new String(chars, start, length - 1);
                start += length - 1;
                length = 0;
                this.lineList.addElement(line);
                i--;
            } else if (start + length < chars.length && chars[start + length] == '\n') {
                String line = new String(chars, start, length);
                if (start + length == chars.length) {
                    break;
                }
                start += length;
                length = 0;
                this.lineList.addElement(line);
            }
        }
        // The leftover run is always added, so an empty string still yields one empty line.
        String line = new String(chars, start, length);
        this.lineList.addElement(line);
    }

    public final void paint(Graphics graphics, int x, int y) {
        System.out.println("-0-0-0-0-");
        if (this.lines.length * this.lineHeight - this.height > 0) {
            graphics.setColor(13158);
            graphics.fillRect(x + this.width + 4, y, 2, this.height);
            graphics.setColor(5961462);
            // Thumb height is height squared divided by content height, and its top moves from 0
            // to height minus thumb as the offset reaches its maximum. For example, height 125
            // with 300 pixels of content gives a 52-pixel thumb, which at offset 175 sits at 175 *
            // 73 / 175 = 73.
            graphics.fillRect(x + this.width + 3, y + (this.scrollOffset * (this.height - ((this.height * this.height) / (this.lines.length * this.lineHeight))) / (this.lines.length * this.lineHeight - this.height)), 4, (this.height * this.height) / (this.lines.length * this.lineHeight));
        }
        graphics.setColor(16777215);
        graphics.setClip(x, y, this.width, this.height);
        // The first visible line is the offset in whole lines, and every row is shifted up by the
        // remainder, so scrolling moves pixel by pixel.
        int startLine = this.scrollOffset / this.lineHeight;
        for (int row = 0; row < this.visibleLines; row++) {
            if (row + startLine < this.lines.length) {
                graphics.drawString(this.lines[row + startLine], x, y - (this.scrollOffset - (startLine * this.lineHeight)) + (row * this.lineHeight), 20);
            }
        }
        graphics.setClip(0, 0, 176, 204);
    }

    public final void scroll() {
        if (KeyState.consumeKey(1028)) {
            this.scrollOffset -= 5;
            if (this.scrollOffset <= 0) {
                this.scrollOffset = 0;
            }
        }
        if (KeyState.consumeKey(2304)) {
            this.scrollOffset += 5;
            // When all lines fit, the offset is pinned to 0; otherwise it is capped at content
            // height minus window height.
            if (this.lines.length * this.lineHeight - this.height > 0) {
                if (this.scrollOffset > this.lines.length * this.lineHeight - this.height) {
                    this.scrollOffset = (this.lines.length * this.lineHeight) - this.height;
                    return;
                }
                return;
            }
            this.scrollOffset = 0;
        }
    }
}
