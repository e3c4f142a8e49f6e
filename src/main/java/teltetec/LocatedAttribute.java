package teltetec;

import org.jdom2.o_2;

/**
 * LocatedAttribute that retrieving and setting the line and column number.
 * 
 */
public class LocatedAttribute extends o_2 implements SourceLocated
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
    public LocatedAttribute(String name)
    {
      // No constructor takes a position, so line and column stay zero until set. LocatingFactory's
      // H uses this form.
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

    /**
     * Constructor
     * @param name
     * @param value
     */
    public LocatedAttribute(String name, String value)
    {
      // LocatingFactory's K uses this form.
      super(name, value);
    }

    /**
     * Constructor
     * @param name
     * @param value
     * @param uri
     */
    public LocatedAttribute(String name, String value, String uri)
    {
      // LocatingFactory's b uses this form, passing its namespace string as uri.
      super(name, value, uri);
    }
}
