package teltetec;

import org.jdom2.f_2;

/**
 * LocatedText that retrieving and setting the line and column number.
 * 
 */
public class LocatedText extends f_2 implements SourceLocated
{
    /**
     * Fixed serial id; keep it unchanged while serialized forms must stay readable.
     */
    private static final long serialVersionUID = 200;

    /**
     * The line number in the source document.
     */
    private int line;

    /**
     * The column number in the source document.
     */
    private int column;

    /**
     * Constructor
     * @param text
     */
    public LocatedText(String text)
    {
      // Line and column start at zero. LocatingFactory sets both right after construction.
      super(text);
    }

    /* (non-Javadoc)
     * @see teltetec.SourceLocated#getLine()
     */
    @Override
    public int getLine()
    {
        return line;
    }

    /* (non-Javadoc)
     * @see teltetec.SourceLocated#setLine(int)
     */
    @Override
    public void setLine(int newLine)
    {
        this.line = newLine;
    }

    /* (non-Javadoc)
     * @see teltetec.SourceLocated#getColumn()
     */
    @Override
    public int getColumn()
    {
        return column;
    }

    /* (non-Javadoc)
     * @see teltetec.SourceLocated#setColumn(int)
     */
    @Override
    public void setColumn(int newCol)
    {
        this.column = newCol;
    }
}
