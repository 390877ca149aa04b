/*
 * Sends a form-encoded POST to the phone-binding endpoint under the main host and parses the reply
 * into a Result. onMakeRequest narrows the task parameters to strings, read in the order
 * verification code, area code, phone number.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class BindPhoneRequest extends ApiRequestTask{
    
    @Override
    protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
        return buildRequest(typed(params, String[].class));
    }

    @Override
    protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
        return parseResult(response, request);
    }

    /**
     * Needs at least three parameters, or the array reads throw. The path is appended directly, so
     * getMainHost has to end with "/".
     */
    protected HttpUriRequest buildRequest(String...params) throws Exception{
        String location = AppPreferences.getInstance().getMainHost();
        location += "account/m_bind_phone";
        
        String verifyCode = params[0];
        
        String phoneCode = params[1];
        // Adds an international "00" prefix, so "86" is sent as "0086". An area code passed with
        // its own prefix keeps it, so "+86" becomes "00+86".
        phoneCode = "00" + phoneCode;

        String phoneNumber = params[2];

        HttpPost httpPost = new HttpPost(location);
        
        //Post Data
        List<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>(3);  
        nameValuePairs.add(new BasicNameValuePair("code", verifyCode));
        nameValuePairs.add(new BasicNameValuePair("area", phoneCode));
        nameValuePairs.add(new BasicNameValuePair("phone", phoneNumber));
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        return httpPost;
    }
    
    protected Result parseResult(String response, HttpUriRequest request) throws Exception {
        return new Result(response);
    }    
}
