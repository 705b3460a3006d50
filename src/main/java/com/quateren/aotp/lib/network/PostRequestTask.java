/*
 * Adapts PostRequest.send to Runnable so the blocking HTTP post can run on another thread.
 */
package com.quateren.aotp.lib.network;

final class PostRequestTask
    implements Runnable {


    PostRequestTask(NetworkOtpComm owner, PostRequest request)
    {
        this.request = request;
    }

    public final void run()
    {
        request.send();
    }

    private PostRequest request;
}
