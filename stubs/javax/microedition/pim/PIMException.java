// Stand-in for the phone's contacts API (JSR-75 PIM): only what ZenvoNo calls.
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException(String message) {
		super(message);
	}
}
