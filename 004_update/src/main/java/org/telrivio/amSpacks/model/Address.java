package org.telrivio.amSpacks.model;

import java.net.URL;

/**
 * A server address of an update, or an icon of updates.xml.
 */
public class Address {
    public URL url;
    public URL adIcon;
    public String adText;
}
