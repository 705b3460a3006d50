package com.quateren.aotp.lib.network;

// Referenced classes of package com.quateren.aotp.lib.network:
//            NetworkOtpComm, PostRequest

final class RequestRunner
    implements Runnable {

    /**
     * The NetworkOtpComm argument is accepted but not kept. run() just calls send() on the calling
     * thread.
     */
    RequestRunner(NetworkOtpComm networkotpcomm, PostRequest postrequest)
    {
        request = postrequest;
    }

    public final void run()
    {
        request.send();
    }

    private PostRequest request;
}
