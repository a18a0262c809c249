// Stand-in for the digital library server's data model (not part of diglib).
package com.zenbetro.digitallib.datamodel;

public class LibraryRecycler extends LibraryCategory {
}
