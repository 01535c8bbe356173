/* Stand-in for the Baidu ad SDK's settings: with no ads, the keywords are not used. */
package com.baidu.mobads;

public class AdSettings {
    public static void setKey(String[] keys) {
    }
}
