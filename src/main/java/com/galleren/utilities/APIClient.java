/*
 * Posts a request body to a server endpoint with Apache HttpClient and sorts the reply into one of
 * the STATUS_ codes. A caller builds an APIClient with an action, calls a postValues overload,
 * which blocks until a reply, timeout or error, then reads getStatus and getResponse; getSuccess
 * turns a code into a boolean. Each call overwrites the shared status and response fields, so an
 * instance holds only its latest result.
 */
package com.galleren.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.galleren.R;

import java.nio.charset.UnsupportedCharsetException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class APIClient{
	
	/**
	 * Static, and reassigned from the API_SERVER_URL string resource by every Context-built
	 * instance, so all instances see the last value read.
	 */
	public static String NAMESPACE ="";
	
	/**
	 * Codes returned by postValues and getStatus; this class itself assigns only NONE, SUCCESS,
	 * ERROR and UN_SUCCESSFUL.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_ERROR = 3;
	public static final int STATUS_SESSION_EXPIRED = 4;
	public static final int STATUS_UN_SUCCESSFUL = 5;
	
	private String apiAction;
	private String apiParams = "";
	private int status;
	String errorMsg;
	private String ret;
	private String errorStackMsg = "";
	private String response;
	private HashMap<String, String> apiParamsList;
	private Exception api_exception;
	
    Activity thisActivity;
    Context mContext;
	/**
	 * The endpoint is the base URL string followed directly by apiAction, with no separator added.
	 * The context must be an Activity or the cast throws ClassCastException; the activity is kept
	 * for the message getters.
	 */
	public APIClient(Context mContext, String apiAction){
		this.apiAction = apiAction;
		thisActivity = (Activity) mContext;
		status = STATUS_NONE;
		errorMsg = "";
		response = "";
		NAMESPACE = mContext.getResources().getString(R.string.API_SERVER_URL);
		this.apiAction = NAMESPACE+apiAction;
		api_exception = null;

		 HttpParams params = new BasicHttpParams();
		 // Expect-continue is off so the POST body goes out with the headers instead of waiting
		 // for a 100 Continue reply.
		 params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		 HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		 int temp = 60 * 1000;

		 //Set the timeout in milliseconds until a connection is established.
		 int timeoutConnection = temp;
		 HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		 //Set the default socket timeout (SO_TIMEOUT) 
		 //in milliseconds which is the timeout for waiting for data.
		 int timeoutSocket = temp;
		 HttpConnectionParams.setSoTimeout(params, timeoutSocket);

		 // Also caps the wait for a connection from the connection manager at 60000 ms.
		 params.setLongParameter("http.conn-manager.timeout", 60000L);
		 httpClient = new DefaultHttpClient(params);
		 localContext = new BasicHttpContext();
    }
	
	/**
	 * Uses apiAction as the full URL with no base prefix and stores no activity, so the message
	 * getters need the other constructor.
	 */
	public APIClient(String apiAction){
		this.apiAction = apiAction;
		status = STATUS_NONE;
		errorMsg = "";
		errorStackMsg = "";
		api_exception = null;
		
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
	   	httpClient = new DefaultHttpClient(params);
		localContext = new BasicHttpContext();
	}	     
	
	/**
	 * Prefixes each line with the app name read through SchoolApplication's static context, which
	 * that class sets in its onCreate.
	 */
	private void logI(String msg){
		Utilities.logI( SchoolApplication.getContext().getResources().getString(R.string.app_name)+","+msg);
	}
	
    ProgressDialog dialog;

    /**
     * Sends the multipart entity as the POST body through a fresh DefaultHttpClient. Status and
     * response are cleared first, so a failed call leaves response null rather than the previous
     * reply.
     */
    public int postValues(MultipartEntity nameValuePairs1)
    {
		status = STATUS_NONE;
		ret = null;
		response =null;
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httppost = new HttpPost(apiAction);		
		logI("Calling API URL = "+apiAction);
		
		
				httppost.setEntity(nameValuePairs1);
				
				
				
				try {
                
					httpresponse=httpclient.execute(httppost);
					logI("Calling API URL httpresponse = "+httpresponse);
					if(httpresponse!=null ) {
                	 // contentType is compared exactly below, so a value such as text/html;
                	 // charset=UTF-8 does not count as text/html.
                	 Header apiheader=httpresponse.getFirstHeader("Content-type");
                	 String contentType=apiheader.getValue().trim();
                	 logI("Response Content Type = "+contentType);
                	 ret = EntityUtils.toString(httpresponse.getEntity());
                	 ret = ret.replaceAll("^^^^^", "");
                	 response =ret;
                	 logI("Servr Response => postValues res"+response);
                	 // The reply is classed by its first non-blank character: [ or { counts as
                	 // success; an empty body leaves chkChar empty and falls through to the
                	 // content-type test.
                	 String chkChar="";
                	 if(!response.equals("")) {
                      chkChar=""+response.trim().charAt(0);
                	 }
                	 if(chkChar.equals("[") || chkChar.equals("{")){
                		 logI("Api client success");
                		 status = STATUS_SUCCESS;
                	 } else if (contentType.equals("text/xml") || contentType.equals("text/html")) {
                		 logI("Api client content type");
                		 status = STATUS_SUCCESS;
                	 } else {
                		 logI("Api client unsuccess");
                		 status = STATUS_UN_SUCCESSFUL;
                	 }
				
					} else {
                		status = STATUS_ERROR;
                		errorMsg = "error";
                	}
				 }catch (UnknownHostException e) {
					 e.printStackTrace();
					 logI("Api error catch response"+e);
					 status = STATUS_ERROR;
					 errorMsg = "error";
				} catch (SocketException e) {
					 e.printStackTrace();
					 logI("Api error catch response"+e);
					 status = STATUS_ERROR;
					 errorMsg = "error";
				} catch (SocketTimeoutException e) {
					 e.printStackTrace();
					 logI("Api error catch response"+e);
					 status = STATUS_ERROR;
					 errorMsg = "error";
				} catch (ConnectTimeoutException e) {
					 e.printStackTrace();
					 logI("Api error catch response"+e);
					 status = STATUS_ERROR;
					 errorMsg = "error";
				} catch (Exception e) {
					 e.printStackTrace();
					 logI("Api error catch response"+e);
					 status = STATUS_ERROR;
					 errorMsg = "error";
				}		
		return status;
    }

    /**
     * Sends params as a UTF-8 body with Content-Type application/json and an api_token header,
     * then classifies the reply by the same rules as the multipart overload, without logging in
     * the catches.
     */
    public int postValues(String params)
    {
		status = STATUS_NONE;
		ret = null;
		response =null;
		HttpClient httpclient=new DefaultHttpClient();
		HttpPost httppost = new HttpPost(apiAction);
		logI("apiaction==>>"+apiAction);
	
		try {
			httppost.setEntity(new StringEntity(params, "UTF-8"));
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		httppost.setHeader("Content-Type","application/json");
		httppost.setHeader("api_token","YOUR_API_TOKEN");
		try {
                
			httpresponse=httpclient.execute(httppost);
			if(httpresponse!=null ) {
				Header apiheader=httpresponse.getFirstHeader("Content-type");
				String contentType=apiheader.getValue().trim();
				 ret = EntityUtils.toString(httpresponse.getEntity());
				 ret = ret.replaceAll("^^^^^", "");
				 response =ret;
				 logI("http response"+response);
				 
				 String chkChar="";
				 if(!response.equals("")) {
					  chkChar=""+response.trim().charAt(0);
				 }
				 if(chkChar.equals("[")){
					 status = STATUS_SUCCESS;
				 }
				 else if(chkChar.equals("{")){
					 status = STATUS_SUCCESS;
				 }
				 else if (contentType.equals("text/xml") || contentType.equals("text/html")) {
					 status = STATUS_SUCCESS;
				 } else {
					 status = STATUS_UN_SUCCESSFUL;
				 }
				
				}
				else {
					status = STATUS_ERROR;
					errorMsg = "error";
				}
		} catch (UnknownHostException e) {
				e.printStackTrace();
				status = STATUS_ERROR;
				errorMsg = "error";
			} catch (SocketException e) {
				e.printStackTrace();
				status = STATUS_ERROR;
				errorMsg = "error";
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				status = STATUS_ERROR;
				errorMsg = "error";
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				status = STATUS_ERROR;
				errorMsg = "error";
			} catch (Exception e) {
				e.printStackTrace();
				status = STATUS_ERROR;
				errorMsg = "error";
			}		
		return status;
    }

	public int getStatus()
	{
		return status;
	}
	
	public String getErrorStack()
	{
		return errorStackMsg;
	}
	
	public Exception getException()
	{
		return api_exception;
	}
	
	 public String getResponse()
	    {
	    	return response;
	    }
	 /**
	  * True for any code outside the listed failures, which among the constants is only
	  * STATUS_SUCCESS: getSuccess(1) is true, getSuccess(3) false, and an unlisted value such as 6
	  * is also true.
	  */
	 public static boolean getSuccess(int status)
	 {
		 if(status == APIClient.STATUS_NONE
				 || status == APIClient.STATUS_FAILED
				 || status == APIClient.STATUS_ERROR
				 || status == APIClient.STATUS_SESSION_EXPIRED
	             || status == APIClient.STATUS_UN_SUCCESSFUL)
		 		 return false;
		 else
			 return true;
	 }

	/**
	 * Not cleared at the start of postValues, so after an execute that throws it still holds the
	 * previous call's response.
	 */
	HttpResponse httpresponse = null;
    DefaultHttpClient httpClient;
    HttpContext localContext;
	HttpPost httpPost = null;
	StringEntity tmp = null;
	
	/**
	 * Both getters return the same internet_problem string whatever the status, read through the
	 * stored activity.
	 */
	public String getFailedMessage() {
	return thisActivity.getResources().getString(R.string.internet_problem);
	}
	public String getErrorMessage() {
		return thisActivity.getResources().getString(R.string.internet_problem);
	}
	
	
}
