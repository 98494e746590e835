package com.valvalio.liblotto.utils;

import android.app.Application;

/**
 * The application class that the manifest names.
 */
public class SingletonApp extends Application {
}
