package zenvono;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;

import standin.StandIns;

// Check For Updates against the update server stand-in, reached over HTTPS as the proxy
public class UpdateTest {
    /**
     * The listener fills this list with the text of each emulator message. It is a concurrent list
     * because the polling loop reads it while messages may still be arriving.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<String>();
    static {
        Message.addListener((level, title, text, throwable) -> requests.add(text));
    }
    private StandIns server;

    private Phone checkForUpdates(String newestVersion) throws Exception {
        server = new StandIns("stubs/accounts.txt");
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(server.startUpdateServer(0, newestVersion)));
        Phone phone = Phone.configured(false, 9000, "secret");
        phone.select("Check For Updates");
        return phone;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void newerVersionIsOfferedInConfiguration() throws Exception {
        // compareVersions("1.1.0", "1.0.0") returns 1 at the second part, so the server answers
        // with a download URL built from the request's Host header.
        Phone phone = checkForUpdates("1.1.0");
        phone.await("Update Available\nA new version is available. Select UPDATE from the Configuration menu to upgrade.");
        phone.command("Done");
        phone.select("Configuration...");
        phone.command("Update zenvono");
        // Waits up to 100 times 50 ms for the emulator to report the URL.
        for (int i = 0; i < 100 && requests.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(requests.toString(), requests.toString().contains("http://gsm.voip-service.example/download/zenvono-1.1.0.jad"));
        assertTrue(phone.text(), !phone.text().contains("Update zenvono"));
    }

    @Test
    public void currentVersionShowsTheServersAnswer() throws Exception {
        // Equal versions compare to 0, so the server echoes the posted version instead of giving a
        // URL, and no update command is offered.
        Phone phone = checkForUpdates("1.0.0");
        phone.await("Update Available\nZenvoNo 1.0.0 is the newest version.");
        phone.command("Done");
        phone.select("Configuration...");
        assertTrue(phone.text(), !phone.text().contains("Update zenvono"));
    }

    @Test
    public void unreachableServerShowsTheFailure() throws Exception {
        Phone phone = checkForUpdates("1.1.0");
        phone.await("A new version is available.");
        phone.command("Done");
        // Stopping closes the proxy port, so the second check cannot connect, and the exception's
        // class name appears under the same title.
        server.stop();
        phone.select("Check For Updates");
        phone.await("Update Available\njava.net.ConnectException");
    }
}
