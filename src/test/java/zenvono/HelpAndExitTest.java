/*
 * Checks that each help topic opens its text and returns to the help list. It also checks that
 * Exit leaves no thread running code of the zenvono package. The exit test first starts the
 * threads used by the balance check, the contacts list and the update check, then polls every live
 * thread.
 */
package zenvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.microemu.MIDletBridge;

import standin.StandIns;

// Help, and Exit with every thread of the MIDlet ended
public class HelpAndExitTest {

    @Test
    public void eachHelpTopicShowsItsText() throws Exception {
        // No proxy is started, since the help screens need no connection.
        Phone phone = Phone.configured(false, 9000, "secret");
        phone.select("Help...");
        String[] topics = {"Dial Contact", "Send SMS", "Manage Contacts", "Check Balance", "Check For Updates",
            "Configuration", "Exit"};
        String[] texts = {"Opens the list of contacts", "Opens the list of contacts", "Opens the list of contacts from",
            "Shows an information screen", "Connects to the internet", "Displays the settings dialog",
            "This option exits"};
        for (int i = 0; i < topics.length; i++) {
            phone.select(topics[i]);
            // Only the opening words of each text are compared.
            phone.await(topics[i] + "\n" + texts[i]);
            phone.command("Done");
            phone.await("Help\n[select an option below]");
        }
        phone.command("Main Menu");
        phone.await("Check Balance...");
    }

    @Test
    public void exitEndsEveryThreadOfTheMidlet() throws Exception {
        StandIns proxy = new StandIns("stubs/accounts.txt");
        System.setProperty("https.proxyHost", "localhost");
        // HTTPS requests go through a local update server that reports version 1.0.0, the same
        // version Phone writes into the jad.
        System.setProperty("https.proxyPort", String.valueOf(proxy.startUpdateServer(0, "1.0.0")));
        Phone phone = Phone.configured(true, proxy.startGsmProxy(0), "secret");
        phone.select("Check Balance...");
        phone.await("Balance = 5.00");
        phone.command("Menu");
        phone.select("Dial Contact...");
        phone.await("Carol Cooper");
        phone.command("Main Menu");
        phone.select("Check For Updates");
        phone.select("Exit");
        List<String> running = new ArrayList<String>();
        // Polls up to 100 times at 50 ms, 5 seconds in all, because threads may end after Exit
        // returns.
        for (int i = 0; i < 100; i++) {
            running.clear();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    // The test thread is left out because it runs Phone code, which is in the same
                    // package.
                    if (frame.getClassName().startsWith("zenvono.") && thread.getKey() != Thread.currentThread()) {
                        running.add(thread.getKey() + " in " + frame);
                    }
                }
            }
            if (running.isEmpty()) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals(new ArrayList<String>(), running);
        // After Exit, the emulator no longer reports this MIDlet as current.
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        proxy.stop();
    }
}
