// Stand-in for the phone's contacts API (JSR-75 PIM): only what ZenvoNo calls.
package javax.microedition.pim;

public interface Contact {
	int FORMATTED_NAME = 105;
	int TEL = 115;

	int countValues(int field);

	String getString(int field, int index);
}
