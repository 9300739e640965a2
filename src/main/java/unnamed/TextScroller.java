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

    public TextScroller(int i, int i2, String str) {
        this.width = 120;
        this.height = 125;
        this.font = Font.getFont(0, 0, 8);
        this.lineHeight = this.font.getHeight();
        this.visibleLines = (this.height / this.lineHeight) + 2;
        this.reader = new TokenReader(str);
        loadLines();
    }

    public TextScroller(int i, int i2, String str, int i3) {
        this.width = 150;
        this.height = 160;
        this.font = Font.getFont(0, 0, 8);
        this.lineHeight = this.font.getHeight();
        this.visibleLines = (this.height / this.lineHeight) + 2;
        this.lineList = new Vector();
        int i4 = 0;
        wrapText(str);
        this.lines = new String[this.lineList.size()];
        int i5 = 0;
        while (true) {
            int i6 = i5;
            if (i6 >= this.lines.length) {
                return;
            }
            this.lines[i6] = (String) this.lineList.elementAt(i6);
            i5 = i6 + 1;
        }
    }

    private void loadLines() {
        this.lineList = new Vector();
        try {
            // lets the IOException handler below compile
            if (false) {
                throw (IOException) null;
            }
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

    private void wrapText(String str) {
        char[] cArr = new char[str.length()];
        int i = 0;
        int i2 = 0;
        str.getChars(0, cArr.length, cArr, 0);
        for (int i3 = 0; i3 < cArr.length; i3++) {
            i2++;
            if (this.font.charsWidth(cArr, i, i2) >= this.width) {
                String str2 = new String(cArr, i, i2 - 1);
                i += i2 - 1;
                i2 = 0;
                this.lineList.addElement(str2);
                i3--;
            } else if (i + i2 < cArr.length && cArr[i + i2] == '\n') {
                String str3 = new String(cArr, i, i2);
                if (i + i2 == cArr.length) {
                    break;
                }
                i += i2;
                i2 = 0;
                this.lineList.addElement(str3);
            }
        }
        String str4 = new String(cArr, i, i2);
        this.lineList.addElement(str4);
    }

    public final void paint(Graphics graphics, int i, int i2) {
        System.out.println("-0-0-0-0-");
        if (this.lines.length * this.lineHeight - this.height > 0) {
            graphics.setColor(13158);
            graphics.fillRect(i + this.width + 4, i2, 2, this.height);
            graphics.setColor(5961462);
            graphics.fillRect(i + this.width + 3, i2 + (this.scrollOffset * (this.height - ((this.height * this.height) / (this.lines.length * this.lineHeight))) / (this.lines.length * this.lineHeight - this.height)), 4, (this.height * this.height) / (this.lines.length * this.lineHeight));
        }
        graphics.setColor(16777215);
        graphics.setClip(i, i2, this.width, this.height);
        int i3 = this.scrollOffset / this.lineHeight;
        for (int i4 = 0; i4 < this.visibleLines; i4++) {
            if (i4 + i3 < this.lines.length) {
                int i5 = this.scrollOffset;
                int i6 = this.lineHeight;
                graphics.drawString(this.lines[i4 + i3], i, i2 - (i5 - (i3 * i6)) + (i4 * i6), 20);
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
