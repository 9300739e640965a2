/*
 * Splits a UTF-8 text resource into whitespace-separated tokens, one per readToken call. The
 * constructor opens the reader and skips leading whitespace. After each token, readToken skips the
 * whitespace that follows, so current holds the first character of the next token. lineNumber
 * counts carriage returns as they pass.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class TokenReader {
    private InputStreamReader reader;
    private StringBuffer buffer;
    private boolean eof;
    private int lineNumber;
    /**
     * One character of lookahead shared by the constructor and every readToken call.
     */
    private int current;

    public TokenReader(final String path) {
        this(path.getClass().getResourceAsStream(path));
    }

    private TokenReader(final InputStream inputStream) {
        super();
        this.lineNumber = 1;
        this.eof = false;
        this.buffer = new StringBuffer();

        try {
            this
                    .reader = new InputStreamReader(inputStream, "UTF-8");
            // 65279 is the byte order mark that may open a UTF-8 file; it is skipped only here,
            // before the first token.
            while ((this.current = this
                    .reader.read()) == 32 || this.current == 13 || this.current == 10 || this.current == 9 || this.current == 0 || this.current == 65279) {
                if (this.current == 13) {
                    ++this.lineNumber;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String readToken() {
        try {
            if (this.eof) {
                throw new EOFException();
            }
            // The buffer is reused across calls, so it is emptied before the next token is
            // collected.
            this.buffer.delete(0, this.buffer.length());
            try {
                while (this
                        .current == 32 || this.current == 13 || this.current == 10 || this.current == 9 || this.current == 0) {
                    if (this.current == 13) {
                        ++this.lineNumber;
                    }
                    this.current = this
                            .reader.read();
                }
                // Takes at least the current character, then stops at end of stream, space,
                // carriage return or tab; NUL characters inside a token are dropped.
                do {
                    if (this.current != 0) {
                        this.buffer.append((char)this.current);
                    }
                    this.current = this
                            .reader.read();
                } while (this.current != -1 && this.current != 32 && this.current != 13 && this.current != 9);

                // Reaching end of stream right after a token sets eof, so the next call throws
                // instead of reading further.
                if (this.current == -1) {
                    this.eof = true;
                } else {
                    while (this
                            .current == 32 || this.current == 13 || this.current == 10 || this.current == 9 || this.current == 0) {
                        if (this.current == 13) {
                            ++this.lineNumber;
                        }
                        this.current = this
                                .reader.read();
                    }
                    // Whitespace after the last token also runs to the end of stream.
                    this.eof = this.current == -1;
                }
                if (this.eof) {
                    this.reader.close();
                }
            } catch (IOException ex) {
                throw ex;
            }
            return this.buffer.toString();
        } catch (IOException e) {
            // The method declares no exceptions, so I/O errors are rethrown unchecked
            throw TokenReader.<RuntimeException>rethrow(e);
        }
    }

    /**
     * The cast to T is erased, so the original IOException is thrown unchanged; because the call
     * site infers T as RuntimeException, no throws clause is needed. The method never returns, and
     * the throw at the call site only satisfies the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
