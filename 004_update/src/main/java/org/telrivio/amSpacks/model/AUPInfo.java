/*
 * Parses an update list with the DOM parser: every update element becomes an Update in a sorted
 * set, and every icon element becomes an Address. Parser failures are reported as IOException.
 * Address attributes are turned into URLs as they are read, so a malformed URL also ends the read
 * with an IOException.
 */
package org.telrivio.amSpacks.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The content of updates.xml: its updates and every icon it lists.
 */
public class AUPInfo {

    /**
     * Sorted by Update.compareTo; a second update with the same from and to compares equal and is
     * not added.
     */
    private final SortedSet<Update> updates = new TreeSet<Update>();

    /** Every icon element: adIcon is its url, url its hyperlink. */
    public List<Address> icons = new ArrayList<Address>();

    public static AUPInfo readAutoUpdateInfo(InputStream in) throws IOException {
        AUPInfo info = new AUPInfo();
        info.read(in);
        return info;
    }

    public void read(InputStream in) throws IOException {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (SAXException | ParserConfigurationException ex) {
            throw new IOException("Cannot read the update list: " + ex.getMessage(), ex);
        }
        // Matches update elements at any depth, not only children of the root.
        NodeList list = doc.getElementsByTagName("update");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Update u = new Update();
            u.from = e.getAttribute("from");
            u.to = e.getAttribute("to");
            // A missing size attribute reads as the empty string and becomes 0.
            u.size = e.getAttribute("size").isEmpty() ? 0 : Long.parseLong(e.getAttribute("size"));
            NodeList about = e.getElementsByTagName("about");
            // Only the first about element is used; its text includes that of any nested elements.
            u.about = about.getLength() == 0 ? null : about.item(0).getTextContent();
            NodeList addresses = e.getElementsByTagName("address");
            for (int j = 0; j < addresses.getLength(); j++) {
                Element a = (Element) addresses.item(j);
                u.addresses.add(address(a, "url", "icon"));
            }
            updates.add(u);
        }
        list = doc.getElementsByTagName("icon");
        for (int i = 0; i < list.getLength(); i++) {
            // Icon elements map hyperlink to url and url to adIcon, the reverse of the pairing
            // used for update addresses.
            icons.add(address((Element) list.item(i), "hyperlink", "url"));
        }
    }

    private static Address address(Element e, String url, String icon) throws IOException {
        Address a = new Address();
        a.url = e.hasAttribute(url) ? new URL(e.getAttribute(url)) : null;
        a.adIcon = e.hasAttribute(icon) ? new URL(e.getAttribute(icon)) : null;
        a.adText = e.getTextContent().trim();
        return a;
    }

    public SortedSet<Update> getUpdates() {
        return updates;
    }
}
