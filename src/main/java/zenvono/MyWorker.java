/*
 * Keeps one shared instance that holds the user's settings and the fields of the current proxy
 * request. The private constructor loads the settings once from record 1 of the "zenvono" record
 * store, and SaveSettings writes them back in the same six-string order. The dialogs fill
 * destinationNumber or smsText and then call Start, which points the request screen's Menu command
 * at the calling screen and passes the mode to the registered RequestDlg. CalcMd5Hash derives
 * passwordHash from callId and password, so callId must be set before it runs.
 */
package zenvono;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;

import javax.microedition.rms.RecordStore;

//Holds the settings, kept on the phone, and the details of the request to the GSM proxy
public class MyWorker
{
    private static final String sStoreName = "zenvono";
    private static MyWorker instance;
    /**
     * False until a record has been read or saved. It stays false when no store exists yet,
     * because the constructor opens the store without creating it.
     */
    private boolean bSettingsAvailable = false;

    //settings
    public String username = "";
    public String password = "";
    public String phoneNumber = "";
    public String server = "gsmproxy.voipbuster.com";
    public String port = "9000";
    public String altSmsMethod = "no";

    //request details
    public long callId;
    public String passwordHash;
    public int wxxProductNr = 0;
    public int cdrBrandNr = 0;
    public int cdrProductNr = 0;
    public String destinationNumber = "";
    public String smsText = "";

    private MyWorker()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(sStoreName, false);
            // Only record 1 is read, since SaveSettings keeps every setting in that one record.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // The readUTF order here must match the writeUTF order in SaveSettings, or the values
            // land in the wrong fields.
            username = in.readUTF();
            password = in.readUTF();
            phoneNumber = in.readUTF();
            server = in.readUTF();
            port = in.readUTF();
            altSmsMethod = in.readUTF();
            store.closeRecordStore();
            bSettingsAvailable = true;
        }
        catch (Exception ex)
        {
            //no settings saved yet: keep the default values
        }
    }

    public static MyWorker getInstance()
    {
        if (instance == null)
        {
            instance = new MyWorker();
        }
        return instance;
    }

    public boolean AreSettingsAvailable()
    {
        return bSettingsAvailable;
    }

    public void SaveSettings()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(username);
            out.writeUTF(password);
            out.writeUTF(phoneNumber);
            out.writeUTF(server);
            out.writeUTF(port);
            out.writeUTF(altSmsMethod);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(sStoreName, true);
            // In a fresh store, addRecord creates record 1. Later saves overwrite record 1 in
            // place.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            bSettingsAvailable = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //A phonenumber holds the digits 0-9 only
    public boolean checkPhoneNumber(String sNumber)
    {
        // An empty string passes because the loop never runs, so callers test for empty input
        // themselves.
        for (int i = 0; i < sNumber.length(); i++)
        {
            if (sNumber.charAt(i) < '0' || sNumber.charAt(i) > '9')
            {
                return false;
            }
        }
        return true;
    }

    //passwordHash = lowercase hex MD5 of the decimal callId followed by the password
    public void CalcMd5Hash()
    {
        try
        {
            // String concatenation writes the long in decimal: a callId of 42 and a password "pw"
            // hash the bytes of "42pw".
            byte[] digest = MessageDigest.getInstance("MD5").digest((callId + password).getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
            {
                // OR-ing with 0x100 forces three hex digits, so substring(1) keeps a zero-padded
                // pair: byte 0x0A becomes "10a", then "0a".
                sb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
            }
            passwordHash = sb.toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //Runs the request of the Communicator.ComMode_* nMode; the Menu of the request screen leads to sReturnTo
    public void Start(int nMode, String sReturnTo)
    {
        // Hashtable.put replaces any earlier target, so Menu leads back to the most recent caller
        // only. getDisplayable matches exact class names and returns null if no RequestDlg was
        // registered.
        CommandHandler.getInstance().registerCommand(RequestDlg.cmdMenu, sReturnTo);
        ((RequestDlg) CommandHandler.getInstance().getDisplayable("zenvono.RequestDlg")).Start(nMode);
    }
}
