// Stand-in for the in-app billing sample's IabResult (Google's TrivialDrive helper, not served):
// the outcome of a billing operation, a response code and a message.
package com.example.android.trivialdrivesample.util;

public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The response shows as its number, not the sample's response description.
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
