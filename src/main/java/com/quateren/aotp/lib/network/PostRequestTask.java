package com.quateren.aotp.lib.network;

// Referenced classes of package com.quateren.aotp.lib.network:
//            NetworkOtpComm, PostRequest

final class PostRequestTask
    implements Runnable {


    /**
     * Same as RequestRunner: the owner is ignored, and run() sends the request synchronously on
     * whatever thread runs it.
     */
    PostRequestTask(NetworkOtpComm networkotpcomm, PostRequest postrequest)
    {
        request = postrequest;
    }

    public final void run()
    {
        request.send();
    }

    private PostRequest request;
}
