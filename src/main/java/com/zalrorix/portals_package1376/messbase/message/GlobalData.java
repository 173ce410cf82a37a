/*
 * Process-wide static store shared by the message classes: Handlers keyed by user id, one packet
 * queue per registered user id, the main Handler, and the logged-in user's id and password.
 * initData must run before the map and MyInfo accessors are used, and clearData sets them back to
 * null. The main Handler is kept apart from these and survives both calls.
 */
package com.zalrorix.portals_package1376.messbase.message;

import android.os.Handler;

import com.zalrorix.portals_package1376.messbase.message.contact.MyInfo;
import com.zalrorix.portals_package1376.messbase.message.packet.InPacket;

import java.util.Hashtable;
import java.util.Vector;

public class GlobalData {
	
	private static Hashtable<String, Handler> m_hashHandler = null;
	
	private static Hashtable<String, Vector<InPacket> > m_hashPacket = null;
	
	private static MyInfo m_MyInfo = null;
	
	private static Handler m_MainHandler = null;
	
	public static void initData()
	{
		m_hashHandler = new Hashtable<String, Handler>();
		
		m_hashPacket = new Hashtable<String, Vector<InPacket>>();
		
		m_MyInfo = new MyInfo();
	}
	
	public static void clearData()
	{
		if (m_hashHandler != null)
		{
			m_hashHandler.clear();
		}
		
		if (m_hashPacket != null)
		{
			m_hashPacket.clear();
		}
		
		m_hashHandler = null;
		m_hashPacket = null;
		m_MyInfo = null;
	}
	
	public static Handler getHandler(String strUserID)
	{
		return m_hashHandler.get(strUserID);
	}
	
	public static void addHandler(String strUserID, Handler handler)
	{
		m_hashHandler.put(strUserID, handler);
	}
	
	public static void delHandler(String strUserID)
	{
		m_hashHandler.remove(strUserID);
	}
	
	public static void setMainHandler(Handler handler)
	{
		m_MainHandler = handler;
	}
	
	public static Handler getMainHandler()
	{
		return m_MainHandler;
	}
	
	public static void addPacket(InPacket inPacket)
	{
		String strUID = inPacket.getUID();
		// Packets without a user id are dropped.
		if (strUID == null || strUID.equals(""))
		{
			return;
		}
		
		Vector<InPacket> vectPacket = null;
		try {
			// If the map is null, before initData or after clearData, the exception is swallowed
			// and the packet is dropped.
			vectPacket = m_hashPacket.get(strUID);
		} catch (Exception e) {
		}
		
		// Only ids registered by addPacketUser have a queue; packets for any other id are
		// discarded without notice.
		if (vectPacket != null)
		{
			vectPacket.add(inPacket);
		}
	}
	
	public static Vector<InPacket> getPacket(String strUID)
	{
		Vector<InPacket> vectPacket = null;
		try {
			vectPacket = m_hashPacket.get(strUID);
		} catch (Exception e) {
		}
		
		return vectPacket;
	}
	
	public static void addPacketUser(String strUID)
	{
		try {
			// Putting a new empty Vector replaces any queue already kept for this id, discarding
			// its pending packets.
			m_hashPacket.put(strUID, new Vector<InPacket>());
		} catch (Exception e) {
		}
	}
	
	public static void setMyInfo(String strUserId, String strUserPwd) {
		m_MyInfo.setUserID(strUserId);
		m_MyInfo.setUserPwd(strUserPwd);
	}
	
	public static MyInfo getMyInfo() {
		return m_MyInfo;
	}
	
}
