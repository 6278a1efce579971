// Stand-in for the maker's push SDK (pushsdk): a status reported to a receiver; holds nothing here.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
    @Override
    public String toString() {
        return "SubTagsStatus{}";
    }
}
