package teltetec;

import java.util.Map;

import org.jdom2.ProcessingInstruction;

/**
 * LocatedProcessingInstruction that retrieving and setting the line and column number.
 * 
 */
public class LocatedProcessingInstruction extends ProcessingInstruction
    implements SourceLocated
{
    /**
     * Fixed serial id; keep it unchanged while serialized forms must stay readable.
     */
    private static final long serialVersionUID = 200;

    /**
     * The line number in the source document where this PI resides.
     */
    private int line;

    /**
     * The column number in the source document where this PI resides.
     */
    private int column;

    /**
     * Constructor
     * @param target
     */
    public LocatedProcessingInstruction(String target)
    {
      // No constructor takes a position, so line and column stay zero until set. LocatingFactory
      // uses this form when it has only a target.
      super(target);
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
     * @param target
     * @param data
     */
    public LocatedProcessingInstruction(String target, Map<String, String> data)
    {
      // LocatingFactory uses this form when the data arrives as a map.
      super(target, data);
    }

    /**
     * Constructor
     * @param target
     * @param data
     */
    public LocatedProcessingInstruction(String target, String data)
    {
      // LocatingFactory uses this form when the data arrives as one string.
      super(target, data);
    }
}
