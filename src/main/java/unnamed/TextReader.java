/*
 * Splits a UTF-8 resource into whitespace-separated tokens. The constructor skips leading spaces,
 * tabs, CR, LF, NUL and a byte-order mark, reading one character ahead into current. Each
 * readToken call collects characters up to the next separator, then skips the whitespace after it,
 * so current normally holds the next token's first character. Once the stream ends, the reader is
 * closed and later calls throw EOFException.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class TextReader {
   private InputStreamReader reader;
   private StringBuffer buffer;
   private boolean eof;
   /**
    * Starts at 1 and rises once per CR, so it follows CR or CRLF line breaks only.
    */
   private int line = 1;
   private int current;

   public TextReader(String path) {
      // path.getClass() is String.class, so a path without a leading '/' is resolved relative to
      // that class's package. Pass an absolute resource path.
      this(path.getClass().getResourceAsStream(path));
   }

   private TextReader(InputStream stream) {
      this.eof = false;
      this.buffer = new StringBuffer();

      try {
         this.reader = new InputStreamReader(stream, "UTF-8");

         while((this.current = this.reader.read()) == 32 || this.current == 13 || this.current == 10 || this.current == 9 || this.current == 0 || this.current == '\ufeff') {
            if (this.current == 13) {
               ++this.line;
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Example: on "12 34", the first call returns "12". The second returns "34", sets eof and
    * closes the reader. A third call throws EOFException.
    */
   public final String readToken() throws IOException {
      if (!this.eof) {
         this.buffer.delete(0, this.buffer.length());

         try {
            while(this.current == 32 || this.current == 13 || this.current == 10 || this.current == 9 || this.current == 0) {
               if (this.current == 13) {
                  ++this.line;
               }

               this.current = this.reader.read();
            }

            // A token ends only at end of stream, space, CR or tab. A bare LF is appended to the
            // token, so input needs CR or CRLF line breaks. NUL characters are dropped from the
            // token.
            do {
               if (this.current != 0) {
                  this.buffer.append((char)this.current);
               }

               this.current = this.reader.read();
            } while(this.current != -1 && this.current != 32 && this.current != 13 && this.current != 9);

            // A token that ends exactly at end of stream is still returned; eof makes the next
            // call throw.
            if (this.current == -1) {
               this.eof = true;
            } else {
               while(this.current == 32 || this.current == 13 || this.current == 10 || this.current == 9 || this.current == 0) {
                  if (this.current == 13) {
                     ++this.line;
                  }

                  this.current = this.reader.read();
               }
               // Whitespace after the last token also runs to the end of stream.
               this.eof = this.current == -1;
            }

            if (this.eof) {
               this.reader.close();
            }
         } catch (IOException e) {
            throw e;
         }

         return this.buffer.toString();
      } else {
         throw new EOFException();
      }
   }

   /**
    * Throws NumberFormatException when the token is not a decimal int, such as "1.5". The token is
    * consumed either way.
    */
   public final int readInt() throws NumberFormatException, IOException {
      return Integer.parseInt(this.readToken());
   }
}
