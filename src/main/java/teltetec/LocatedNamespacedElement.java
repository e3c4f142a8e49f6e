package teltetec;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * LocatedNamespacedElement that retrieving and setting the line and column number.
 * 
 */
public class LocatedNamespacedElement extends Element implements SourceLocated
{
    /**
     * The line number in the source document where this Element resides.
     */
    private int line;

    /**
     * The column number in the source document where this Element resides.
     */
    private int column;

    /**
     * Fixed serial id; keep it unchanged while serialized forms must stay readable.
     */
    private static final long serialVersionUID = 200;

    /**
     * Constructor
     * @param name
     * @param namespace
     */
    public LocatedNamespacedElement(String name, Namespace namespace)
    {
      // No constructor takes a position, so line and column stay zero until set. This form is used
      // by LocatingFactory's element overload that takes a Namespace.
      super(name, namespace);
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
     */
    public LocatedNamespacedElement(String name)
    {
      // Used by LocatingFactory's element overload that takes only a name.
      super(name);
    }

    /**
     * Constructor
     * @param name
     * @param uri
     */
    public LocatedNamespacedElement(String name, String uri)
    {
      // Used by LocatingFactory's element overload that takes a name and a URI string.
      super(name, uri);
    }

    /**
     * Constructor
     * @param localName
     * @param prefix
     * @param uri
     */
    public LocatedNamespacedElement(String localName, String prefix, String uri)
    {
      // Used by LocatingFactory's element overload that takes a local name, prefix and URI.
      super(localName, prefix, uri);
    }
}
