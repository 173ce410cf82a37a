/*
 * Runs a list of NetTask requests one after another on an AsyncTask background thread, posting
 * each task's send string and retrying a failed request up to twice. checkURL splits the task's
 * URL into the head, mainURL and subURL fields, checkNet picks direct or gateway routing, and net
 * sends the POST and returns the response bytes or a Constants error string as bytes. Succeeded
 * tasks go to NetResultSuccessInterface through publishProgress; failures are handed to
 * NetResultOverInterface at the end, and tasks left past taken go to a fresh connection.
 */
package com.zalrorix.framework.multi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalrorix.framework.entity.ErrorCode;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.portals_package1376.constants.Constants;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MultiNetConnection extends AsyncTask<String, NetTask, List<NetTask>> {

    /**
     * Length of HTTP_HEAD; checkURL both tests and strips the prefix with it, so the two must
     * change together.
     */
    private final int HTTP_HEAD_LENGTH = 7;

    private final String HTTP_HEAD = "http://";

    private final String HTTPS_HEAD = "https://";

    /**
     * head, mainURL and subURL hold the current task's parsed URL; checkURL writes them and net
     * reads them, so checkURL must run first for each task.
     */
    private String head = HTTP_HEAD;

    private String mainURL = "";

    private String subURL = "";
    

    private MultiNetResultInterface backInterface = null;

    private List<NetTask> netTasks = null;

    // How many of netTasks the loop took; the tasks added after it ended go on a new connection.
    private int taken = 0;
    
    private android.content.Context mContext = null;
    
    /**
     * Rewritten by checkNet on every net call; only NETSTYLE_CMWAP changes how net builds the
     * request, the other styles connect directly.
     */
    private String NetStyle = "";
	
	private final String NETSTYLE_ERROR = "error"; 
	
	private final String NETSTYLE_NORMAL = "normal"; 

	private final String NETSTYLE_CMWAP = "cmwap";
	
	// WAP gateway proxy used when the connection goes through cmwap
	private String cmwap = "10.0.0.172"; 
    
    @Override
    protected void onProgressUpdate(NetTask... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread once per publishProgress, with the single task published;
        // backInterface must not be null.
        backInterface.NetResultSuccessInterface(values[0]);
    }

	public MultiNetConnection(MultiNetResultInterface back, List<NetTask> netTasks, android.content.Context context) {
        backInterface = back;
        this.netTasks = netTasks;
        this.mContext = context;
    }

    private void checkURL(String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        head = HTTP_HEAD;
        if (url.length() > HTTP_HEAD_LENGTH) {
            if (HTTP_HEAD.equals(url.substring(0, HTTP_HEAD_LENGTH))) {
                url = url.substring(HTTP_HEAD_LENGTH, url.length());
            } else if (url.startsWith(HTTPS_HEAD)) {
                head = HTTPS_HEAD;
                url = url.substring(HTTPS_HEAD.length());
            }
        }
        // A remainder with no "/" is all host and an empty path; a null or empty URL leaves the
        // previous host and path in place.
        int poisition = url.indexOf("/");
        if (poisition == -1) {
            poisition = url.length();
        }

        mainURL = url.substring(0, poisition);
        subURL = url.substring(poisition, url.length());
    }
    
    
    private void checkNet(){
		// A null context throws here; since net calls this inside its try, that ends up as
		// Constants.EXCEPTION.
		ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = conn.getActiveNetworkInfo();
	    if(netWrokInfo == null || !netWrokInfo.isAvailable()){
	    	NetStyle = NETSTYLE_ERROR;
	    }else if(netWrokInfo != null && netWrokInfo.isAvailable()){
	    	if (netWrokInfo.getTypeName().toLowerCase().indexOf("mobile") != -1) {
				if(netWrokInfo.getExtraInfo() != null && netWrokInfo.getExtraInfo().indexOf("cmwap") != -1){
					NetStyle = NETSTYLE_CMWAP;
				}else{
					NetStyle = NETSTYLE_NORMAL;
				}
			}else{
				NetStyle = NETSTYLE_NORMAL;
			}
	    }
	}

    
    @Override
    protected void onPostExecute(List<NetTask> result) {
        super.onPostExecute(result);
        backInterface.NetResultOverInterface(result);
        // A caller that saw this connection still running added them to its list too late for the loop.
        if (netTasks.size() > taken) {
            new MultiNetConnection(backInterface, new ArrayList<NetTask>(netTasks.subList(taken, netTasks.size())), mContext).execute("");
        }
    }

    @Override
    protected List<NetTask> doInBackground(String... url) {
    	ArrayList<NetTask> failNetTask = new ArrayList<NetTask>(3);
        // netTasks.size() is read on every pass, so tasks appended while the loop runs are still
        // processed here.
        for(int i=0;i<netTasks.size();i++){
        	NetTask task = netTasks.get(i);
        	taken = i + 1;
        	checkURL(task.getUrl());
        	String sendtext = task.getSendString();
        	// Up to three attempts in all; a response counts as failed when Constants.isException
        	// says so, and only the last one is kept.
        	byte[] repsonse = net(sendtext);
        	if (Constants.isException(repsonse)) {
				repsonse = net(sendtext);
				if(Constants.isException(repsonse)){
					repsonse = net(sendtext);
				}
			}
        	if (Constants.isException(repsonse)) {
        		task.setErrorCode(new ErrorCode(repsonse));
        		failNetTask.add(task);
			}else{
	        	task.resultProcess(repsonse);
	        	publishProgress(task);
			}
        }
        return failNetTask;
    }

    
    // On failure an error code is returned as the response bytes
    private byte[] net(String sendText) {
    	InputStream input = null;
        BufferedWriter output = null;
        ByteArrayOutputStream buf = null;
		byte response[] = null;
		// Every failure returns a Constants error string as bytes instead of throwing; the
		// IOException subclasses are caught before IOException itself so each keeps its own code.
		try {
			checkNet();
			String requestUrl;
			// Through the gateway the request always uses plain http to the proxy with subURL, and
			// the real host goes in the X-Online-Host header.
			if(NetStyle.equals(NETSTYLE_CMWAP)){
				requestUrl = HTTP_HEAD + cmwap+ subURL;
			}else{
				requestUrl = head + mainURL + subURL;
			}
			URL url = new URL(requestUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if(NetStyle.equals(NETSTYLE_CMWAP)){
				conn.setRequestProperty("X-Online-Host", mainURL);
			}
			conn.setDoInput(true);
			if (sendText != null && !"".equals(sendText)) {
				conn.setDoOutput(true);
			}
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "text/html");
			// 60 * 1000 = 60000 ms, so a stalled connect or read fails after one minute and counts
			// as one attempt.
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.connect();
			if (sendText != null && !"".equals(sendText)) {
				output = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
				Debug.out("sendtext = " + sendText);
				output.write(sendText);
				output.flush();
				output.close();
				output = null;
			}
			int len = 0;
			input = conn.getInputStream();
			buf = new ByteArrayOutputStream();
			byte[] b = new byte[256];
			while ((len = input.read(b)) >= 0) {
				buf.write(b, 0, len);
			}
			response = buf.toByteArray();
			buf.close();
			buf = null;
			input.close();
			input = null;
			// An empty body becomes OTHEREXCEPTION, so doInBackground retries it like any other
			// failure.
			if ( response != null && response.length >0) {
			} else {
				return Constants.OTHEREXCEPTION.getBytes();
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			return Constants.MALFORMEDURLEXCEPTION.getBytes();
		} catch (ProtocolException ex) {
			ex.printStackTrace();
			return Constants.PROTOCOLEXCEPTION.getBytes();
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return Constants.UNSUPPORTEDENCODINGEXCEPTION.getBytes();
		} catch (IOException ex) {
			ex.printStackTrace();
			String error = ex.toString();
			// Unknown-host failures are told apart only by text in the exception's toString,
			// compared in lower case.
			if (error.toLowerCase().indexOf("unknownhost") != -1) {
				return Constants.UNKNOWNHOSTEXCEPTION.getBytes();
			} else {
				return Constants.IOEXCEPTION.getBytes();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return Constants.EXCEPTION.getBytes();
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buf = null;
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				input = null;
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				output = null;
			}
		}
		return response;
    }
}
