// Stand-in for the phone's contacts API (JSR-75 PIM): only what ZenvoNo calls.
// The phone's contacts are read from the text file named by the system property
// microedition.pim.contacts, a contact a line: name;number[;number...]
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	public static PIM getInstance() {
		return new PIM();
	}

	public PIMList openPIMList(int type, int mode) throws PIMException {
		final Vector<Contact> contacts = new Vector<Contact>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("microedition.pim.contacts")),
					StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty()) {
					contacts.add(new FileContact(line.trim().split(";")));
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new PIMException("contacts not readable: " + e.getMessage());
		}
		return new ContactList() {
			public Enumeration items() {
				return contacts.elements();
			}

			public void close() {
			}
		};
	}

	private static class FileContact implements Contact {
		private final String[] fields; // name, then the numbers

		FileContact(String[] fields) {
			this.fields = fields;
		}

		public int countValues(int field) {
			return field == FORMATTED_NAME ? 1 : field == TEL ? fields.length - 1 : 0;
		}

		public String getString(int field, int index) {
			return fields[field == FORMATTED_NAME ? 0 : index + 1].trim();
		}
	}
}
