// Stand-in for the Baidu location SDK's BDAbstractLocationListener (the SDK is served by no
// registry here): receives each fix that LocationClient passes on.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
