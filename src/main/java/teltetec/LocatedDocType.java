package teltetec;

import org.jdom2.l_2;

/**
 * LocatedDocType that retrieving and setting the line and column number.
 * 
 */
public class LocatedDocType extends l_2 implements SourceLocated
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
     * @param elementName
     * @param publicID
     * @param systemID
     */
    public LocatedDocType(String elementName, String publicID,
    		String systemID)
    {
      // No constructor takes a position, so line and column stay zero until setLine and setColumn
      // run.
      super(elementName, publicID, systemID);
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
     * @param elementName
     * @param systemID
     */
    public LocatedDocType(String elementName, String systemID)
    {
      // LocatingFactory's d uses this two-argument form.
      super(elementName, systemID);
    }

    /**
     * Constructor
     * @param elementName
     */
    public LocatedDocType(String elementName)
    {
      // LocatingFactory's m uses this one-argument form.
      super(elementName);
    }
}
