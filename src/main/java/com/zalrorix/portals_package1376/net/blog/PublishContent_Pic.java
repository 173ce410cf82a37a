/*
 * Uploads text and a picture file as one multipart POST inside an AsyncTask and hands the response
 * text, or a Chinese status message, to the callback. doInBackground takes the URL as its first
 * parameter, writes a content_body part and a file part, and streams the file in chunks of up to
 * 4096 bytes. It then reads the response line by line. onPostExecute passes the result on, so
 * setBackInterface must be called before execute.
 */
package com.zalrorix.portals_package1376.net.blog;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过上传图片信息来发送的
 */
public class PublishContent_Pic extends AsyncTask<String,String,String>{
	
	private String imgDir;
	private PublishContent_Pic_Interface uploadInterface;
	private String content;
	/**
	 * When true, the upload or the response read stops at its next check and returns the cancel
	 * message.
	 */
	private boolean endFlag = false;
	
	public PublishContent_Pic(String content) {
		this.content = content;
	}
	
	public PublishContent_Pic(String content, String imgDir) {
		this.content = content;
		this.imgDir = imgDir;
	}
	
	public void setBackInterface(PublishContent_Pic_Interface uploadInterface){
		this.uploadInterface = uploadInterface;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// The content-only constructor leaves no picture path: no picture is found.
		File file = new File(this.imgDir == null ? "" : this.imgDir);
		// Returning here means no connection is opened when there is no file.
		if(!file.exists()){
			return "未发现图片";
		}
			
		DataOutputStream dos = null;
		
		HttpURLConnection conn;
		
		FileInputStream fileInputStream = null;
		String strHeader = "--";
		String strBoundary = "*****pushmessage.dns.com.cn****";
		String strContent = "";
		int maxBufferSize = 4096;
		// The caller must pass the URL; with no parameters this index throws before the try block.
		String urlWithParams = params[0];
		
		try {
			URL url = new URL(urlWithParams); 
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type","multipart/form-data;" + "boundary=" + strBoundary);
			
			if(content != null) {
				dos = new DataOutputStream(conn.getOutputStream());
				// Each part opens with "--" plus the boundary, and the file part's headers end
				// with a blank line so the file bytes become its body.
				dos.writeBytes(strHeader + strBoundary + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; " +"name=\"content_body\"" + "\r\n");
				dos.writeBytes("\r\n");
				dos.write(content.getBytes("UTF-8"));
				dos.writeBytes("\r\n");
				
				dos.writeBytes(strHeader + strBoundary + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"pushmessage\"; filename=\"temppicture.jpg\"" + "\r\n");
				dos.writeBytes("Content-Type: application/octet-stream" + "\r\n");
				dos.writeBytes("\r\n");
			}
			
			//读取图片
			fileInputStream = new FileInputStream(
					new File(this.imgDir));  
			// For a 10000-byte file the buffer is 4096 bytes and the chunks go 4096, 4096, then
			// 1808; the buffer is sized once from this first value.
			int bytesAvailable = fileInputStream.available();
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] byteBuffer = new byte[bufferSize];

			// read file and write it into form...
			int bytesRead = fileInputStream.read(byteBuffer, 0,bufferSize);
			if(endFlag){
				fileInputStream.close();
				dos.close();
				return "取消发送图片";
			}

			while (bytesRead > 0) { 
				if(endFlag){
					fileInputStream.close();
					dos.close();
					return "取消发送图片";
				}
				dos.write(byteBuffer, 0, bufferSize);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				// When the file is drained, available is 0, so a zero-length read returns 0 and
				// ends the loop; an empty file skips the loop entirely.
				bytesRead = fileInputStream.read(byteBuffer, 0,bufferSize);
			}

			// send multipart form data necesssary after file
			// data...
			dos.writeBytes("\r\n");
			// The boundary with a trailing "--" marks the end of the multipart body.
			dos.writeBytes(strHeader + strBoundary + strHeader+"\r\n");

			// close streams
			fileInputStream.close();
			dos.flush();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the response read; it also lets conn be used below, since conn
			// is only assigned inside the try.
			return "发送图片出错";
		}
		//得到返回结果
		try {
			BufferedReader inStream = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String str;
			while ((str = inStream.readLine()) != null) {
				if(endFlag){
					inStream.close();
					return "取消发送图片";
				}
				// Lines are joined without their line breaks.
				strContent = strContent + str;
			}
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		    strContent = "发送图片出错";
		}
		return strContent;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread; if no callback was set this throws a NullPointerException.
		this.uploadInterface.uploadResult(result);
	}

}
