/*
 * Background thread that owns one non-blocking socket connection and its Selector. run starts the
 * connect, and when the connect completes it switches the channel to reading and queues a Login
 * packet. Each loop pass then waits up to 200 ms for events, splits received text into packets and
 * drains the send queue. Other threads only call send, which appends to a Vector, and setStop,
 * which raises the flag the loop checks. Connect failures and IOExceptions post what 3 to the
 * Handler; after disconnect the queue is gone, so an instance serves one connection.
 */
package com.zalrorix.portals_package1376.messbase.message.comm;

import android.os.Handler;
import android.os.Message;

import com.zalrorix.portals_package1376.messbase.message.packet.InPacket;
import com.zalrorix.portals_package1376.messbase.message.packet.OutPacket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Vector;

public class CommThread extends Thread {

	private SocketChannel g_channel = null;
	private Selector g_selector = null;
	private Handler g_handler = null;

	private ByteBuffer g_bufferRead = null;
	private ByteBuffer g_bufferWrite = null;
	private String g_strData = "";

	private Vector<OutPacket> g_vectSend = new Vector<OutPacket>();

	private String g_strIP = "";
	private int g_nPort = 0;
	private String g_strUID = "";
	private String g_strPwd = "";

	private boolean g_bConnect = false;
	private boolean g_bStop = false;

	public CommThread(Handler handler, String strIP, int nPort,
			String strUID, String strPwd) {
		g_handler = handler;

		g_strIP = strIP;
		g_nPort = nPort;
		g_strUID = strUID;
		g_strPwd = strPwd;

		// The read buffer stays at 4096 bytes, so a longer packet arrives over several reads and
		// is joined in g_strData; the write buffer grows when needed.
		g_bufferRead = ByteBuffer.allocate(4096);
		g_bufferWrite = ByteBuffer.allocate(4096);
	}

	private boolean connect() {
		boolean isSucess = false;
		g_strData = "";
		try {
			g_selector = Selector.open();
		} catch (Exception e) {
			disconnect();
			return isSucess;
		}

		try {
			InetSocketAddress addrSocket = new InetSocketAddress(g_strIP,
					g_nPort);
			g_channel = SocketChannel.open();
			g_channel.configureBlocking(false);
			// The channel is registered for OP_CONNECT before connect. In non-blocking mode
			// connect returns at once, and completion is handled in run when the key becomes
			// connectable.
			g_channel.register(g_selector, SelectionKey.OP_CONNECT);
			g_channel.connect(addrSocket);
			isSucess = true;
		} catch (Exception e) {
			disconnect();
		}
		return isSucess;
	}

	public boolean disconnect() {
		try {
			if (g_channel != null) {
				g_channel.close();
			}
		} catch (Exception e) {
		}
		g_channel = null;

		try {
			if (g_selector != null) {
				g_selector.close();
			}
		} catch (Exception e) {
		}
		g_selector = null;

		if (g_vectSend != null) {
			g_vectSend.removeAllElements();
			// With the queue set to null, send returns false from here on, and connect does not
			// create a new queue.
			g_vectSend = null;
		}

		g_bConnect = false;
		g_bStop = false;

		return true;
	}

	public boolean login() {
		boolean isSucess = false;
		if (!g_bConnect) {
			isSucess = false;
		} else {
			OutPacket outPacket = new OutPacket();
			outPacket.setCmd("Login");
			outPacket.setUID(g_strUID);
			outPacket.setPwd(g_strPwd);
			isSucess = send(outPacket);
		}
		return isSucess;
	}

	public boolean send(OutPacket outPacket) {
		// after disconnect there is no queue: the packet is not sent
		if (g_vectSend == null) {
			return false;
		}
		g_vectSend.add(outPacket);
		return true;
	}

	public void setStop() {
		g_bStop = true;
	}

	private void handleError() {
		Message msg = new Message();
		msg.what = 3;
		g_handler.sendMessage(msg);
	}

	public void run() {
		if (g_bStop) {
			disconnect();
			return;
		}

		if (!connect()) {
			disconnect();

			if (g_bStop) {
				return;
			}

			handleError();
			return;
		}

		while (g_bStop == false) {
			try {
				// The 200 ms timeout means the stop flag and the send queue are checked even when
				// no traffic arrives.
				int nNumKey = g_selector.select(200);
				if (nNumKey > 0) {
					Iterator<SelectionKey> itKeys = g_selector.selectedKeys()
							.iterator();

					while (itKeys.hasNext()) {
						SelectionKey keySelect = itKeys.next();
						// The key is removed from the selected set so the next select does not
						// report it again.
						itKeys.remove();

						if (g_bStop) {
							disconnect();
							return;
						}

						if (keySelect.isConnectable()) {
							if (g_channel.isConnectionPending())
								g_channel.finishConnect();
							// Registering again replaces the interest set with OP_READ, and the
							// Login packet queued next is written in the send step of this same
							// pass.
							g_channel.register(g_selector, SelectionKey.OP_READ);
							g_bConnect = true;

							// login
							login();
						}
						else if (keySelect.isReadable()) {
							g_bufferRead.clear();
							// A count of 0 is handled the same as -1, and this path returns
							// without handleError, so the Handler gets no what 3.
							int nCount = g_channel.read(g_bufferRead);
							// the peer closed the connection
							if (nCount <= 0) {
								disconnect();
								return;
							}
							g_bufferRead.flip();
							byte[] bytesCurr = new byte[g_bufferRead.limit()];
							g_bufferRead.get(bytesCurr);
							
							// Bytes are decoded with the platform default charset.
							String strRecv = new String(bytesCurr);
							g_strData += strRecv;
							// split off every complete packet received so far
							int nPos = g_strData.indexOf("\r\n.\r\n");
							// Each packet keeps its CRLF.CRLF terminator. For g_strData
							// "A\r\n.\r\nB", nPos is 1, so the packet is the first 6 characters
							// and "B" waits for the next read.
							while (nPos >= 0) {
								String strPacket = g_strData.substring(0,
										nPos + 5);
								g_strData = g_strData.substring(nPos + 5);

								InPacket inPacket = new InPacket();
								inPacket.analyze(strPacket, g_handler);

								nPos = g_strData.indexOf("\r\n.\r\n");
							}
						}
					}
				}

				// send queued packets
				if (g_bConnect && !g_vectSend.isEmpty()) {
					// The whole queue is drained in one pass, and packets whose getData is empty
					// are dropped unsent. A packet over capacity, say 5000 bytes, replaces the
					// write buffer with a 5000-byte one, which is kept afterwards.
					while (!g_vectSend.isEmpty()) {
						OutPacket outPacket = g_vectSend.get(0);
						String strMsg = outPacket.getData();
						if (strMsg.equals("")) {
							g_vectSend.remove(0);
							continue;
						}
						byte[] bytesSend = strMsg.getBytes();
						if (bytesSend.length > g_bufferWrite.capacity()) {
							g_bufferWrite = ByteBuffer.allocate(bytesSend.length);
						}
						g_bufferWrite.clear();
						g_bufferWrite.put(bytesSend);
						g_bufferWrite.flip();
						// the whole packet is written before it leaves the queue
						while (g_bufferWrite.hasRemaining()) {
							g_channel.write(g_bufferWrite);
						}
						g_vectSend.remove(0);
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				// the connection failed or broke: end here and tell the handler
				disconnect();
				handleError();
				return;
			}
		}
		// Leaving the loop through the stop flag disconnects without posting what 3.
		disconnect();
	}

}
