/*
 * Runs the MIDlet with the contacts API against a GSM proxy from StandIns, started before each
 * test and stopped after it. The tests drive the contacts list: moving through it, choosing
 * entries and using its commands. The expected list holds one entry per phone number, so a contact
 * with two numbers appears twice, and the first entry starts selected.
 */
package zenvono;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandIns;

// The contacts list on a phone with the contacts API
public class ContactsTest {
    private static final String CONTACTS = "Contacts\n>Alice Archer: 0612345678\nAlice Archer: 0201234567\n"
            + "Bob Baker: 0687654321\nCarol Cooper: 0498765432";
    private StandIns proxy;
    private Phone phone;

    @Before
    public void start() throws Exception {
        proxy = new StandIns("stubs/accounts.txt");
        // Port 0 lets startGsmProxy pick the port. The port it returns is saved as the phone's
        // proxy port.
        phone = Phone.configured(true, proxy.startGsmProxy(0), "secret");
    }

    @After
    public void stopProxy() throws Exception {
        proxy.stop();
    }

    @Test
    public void selectingAContactFillsTheDialDialog() throws Exception {
        // The main menu list has eight entries.
        assertEquals(8, ((List) phone.screen()).size());
        phone.select("Dial Contact...");
        phone.await(CONTACTS + " [Main Menu] [Dial Contact] [Send SMS] [Enter Manually...]");
        phone.key(Canvas.DOWN);
        phone.key(Canvas.DOWN);
        // Down, down, up ends on the second entry, which shows that both keys move the mark.
        phone.key(Canvas.UP);
        phone.await("Alice Archer: 0612345678\n>Alice Archer: 0201234567");
        phone.key(Canvas.FIRE);
        phone.await("Dial Contact\nPhonenumber: 0201234567 [Dial] [Main Menu]");
        phone.command("Dial");
        // Dialing ends with the proxy's outcome shown on the request screen.
        phone.await("Other party ended");
    }

    @Test
    public void theListsCommandsLeadToTheDialogs() throws Exception {
        phone.select("Dial Contact...");
        phone.await(CONTACTS);
        // The list's own Dial Contact command dials the marked first entry without opening the
        // dial dialog.
        phone.command("Dial Contact");
        phone.await("Other party ended");
        phone.command("Menu");
        phone.command("Main Menu");
        phone.select("Dial Contact...");
        phone.key(Canvas.DOWN);
        phone.key(Canvas.DOWN);
        phone.command("Send SMS");
        phone.await("Send SMS\nPhonenumber: 0687654321");
        phone.command("Main Menu");
        phone.select("Dial Contact...");
        // The list kept the third entry marked after the visit to the SMS dialog.
        phone.await(">Bob Baker: 0687654321\nCarol Cooper: 0498765432 [Main Menu] [Dial Contact] [Send SMS] [Enter Manually...]");
        phone.command("Enter Manually...");
        // Two spaces: the label's trailing space, then an empty number.
        phone.await("Dial Contact\nPhonenumber:  [Dial] [Main Menu]");
        phone.command("Main Menu");
        phone.select("Dial Contact...");
        phone.command("Main Menu");
        phone.await("Check Balance...");
    }

    @Test
    public void sendSmsListFillsTheSmsDialog() throws Exception {
        phone.select("Send SMS...");
        phone.await(CONTACTS);
        phone.key(Canvas.DOWN);
        phone.key(Canvas.DOWN);
        // Three presses of down reach the fourth and last entry.
        phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE);
        phone.await("Send SMS\nPhonenumber: 0498765432");
    }

    @Test
    public void reloadReadsTheContactsAnew() throws Exception {
        File contacts = new File("target/contacts.txt");
        Files.copy(new File("stubs/contacts.txt").toPath(), contacts.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // setProperty returns the former value, which the finally block restores so later tests
        // see it again.
        String phoneContacts = System.setProperty("microedition.pim.contacts", contacts.getPath());
        try {
            phone.select("Manage Contacts...");
            phone.await(CONTACTS + " [Reload Contacts] [Main Menu]");
            // Appends a contact in the file's "name;number" line form while the list is showing.
            Files.write(contacts.toPath(), "Dave Dean;0311111111\n".getBytes(), StandardOpenOption.APPEND);
            phone.command("Reload Contacts");
            phone.await(CONTACTS + "\nDave Dean: 0311111111 [Reload Contacts] [Main Menu]");
            // Fire on the first entry of this list opens the dial dialog with that entry's number.
            phone.key(Canvas.FIRE);
            phone.await("Dial Contact\nPhonenumber: 0612345678 [Dial] [Main Menu]");
        } finally {
            System.setProperty("microedition.pim.contacts", phoneContacts);
        }
    }
}
