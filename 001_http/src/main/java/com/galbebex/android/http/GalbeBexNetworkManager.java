package com.galbebex.android.http;

public class GalbeBexNetworkManager {

    // Name of the folder, in the app cache or on external storage, that holds cached creatives
    public static final String GalbeBex_CACHE_FOLDER = "GalbeBexCache";
}
