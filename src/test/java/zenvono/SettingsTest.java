/*
 * Checks that settings typed at first start are checked one field at a time and kept across
 * restarts. It also checks that the advanced server and port options are saved and can be reset to
 * their defaults. A fresh Phone.start stands for each restart.
 */
package zenvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

// Start, Configuration and Advanced Options
public class SettingsTest {

    @Test
    public void firstStartAsksForSettingsWhichSurviveARestart() throws Exception {
        // After Phone.wipe the first screen is Configuration rather than the menu.
        Phone.wipe();
        Phone phone = Phone.start(false);
        assertTrue(phone.text(), phone.text().startsWith("Configuration"));

        // Each Save reports the first empty or invalid field, and Done goes back to the form so
        // that field can be filled.
        phone.command("Save");
        phone.await("No Username");
        phone.command("Done");
        phone.type("Username:", "demo");
        phone.command("Save");
        phone.await("No Password");
        phone.command("Done");
        phone.type("Password:", "secret");
        phone.command("Save");
        phone.await("No Phonenumber");
        phone.command("Done");
        phone.type("My Phonenumber:", "06-1234");
        phone.command("Save");
        // The dash makes 06-1234 invalid, while the digits-only 061234 is accepted.
        phone.await("Invalid Phonenumber");
        phone.command("Done");
        phone.type("My Phonenumber:", "061234");
        phone.command("Save");
        // A valid save leads to a seven-item list, and the restart below shows the same list, so
        // the settings were stored.
        assertEquals(7, ((List) phone.screen()).size());

        Phone restarted = Phone.start(false);
        assertEquals(7, ((List) restarted.screen()).size());
        restarted.select("Configuration...");
        restarted.await("Username: demo\nPassword: secret\nMy Phonenumber: 061234");
    }

    @Test
    public void advancedOptionsAreSavedAndReset() throws Exception {
        Phone phone = Phone.configured(false, 1234, "secret");
        phone.select("Configuration...");
        phone.await("Server: localhost\nPort: 1234\nAlternate SMS Method false");
        phone.type("Server:", "proxy.example");
        phone.command("Save");

        Phone restarted = Phone.start(false);
        restarted.select("Configuration...");
        restarted.command("Advanced Options");
        restarted.await("Server: proxy.example\nPort: 1234");
        // Default Values puts back the default server and port 9000, and the fresh start at the
        // end shows that the reset was saved too.
        restarted.command("Default Values");
        restarted.await("Server: gsmproxy.voipbuster.com\nPort: 9000\nAlternate SMS Method false");
        restarted.command("Advanced Options");
        // A second Advanced Options hides the server and port fields again.
        assertTrue(restarted.text(), !restarted.text().contains("Server:"));

        Phone again = Phone.start(false);
        again.select("Configuration...");
        again.command("Advanced Options");
        again.await("Server: gsmproxy.voipbuster.com\nPort: 9000");
    }
}
