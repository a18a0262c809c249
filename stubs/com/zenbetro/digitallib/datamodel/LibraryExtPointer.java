// Stand-in for the digital library server's data model (not part of diglib).
package com.zenbetro.digitallib.datamodel;

// an external link (URL)
public class LibraryExtPointer extends LibraryItem {

    private String resourceOriginalLocation;

    public String getResourceOriginalLocation() {
        return resourceOriginalLocation;
    }

    public void setResourceOriginalLocation(String resourceOriginalLocation) {
        this.resourceOriginalLocation = resourceOriginalLocation;
    }
}
