// Stand-in for the Umeng push SDK's UTrack: only its ICallBack, the answer to alias calls.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
