/*
 * Gathers written characters into a line buffer, splitting on newlines. Each newline empties the
 * buffer, and flush and close do the same for any partial line.
 */
package app.ui;

import java.io.Writer;

public final class LineLogWriter
    extends Writer
{

    /**
     * Holds the characters written since the last newline or flush.
     */
    public StringBuilder buffer;

    public LineLogWriter( String levels )
    {
        super();

        buffer = new StringBuilder( 128 );
    }

    /**
     * Clears the collected line.
     */
    public final void flushLine()
    {
        int len = this.buffer.length();
        if( len > 0 )
        {
            String line = this.buffer.toString();

            this.buffer.delete(
                0, this.buffer.length() );
        }
    }

    @Override
    public void close()
    {
        this.flushLine();
    }

    @Override
    public void flush()
    {
        this.flushLine();
    }

    @Override
    public void write( char[] buf, int off, int len )
    {
        for( int i = 0; i < len; i++ )
        {
            char chr = buf[ off + i ];

            // Newline characters are never appended, so the buffer holds only the characters
            // between them.
            if( chr == '\n' )
            {
                this.flushLine();
            }
            else
            {
                this.buffer.append( chr );
            }
        }
    }
}
