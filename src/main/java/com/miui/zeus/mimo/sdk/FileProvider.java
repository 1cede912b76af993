package com.miui.zeus.mimo.sdk;

/**
 * The SDK's own provider (authority "<package>.fileprovider"), so its paths stay apart from the
 * host app's; AndroidUtils hands downloaded APKs to the installer through it.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
