package zenvono;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandIns;

// Dial Contact, Send SMS and Check Balance through the GSM proxy stand-in
public class ProxyRequestsTest {
    private StandIns proxy;
    private int port;

    @Before
    public void startProxy() throws Exception {
        proxy = new StandIns("stubs/accounts.txt");
        // Port 0 lets the system pick a free loopback port, and every Phone in these tests is
        // configured with the port it returns.
        port = proxy.startGsmProxy(0);
    }

    @After
    public void stopProxy() throws Exception {
        proxy.stop();
    }

    private Phone dial() throws Exception {
        Phone phone = Phone.configured(false, port, "secret");
        phone.select("Dial Contact...");
        phone.type("Phonenumber:", "0201234567");
        phone.command("Dial");
        return phone;
    }

    @Test
    public void dialShowsTheCallToItsEnd() throws Exception {
        Phone phone = dial();
        String call = phone.await("Other party ended");
        assertTrue(call, call.contains("Connecting...\nRequesting access...\nDialing\nTariff: 0.04\nPaid: 0.03\nPick up your phone"));
        assertTrue(call, call.contains("Other party is ringing\nConnected\nOther party ended [Menu]"));
        phone.command("Menu");
        phone.await("Dial Contact\nPhonenumber: 0201234567");
    }

    @Test
    public void menuDuringACallEndsIt() throws Exception {
        Phone phone = dial();
        phone.await("Dialing");
        phone.command("Menu");
        phone.await("Cancel call requested");
        String end = phone.await("You ended the call");
        assertTrue(end, !end.contains("Other party ended"));
        phone.command("Menu");
        phone.await("Dial Contact");
    }

    @Test
    public void smsIsChargedFromTheBalance() throws Exception {
        Phone phone = Phone.configured(false, port, "secret");
        phone.select("Send SMS...");
        phone.type("Phonenumber:", "0201234567");
        phone.command("Send");
        // A missing message is reported before anything is sent, and Done returns to the form so
        // the message can be typed.
        phone.await("No Message");
        phone.command("Done");
        phone.type("Message:", "hello");
        phone.command("Send");
        // SMS_COST is 100000 millionths, so the starting balance of 5.00 drops to 4.90 below.
        phone.await("SMS delivered, charge 0.10");
        phone.command("Menu");
        phone.await("Send SMS\nPhonenumber: 0201234567");
        phone.command("Main Menu");
        phone.select("Check Balance...");
        phone.await("Balance = 4.90");
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Phone phone = Phone.configured(false, port, "wrong");
        phone.select("Check Balance...");
        phone.await("Wrong username/password");
        phone.command("Menu");
        phone.await("Check Balance...");
    }

    @Test
    public void retryRepeatsAFailedRequest() throws Exception {
        int closed;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the first balance request is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        Phone phone = Phone.configured(false, closed, "secret");
        phone.select("Check Balance...");
        phone.await("Connection refused [Menu] [Retry]");
        proxy.startGsmProxy(closed);
        phone.command("Retry");
        String balance = phone.await("Balance = 5.00");
        assertTrue(balance, balance.endsWith("Balance = 5.00 [Menu]") && !balance.contains("refused"));
    }

    @Test
    public void emptyServerIsReported() throws Exception {
        Phone phone = Phone.configured(false, port, "secret");
        phone.select("Configuration...");
        // With the server field saved empty, the balance request stops at Settings missing.
        phone.type("Server:", "");
        phone.command("Save");
        phone.select("Check Balance...");
        phone.await("Settings missing");
    }
}
