// Stand-in for the phone's contacts API (JSR-75 PIM): only what ZenvoNo calls.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
