// Stand-in for the maker's push SDK (pushsdk): the notification settings handed to a receiver; holds nothing here.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    @Override
    public String toString() {
        return "PushNotificationBuilder{}";
    }
}
