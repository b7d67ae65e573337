// Stand-in for Google's com.google.firebase.iid.InstanceIdResult (Firebase instance-ID service,
// which cannot be reached here). Only the member the app reads is kept.
package com.google.firebase.iid;

/**
 * The result of FirebaseInstanceId.getInstanceId(): the token the app sends to its server.
 */
public interface InstanceIdResult {
    String getToken();
}
