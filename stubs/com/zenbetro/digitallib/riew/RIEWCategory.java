// Stand-in for the digital library server's RIEW element types (not part of diglib).
package com.zenbetro.digitallib.riew;

import com.zenbetro.digitallib.datamodel.LibraryCategory;

public class RIEWCategory extends LibraryCategory {
}
