/*
 * Turns each node request into a location-aware object: every method builds the matching Located
 * class, stores the row it was given as the line and col as the column, and returns the node typed
 * as the superclass. Position comes entirely from the caller; nothing here computes or checks it.
 * Construction always precedes the two setters, so a node leaves the factory with both coordinates
 * in place. Callers that need the position can cast the result to SourceLocated.
 */
package teltetec;

import java.util.Map;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.ProcessingInstruction;
import org.jdom2.d0_2;
import org.jdom2.d_2;
import org.jdom2.f_2;
import org.jdom2.j_2;
import org.jdom2.l_2;
import org.jdom2.o_2;

/**
 * LocatingFactory that creates the Located instances and records their
 * line and column.
 */
public class LocatingFactory extends j_2
{
    @Override
    public Element element(final int row, final int col, String name, final Namespace ns)
    {
        LocatedNamespacedElement lnel = new LocatedNamespacedElement(name, ns);

        // Row and column are stored as given, so zero, negative or swapped values pass through
        // unchanged.
        lnel.setLine(row);
        lnel.setColumn(col);
        return lnel;
    }

    @Override
    public o_2 H(final int row, final int col, String name)
    {
        LocatedAttribute la = new LocatedAttribute(name);

        la.setLine(row);
        la.setColumn(col);
        return la;
    }

    @Override
    public o_2 K(final int row, final int col, String name, String value)
    {
        LocatedAttribute la = new LocatedAttribute(name, value);

        la.setLine(row);
        la.setColumn(col);
        return la;
    }

    /**
     * The third string is passed as plain text to the constructor's uri parameter; no Namespace
     * object is built here.
     */
    @Override
    public o_2 b(final int row, final int col, String name, String value, final String namespace)
    {
        LocatedAttribute la = new LocatedAttribute(name, value, namespace);

        la.setLine(row);
        la.setColumn(col);
        return la;
    }

    @Override
    public f_2 c(final int row, final int col, final String data)
    {
        LocatedText cd = new LocatedText(data);

        cd.setLine(row);
        cd.setColumn(col);
        return cd;
    }

    @Override
    public l_2 d(final int row, final int col, final String elementName, String publicID)
    {
        LocatedDocType doctype = new LocatedDocType(elementName, publicID);

        doctype.setLine(row);
        doctype.setColumn(col);
        return doctype;
    }

    /**
     * The public and system identifiers are passed to LocatedDocType in the same order they
     * arrive.
     */
    @Override
    public l_2 e(final int row, final int col, final String elementName, String publicID, String systemID)
    {
        LocatedDocType doctype = new LocatedDocType(elementName, publicID, systemID);

        doctype.setLine(row);
        doctype.setColumn(col);
        return doctype;
    }

    /**
     * Entity references get their own LocatedEntityRef, with the position set the same way.
     */
    @Override
    public d0_2 z(final int row, final int col, final String name)
    {
        LocatedEntityRef entityRef = new LocatedEntityRef(name);

        entityRef.setLine(row);
        entityRef.setColumn(col);
        return entityRef;
    }

    @Override
    public ProcessingInstruction processingInstruction(final int row, final int col, String target, String data)
    {
        LocatedProcessingInstruction pi = new LocatedProcessingInstruction(target, data);

        pi.setLine(row);
        pi.setColumn(col);
        return pi;
    }

    /**
     * Unlike the Namespace overload above, the namespace here arrives as a URI string and is
     * handed to the two-string constructor.
     */
    @Override
    public Element element(final int row, final int col, String name, String URI)
    {
        LocatedNamespacedElement lnel = new LocatedNamespacedElement(name, URI);

        lnel.setLine(row);
        lnel.setColumn(col);
        return lnel;
    }

    /**
     * Builds a LocatedElement, a separate class from the LocatedNamespacedElement used by the
     * element overloads.
     */
    @Override
    public d_2 j(final int row, final int col, String name)
    {
        LocatedElement le = new LocatedElement(name);

        le.setLine(row);
        le.setColumn(col);
        return le;
    }

    /**
     * The local name, prefix and URI are forwarded in order to the three-string constructor.
     */
    @Override
    public Element element(final int row, final int col, String localName, String prefix,
            String uri)
    {
        LocatedNamespacedElement lnel = new LocatedNamespacedElement(localName, prefix, uri);

        lnel.setLine(row);
        lnel.setColumn(col);
        return lnel;
    }

    @Override
    public l_2 m(final int row, final int col, final String elementName)
    {
        LocatedDocType ldt = new LocatedDocType(elementName);

        ldt.setLine(row);
        ldt.setColumn(col);
        return ldt;
    }

    /**
     * With only a name given, the element is built without any namespace argument.
     */
    @Override
    public Element element(final int row, final int col, String name)
    {
        LocatedNamespacedElement lnel = new LocatedNamespacedElement(name);

        lnel.setLine(row);
        lnel.setColumn(col);
        return lnel;
    }

    @Override
    public ProcessingInstruction processingInstruction(final int row, final int col, String target)
    {
        LocatedProcessingInstruction lpi = new LocatedProcessingInstruction(target);

        lpi.setLine(row);
        lpi.setColumn(col);
        return lpi;
    }

    /**
     * The data map is handed on as received, and this factory keeps no reference to it.
     */
    @Override
    public ProcessingInstruction processingInstruction(final int row, final int col, String target, Map<String, String> data)
    {
        LocatedProcessingInstruction lpi = new LocatedProcessingInstruction(target, data);

        lpi.setLine(row);
        lpi.setColumn(col);
        return lpi;
    }
}
