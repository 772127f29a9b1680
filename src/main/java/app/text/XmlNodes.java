package app.text;

import org.w3c.dom.Node;

public abstract class XmlNodes
{
	/** The next sibling of any type; callers skip the nodes they do not want. */
	public static Node nextSibling(final Node node)
	{
		return node.getNextSibling();
	}

	/** The element's text, "" when it has none. */
	public static String getText(final Node node)
	{
		final String text = node.getTextContent();
		return text == null ? "" : text;
	}
}
