/*
 * Connection classes that NetworkUtils maps raw network type codes onto.
 */
package app.sdk.network;

public enum NetworkType {


    NONE,

    MN2G,

    MN3G,

    MN4G,

    WIFI;



}
