package zenvono;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

//Shows the progress of a request to the GSM proxy: call, SMS or balance
public class RequestDlg extends Form implements CommandListener, CommunicatorCallback
{
    public static final Command cmdMenu = new Command("Menu", Command.BACK, 0);
    public static final Command cmdRetry = new Command("Retry", Command.SCREEN, 1);

    private Communicator communicator = new Communicator(this);
    private int nMode;

    public RequestDlg(SendSmsDlg sendSmsDlg)
    {
        super("ZenvoNo");
        CommandHandler.getInstance().registerDisplayable(this);
        this.addCommand(cmdMenu);
        this.setCommandListener(this);
    }

    //Runs the request of the Communicator.ComMode_* nMode on the saved server and port
    public void Start(int nMode)
    {
        this.nMode = nMode;
        this.deleteAll();
        this.removeCommand(cmdRetry);
        communicator.setConnInfo(MyWorker.getInstance().server, MyWorker.getInstance().port);
        communicator.TryExecute(nMode);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == cmdRetry)
        {
            Start(nMode);
        }
        if (command == cmdMenu)
        {
            communicator.abort();
            try
            {
                //while a call is up, ask the proxy to end it and stay until its end arrives
                if (!communicator.PerformDisconnectRequest())
                    return;
            }
            catch (IOException ex)
            {
                communicator.disconnect();
            }
            CommandHandler.getInstance().handleCommand(command);
        }
    }

    //Ends a request still running
    public void closeThreads()
    {
        communicator.abort();
        communicator.disconnect();
    }

    public void CommDisplayError(String sError)
    {
        this.append(sError + "\n");
        this.addCommand(cmdRetry);
    }

    public void CommDisplaySuccess(String sSuccess)
    {
        this.append(sSuccess + "\n");
    }

    public void CommDisplayProgress(String sProgress)
    {
        this.append(sProgress + "\n");
    }

    public void CommDisplayTariff(String tariff, String paid)
    {
        this.append("Tariff: " + tariff + "\nPaid: " + paid + "\n");
    }
}
