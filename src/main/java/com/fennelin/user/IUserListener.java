/*
 * Callbacks passed with each user request; UserImpl reports outcomes through the two on-methods.
 */
package com.fennelin.user;

public interface IUserListener {

    public void startProgressDialog(int requestId);

    public void endProgressDialog(int requestId);


    public void onRequestSuccess(int requestId, Object respInfo);


    public void onRequestError(int requestId, int statusCode, String errorString);

}
