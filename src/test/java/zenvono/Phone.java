/*
 * Starts the MIDlet through MicroEmulator's Headless entry point and wraps it so tests act as a
 * user would: picking list entries, typing into fields, pressing keys and running commands, then
 * waiting for text to appear. Each action calls the screen's listener or key handler directly on
 * the test thread, then calls settle, which waits until the display has run a serial callback.
 * text renders the current screen as one string, and await polls it for an expected substring.
 * Non-public emulator methods and fields are reached by reflection.
 */
package zenvono;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet from target/classes in MicroEmulator, headless, each start in a class loader of its
// own as on a phone, with its record stores under user.home; used as a user does, through its screens.
public class Phone {
    /**
     * Looked up once among Displayable's own declared methods. A missing method makes class
     * initialisation fail.
     */
    private static final Method getCommands = method("getCommands");
    private static final Method getCommandListener = method("getCommandListener");

    public final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    // a phone with nothing saved on it
    public static void wipe() {
        // The emulator's file record stores live under this folder, so deleting it removes any
        // saved settings.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    public static Phone start(boolean contactsApi) throws Exception {
        if (contactsApi) {
            // Sets or clears the property that reports the contacts API version.
            System.setProperty("microedition.pim.version", "1.0");
        } else {
            System.clearProperty("microedition.pim.version");
        }
        File jad = new File("target/zenvono.jad");
        try (FileWriter out = new FileWriter(jad)) {
            // MIDlet-1 names zenvono.zenvono_2 as the class to start. The update test's server
            // reports the version given here.
            out.write("MIDlet-Name: ZenvoNo\nMIDlet-Vendor: ZenvoNo\nMIDlet-Version: 1.0.0\n"
                    + "MIDlet-1: ZenvoNo, , zenvono.zenvono_2\n");
        }
        // The previous MIDlet is remembered so that one left over from an earlier start is not
        // taken for the new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--appclasspath", "target/classes",
                "--propertiesjad", jad.getPath(), "zenvono.zenvono_2"});
        // Waits up to 5 seconds, in 100 polls of 50 ms, for the new MIDlet to show its first
        // screen.
        for (int i = 0; i < 100; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != before && midlet != null && Display.getDisplay(midlet).getCurrent() != null) {
                return new Phone(midlet);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    public Displayable screen() {
        return Display.getDisplay(midlet).getCurrent();
    }

    // what the current screen shows: title, entries, labels and texts, then the commands in brackets
    public String text() throws Exception {
        Displayable screen = screen();
        // A missing screen or title prints as "null".
        StringBuilder text = new StringBuilder(String.valueOf(screen == null ? null : screen.getTitle()));
        if (screen instanceof Alert) {
            text.append('\n').append(((Alert) screen).getString());
        }
        if (screen instanceof List) {
            for (int i = 0; i < ((List) screen).size(); i++) {
                text.append('\n').append(((List) screen).getString(i));
            }
        }
        for (int i = 0; screen instanceof Form && i < ((Form) screen).size(); i++) {
            Item item = ((Form) screen).get(i);
            text.append('\n').append(item.getLabel() == null ? "" : item.getLabel() + " ");
            if (item instanceof StringItem) {
                text.append(((StringItem) item).getText().trim());
            } else if (item instanceof TextField) {
                text.append(((TextField) item).getString());
            } else if (item instanceof Choice) {
                // A choice shows true or false for its first option only.
                text.append(((Choice) item).isSelected(0));
            }
        }
        if (screen instanceof Canvas) {
            // the entries of the contacts list, the selected one marked with >
            int i = 0;
            // Reads private fields of the emulator's canvas: its element Vector, the selected
            // index and each element's label.
            for (Object element : (Vector<?>) field(screen, "elements")) {
                text.append(i++ == (Integer) field(screen, "selected") ? "\n>" : "\n").append(field(element, "label"));
            }
        }
        // Commands follow in brackets, for example " [Dial] [Main Menu]".
        for (Object command : screen == null ? new Vector<Object>() : (Vector<?>) getCommands.invoke(screen)) {
            text.append(" [").append(((Command) command).getLabel()).append(']');
        }
        return text.toString();
    }

    // waits until the screen shows the text
    public String await(String expected) throws Exception {
        // Waits up to 10 seconds, in 200 polls of 50 ms. A substring match is enough.
        for (int i = 0; i < 200; i++) {
            if (text().contains(expected)) {
                return text();
            }
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached.
        fail("waited for \"" + expected + "\", the screen shows:\n" + text());
        return null;
    }

    public void type(String label, String value) throws Exception {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            // The label must match exactly, trailing colon included.
            if (label.equals(form.get(i).getLabel())) {
                ((TextField) form.get(i)).setString(value);
                return;
            }
        }
        fail("no field " + label + " in\n" + text());
    }

    public void command(String label) throws Exception {
        Displayable screen = screen();
        Vector<?> commands = (Vector<?>) getCommands.invoke(screen);
        for (Object command : commands) {
            // an alert has the one command that dismisses it
            if (((Command) command).getLabel().equals(label) || screen instanceof Alert) {
                ((CommandListener) getCommandListener.invoke(screen)).commandAction((Command) command, screen);
                // Lets the display apply the screen change before the caller looks at the screen
                // again.
                settle();
                return;
            }
        }
        fail("no command " + label + " on\n" + text());
    }

    // selects an entry of the current list
    public void select(String entry) throws Exception {
        List list = (List) screen();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                // Marking the entry and then sending SELECT_COMMAND to the listener mimics a user
                // choosing it in an implicit list.
                list.setSelectedIndex(i, true);
                ((CommandListener) getCommandListener.invoke(list)).commandAction(List.SELECT_COMMAND, list);
                settle();
                return;
            }
        }
        fail("no entry " + entry + " in\n" + text());
    }

    // presses the key of a game action (Canvas.UP, DOWN, FIRE) on the current canvas
    public void key(int gameAction) throws Exception {
        Canvas canvas = (Canvas) screen();
        // keyPressed is protected, hence the reflection. getKeyCode turns the game action into the
        // device's key code.
        Method keyPressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        keyPressed.invoke(canvas, canvas.getKeyCode(gameAction));
        settle();
    }

    // lets the display take the screen changes asked for so far
    public void settle() throws InterruptedException {
        // Once the MIDlet has exited, there is no display left to wait on.
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return; // the MIDlet has ended
        }
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // callSerially runs the callback after the events queued before it. The wait gives up
        // silently after 5 seconds.
        done.await(5, TimeUnit.SECONDS);
    }

    // the first start of a phone: saves the settings and goes to the main menu
    public static Phone configured(boolean contactsApi, int proxyPort, String password) throws Exception {
        // Starts on a wiped phone, where the MIDlet opens with its settings form.
        wipe();
        Phone phone = start(contactsApi);
        phone.type("Username:", "demo");
        phone.type("Password:", password);
        phone.type("My Phonenumber:", "0611111111");
        // Advanced Options is run before the server and port fields are filled.
        phone.command("Advanced Options");
        phone.type("Server:", "localhost");
        phone.type("Port:", String.valueOf(proxyPort));
        phone.command("Save");
        // "Exit" is a main-menu entry, so seeing it shows that the settings were saved.
        phone.await("Exit");
        return phone;
    }

    // reads a field: methods of the MIDlet's classes can't be called by reflection from here
    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static Method method(String name) {
        try {
            Method method = Displayable.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            // Wraps the checked exception so the lookup can run in a static field initialiser.
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion. The
        // result of delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
