/*
 * MIDlet entry point that builds the app's screens and the main menu and routes menu selections to
 * them. On the first startApp, initialize sets up CommandHandler, creates the dialogs and chooses
 * contact-based screens when the platform reports PIM support. It then opens the menu, or the
 * settings form when no settings are stored yet. tasklistAction dispatches on the selected entry's
 * text. The update path runs from setUpdateUrl, which stores the URL and sets bNewVersion, to
 * showSplashScreen, which adds the Update command to the settings form, and on to
 * UpdateApplication, which passes the URL to the platform.
 */
package zenvono;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class zenvono_2 extends MIDlet implements CommandListener {

    private boolean paused = false;
    /**
     * True when the system property for the PIM optional package is set. It selects the
     * contact-based dialogs, the extra "Manage Contacts..." menu entry and the creation of
     * midletHandler.
     */
    public boolean isAPIAvailable = (System.getProperty("microedition.pim.version") != null);
    /**
     * Set only by setUpdateUrl; read by showSplashScreen to decide whether to offer the update
     * command.
     */
    public boolean bNewVersion = false;
    public String sUpdateUrl;
    public SelectNumber selectNumber;
    public SendSmsDlg sendSmsDlg;
    public ContactListForm contactListForm;
    public WebCallSettings webCallSettings;
    public AutoUpdate autoUpdater;
    public RequestDlg requestDlg;
    public HelpDlg helpDlg;
    public MidletHandler midletHandler;
    private List tasklist;
    private Command itemCommand;
    private Image iconEuro;
    private Image iconHelp;
    private Image iconExit;
    private Image iconMail;
    private Image iconWrench;
    private Image iconTelephone;
    private Image iconUpdate;
    private Image iconContacts;

    //Initialize the MIDlet
    private void initialize()
    {
        // CommandHandler must be initialized before any screen is built, because the
        // WebCallSettings constructor registers itself with it.
        CommandHandler.getInstance().initialize (this);
        CommandHandler.getInstance().registerDisplayable (this.getTasklist());
        webCallSettings = new WebCallSettings();
        helpDlg = new HelpDlg();
        autoUpdater = new AutoUpdate(this);
        if (isAPIAvailable)
        {
            selectNumber = new SelectNumber(this, true);
            sendSmsDlg = new SendSmsDlg(this, true);
            // midletHandler exists only in the PIM case; each use of it in this class sits behind
            // a PIM check or behind the "Manage Contacts..." entry, which appears only in the PIM
            // menu.
            midletHandler = new MidletHandler(this);
        }
        else
        {
            selectNumber = new SelectNumber(this, false);
            sendSmsDlg = new SendSmsDlg(this, false);
        }
        // Built after sendSmsDlg because it receives that dialog.
        requestDlg = new RequestDlg(sendSmsDlg);
        //Check if a previous configuration is available
        if (MyWorker.getInstance().AreSettingsAvailable()) {
            // With stored settings the user goes straight to the menu; otherwise the settings form
            // is shown first so the account can be entered.
            CommandHandler.getInstance().start(this.getTasklist());
        }
        else
        {
            CommandHandler.getInstance().start(webCallSettings);
        }
    }
    //Initializing the MIDlet
    public void startMIDlet() {
    }

    //Resuming the MIDlet
    public void resumeMIDlet() {
    }

    //Switch display to the given displayable, showing the alert first if one is given.
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            // The alert is shown first, and the display moves to nextDisplayable when it is
            // dismissed.
            display.setCurrent(alert, nextDisplayable);
        }
    }

    //Called by a Displayable to notify the MIDlet of a high-level user interface event
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == tasklist) {
            // Only the implicit select action of the menu is handled here; other screens take
            // their commands through their own listeners.
            if (command == List.SELECT_COMMAND) {
                tasklistAction();
            }
        }
    }

    /**
     * Returns an initiliazed instance of tasklist component.
     * @return the initialized component instance
     */
    public List getTasklist() {

        // Built once and cached; isAPIAvailable is fixed when the object is created, so the chosen
        // variant never changes. The flag arrays have one entry per menu item, eight with PIM and
        // seven without.
        if (tasklist == null) {
            if (isAPIAvailable)
            {
                tasklist = new List("ZenvoNo", List.IMPLICIT);
                tasklist.append("Dial Contact...", getIcon_telephone());
                tasklist.append("Send SMS...", getIcon_mail());
                tasklist.append("Manage Contacts...", getIcon_contacts());
                tasklist.append("Check Balance...", getIcon_euro());
                tasklist.append("Check For Updates", getIcon_update());
                tasklist.append("Configuration...", getIcon_wrench());
                tasklist.append("Help...", getIcon_help());
                tasklist.append("Exit", getIcon_exit());
                tasklist.setCommandListener(this);
                tasklist.setSelectedFlags(new boolean[] {false, false, false , false, false, false, false, false});
            }
            else
            {
                tasklist = new List("zenvono", List.IMPLICIT);
                tasklist.append("Dial Contact...", getIcon_telephone());
                tasklist.append("Send SMS...", getIcon_mail());
                tasklist.append("Check Balance...", getIcon_euro());
                tasklist.append("Check For Updates", getIcon_update());
                tasklist.append("Configuration...", getIcon_wrench());
                tasklist.append("Help...", getIcon_help());
                tasklist.append("Exit", getIcon_exit());
                tasklist.setCommandListener(this);
                tasklist.setSelectedFlags(new boolean[] {false, false, false , false, false, false, false});
            }
        }
        return tasklist;
    }
    //Performs an action assigned to the selected list tasklist element in the tasklist component
    public void tasklistAction() {
        // Dispatch is by the visible label, so each literal below must match the text appended in
        // getTasklist exactly.
        String sel = getTasklist().getString(getTasklist().getSelectedIndex());
        if (sel != null) {
            if (sel.equals("Dial Contact..."))
            {
                if (isAPIAvailable)
                {
                    // Argument 0 selects dialing; the SMS and manage entries pass 1 and 2.
                    midletHandler.initContactList(0);
                }
                else
                {
                    CommandHandler.getInstance().start(selectNumber);
                }
            }
            else if (sel.equals("Send SMS..."))
            {
                    if (isAPIAvailable)
                    {
                        midletHandler.initContactList(1);
                    }
                    else
                    {
                        CommandHandler.getInstance().start(sendSmsDlg);
                    }
            }
            else if (sel.equals("Manage Contacts..."))
            {
                midletHandler.initContactList(2);
            }
            else if (sel.equals("Check Balance..."))
            {
                // The request dialog is shown before the worker starts the balance query, with the
                // List class name naming the menu screen.
                CommandHandler.getInstance().start(requestDlg);
                MyWorker.getInstance().Start(Communicator.ComMode_Balance,"javax.microedition.lcdui.List");
            }
            else if (sel.equals("Check For Updates"))
            {
                autoUpdater.checkForNewVersion();
            }
            else if (sel.equals("Configuration..."))
            {
                CommandHandler.getInstance().start(webCallSettings);
            }
            else if (sel.equals("Help..."))
            {
                CommandHandler.getInstance().start(helpDlg);
            }
            else if (sel.equals("Exit"))
            {
                exitMIDlet();
            }
        }
    }

    /**
     * Returns an initialized instance of euro component.
     * @return the initialized component instance
     */
    public Image getIcon_euro() {
        // Loaded from the JAR root once. If loading fails the trace is printed and null is
        // returned, and List.append then shows the entry without an icon.
        if (iconEuro == null) {
            try {
                iconEuro = Image.createImage("/icon_euro.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return iconEuro;
    }
    public Image getIcon_exit() {
        if (iconExit == null) {
            try {
                iconExit = Image.createImage("/icon_exit.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return iconExit;
    }
    public Image getIcon_help() {
        if (iconHelp == null) {
            try {
                iconHelp = Image.createImage("/icon_help.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return iconHelp;
    }
    public Image getIcon_mail() {
        if (iconMail == null) {
            try {
                iconMail = Image.createImage("/icon_mail.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return iconMail;
    }
    public Image getIcon_telephone() {
        if (iconTelephone == null) {
            try {
                iconTelephone = Image.createImage("/icon_telephone.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return iconTelephone;
    }
    public Image getIcon_wrench() {
        if (iconWrench == null) {
            try {
                iconWrench = Image.createImage("/icon_wrench.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return iconWrench;
    }
    public Image getIcon_contacts() {
        if (iconContacts == null) {
            try {
                iconContacts = Image.createImage("/icon_contacts.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return iconContacts;
    }
    public Image getIcon_update() {
        if (iconUpdate == null) {
            try {
                iconUpdate = Image.createImage("/icon_update.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return iconUpdate;
    }
    /**
     * Returns an initialized instance of itemCommand component.
     * @return the initialized component instance
     */
    public Command getItemCommand() {
        // Created on first call and reused afterwards.
        if (itemCommand == null) {
            itemCommand = new Command("Item", Command.ITEM, 0);
        }
        return itemCommand;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void showSplashScreen(String update)
    {
        // The Update command is added only after setUpdateUrl ran; the alert text is shown through
        // selectNumber's splash method either way.
        if (bNewVersion)
            webCallSettings.addUpdate(this);
        selectNumber.showSplashScreen("Update Available", update, Alert.FOREVER);
    }

    public void UpdateApplication()
    {
        try {
            // platformRequest hands the URL to the device, which may open or download it;
            // ConnectionNotFoundException means the platform cannot handle it.
            this.platformRequest(sUpdateUrl);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }
    public String getVersion()
    {
        // Read from the MIDlet-Version attribute of the descriptor or manifest.
        return this.getAppProperty("MIDlet-Version");
    }

    public void setUpdateUrl(String url)
    {
        // Setting the flag here lets showSplashScreen tell an update notice apart from other
        // messages.
        this.sUpdateUrl = url;
        bNewVersion = true;
    }
    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // The screen is cleared and the threads are stopped through destroyApp before
        // notifyDestroyed tells the platform the MIDlet has ended.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // startApp also runs again after pauseApp, so the paused flag keeps initialize, and the
        // creation of every screen, to the first start only.
        if (paused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        paused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        paused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
        // The animator and contact threads belong only to the PIM objects, so they are stopped
        // only when PIM is available.
        if (isAPIAvailable)
        {
            midletHandler.stopAnimatorThread();
            if (contactListForm.initialised)
            {
                contactListForm.closeThreads();
            }
        }
        // sendSmsDlg is created in both branches of initialize, so its threads are always closed.
        sendSmsDlg.closeThreads();
    }
}
