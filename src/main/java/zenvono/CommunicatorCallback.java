/*
 * Receives error, success, progress and tariff messages as strings for display.
 */
package zenvono;

public interface CommunicatorCallback 
{
	public void CommDisplayError(String sError);
	public void CommDisplaySuccess(String sSuccess);
	public void CommDisplayProgress(String sProgress);
	public void CommDisplayTariff(String tariff, String paid);
}
