// Stand-in for the digital library server's data model (not part of diglib).
package com.zenbetro.digitallib.datamodel;

import java.io.Serializable;

public class LibraryElement implements Serializable {

    private long elementLibraryId;
    private long elementParentId;
    private String elementName;
    private String elementDescription;

    public long getElementLibraryId() {
        return elementLibraryId;
    }

    public void setElementLibraryId(long elementLibraryId) {
        this.elementLibraryId = elementLibraryId;
    }

    public long getElementParentId() {
        return elementParentId;
    }

    public void setElementParentId(long elementParentId) {
        this.elementParentId = elementParentId;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getElementDescription() {
        return elementDescription;
    }

    public void setElementDescription(String elementDescription) {
        this.elementDescription = elementDescription;
    }
}
