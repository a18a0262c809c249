// Stand-in for the digital library server's data model (not part of diglib).
package com.zenbetro.digitallib.datamodel;

import java.util.Date;

// every element that is not a category
public class LibraryItem extends LibraryElement {

    private String elementAuthor;
    private Date elementCreation;
    private Date elementLastModified;

    public String getElementAuthor() {
        return elementAuthor;
    }

    public void setElementAuthor(String elementAuthor) {
        this.elementAuthor = elementAuthor;
    }

    public Date getElementCreation() {
        return elementCreation;
    }

    public void setElementCreation(Date elementCreation) {
        this.elementCreation = elementCreation;
    }

    public Date getElementLastModified() {
        return elementLastModified;
    }

    public void setElementLastModified(Date elementLastModified) {
        this.elementLastModified = elementLastModified;
    }
}
