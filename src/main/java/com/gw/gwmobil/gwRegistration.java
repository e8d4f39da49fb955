/*
 * Derives a ten-digit device code from the Wi-Fi MAC and the IMEI, and builds an eight-digit
 * registration number from such a code. myDeviceID joins the results of getWifiMAC_first5 and
 * getIMEI_last5. GetGWMobilRegNr takes that output, with or without its dash, and hides three of
 * its digits among random ones.
 */
package com.gw.gwmobil;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class gwRegistration
{
	/**
	 * Example: "00A1B" plus "12345" becomes "0001112345" and then "00011-12345". A combined length
	 * over 10 returns "00000000". A shorter one makes substring throw and returns "0000-0000".
	 */
	public String myDeviceID(Context context)
	{
		String strDevID = null;
		try
		{
			strDevID = getWifiMAC_first5(context) + getIMEI_last5(context);
			String strNo = "";
			String strTemp = "";
			if (strDevID.length() <= 10)
			{
				// Hex-Buchstaben A-F werden auf Ziffern 0-5 abgebildet
				for (int i = 0; i < strDevID.length(); i++)
				{
					strNo = strDevID.substring(i, i + 1);
					if (!InputChecker.isOk(strNo)) strNo = "";
					if (strNo.equals("A") || strNo.equals("a"))
						strTemp += "0";
					else if (strNo.equals("B") || strNo.equals("b"))
						strTemp += "1";
					else if (strNo.equals("C") || strNo.equals("c"))
						strTemp += "2";
					else if (strNo.equals("D") || strNo.equals("d"))
						strTemp += "3";
					else if (strNo.equals("E") || strNo.equals("e"))
						strTemp += "4";
					else if (strNo.equals("F") || strNo.equals("f"))
						strTemp += "5";
					else
					{
						try
						{
							strTemp += strNo;
						}
						catch (Exception e)
						{
							strTemp += "1";
						}
					}
				}
				strDevID = strTemp.substring(0, 5) + "-" + strTemp.substring(5, 10);
				return strDevID;
			}
			else
				return "00000000";
		}
		catch (Exception e)
		{
			return "0000-0000";
		}
	}

	public static int createRandom(int low, int high)
	{
		// Returns low up to but excluding high, so createRandom(0, 9) gives digits 0 to 8.
		return (int)(Math.random() * (high - low) + low);
	}

	/**
	 * Prog_id must hold digits at indexes 2, 5 and 7 after dashes are removed, otherwise the
	 * exception propagates. Worked example for "00011-12345": the digits 0, 1 and 3 become 7, 1
	 * and 2. With random "48150627" the result is "47120617", with positions 1, 3 and 6 replaced.
	 */
	public String GetGWMobilRegNr(String prog_id)
	{
		String sregno = "";
		prog_id = prog_id.replace("-", "");
		
		// Generiere zufällige Zahl für ID
		String part = "";
		for (int i = 0; i < 8; i++)
		{
			part = String.valueOf(createRandom(0, 9));
			sregno += part;
		}
		int digit3 = Integer.parseInt(new StringBuilder().append(prog_id.charAt(2)).toString());
		int digit6 = Integer.parseInt(new StringBuilder().append(prog_id.charAt(5)).toString());
		int digit8 = Integer.parseInt(new StringBuilder().append(prog_id.charAt(7)).toString());
		digit3 = 9 - digit3;
		digit6 = 9 - digit6;
		digit8 = 9 - digit8;
		digit3 += 8;
		if (digit3 > 9) digit3 -= 10;

		digit6 += 3;
		if (digit6 > 9) digit6 -= 10;
		
		digit8 += 6;
		if (digit8 > 9) digit8 -= 10;
		
		part = String.valueOf(digit3);
		String temp = sregno.substring(0, 1) + part;
		part = String.valueOf(digit8);
		temp = temp + sregno.substring(2, 3) + part;
		part = String.valueOf(digit6);
		temp = temp + sregno.substring(4, 6) + part + sregno.substring(7, 8);
		sregno = temp;
		
		return sregno;
	}

	/**
	 * When Wi-Fi is off, it is switched on just long enough to read the MAC and then off again.
	 * Colons are removed before the first five characters are taken.
	 */
	private String getWifiMAC_first5(Context Ctxt)
	{
		WifiManager wm = (WifiManager) Ctxt.getSystemService(Context.WIFI_SERVICE);
		String WMAC = "0000000000";
		if (!wm.isWifiEnabled())
		{
			wm.setWifiEnabled(true);
			WMAC = wm.getConnectionInfo().getMacAddress().replace(":", "");
			wm.setWifiEnabled(false);
		}
		if (wm.isWifiEnabled())
		{
			WMAC = wm.getConnectionInfo().getMacAddress().replace(":", "");
		}
		
		return InputChecker.isOk(WMAC) ? WMAC.substring(0, 5) : "12345";
	}

	private String getIMEI_last5(Context Ctxt)
	{
		TelephonyManager teleManager = (TelephonyManager)Ctxt.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = teleManager.getDeviceId();
		// substring(length - 5, 15) yields the last five digits of a 15-digit IMEI.
		return InputChecker.isOk(IMEI) ? IMEI.substring(IMEI.length() - 5, 15) : "526987482036945";
	}
}
