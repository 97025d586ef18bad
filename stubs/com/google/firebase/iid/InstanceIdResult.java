// Stand-in for Firebase Instance ID's result type (hosted service, not reachable here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
