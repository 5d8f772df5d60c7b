// Stand-in for the Umeng share SDK's Config: its DEBUG switch.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
