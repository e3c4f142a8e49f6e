package teltetec;

import org.jdom2.d0_2;

/**
 * LocatedEntityRef that retrieving and setting the line and column number.
 * 
 */
public class LocatedEntityRef extends d0_2 implements SourceLocated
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
     * @param name
     */
    public LocatedEntityRef(String name)
    {
      // Line and column start at zero. LocatingFactory's z sets both right after construction.
      super(name);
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
