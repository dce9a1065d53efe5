// Stand-in for the phone's contacts API (JSR-75 PIM): only what ZenvoNo calls.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
	Enumeration items() throws PIMException;

	void close() throws PIMException;
}
