/*
 * Wraps a PostRequest as a Runnable whose run simply calls send on the executing thread.
 */
package com.quateren.aotp.lib.network;

final class RequestRunner
    implements Runnable {

    RequestRunner(NetworkOtpComm owner, PostRequest request)
    {
        this.request = request;
    }

    public final void run()
    {
        request.send();
    }

    private PostRequest request;
}
