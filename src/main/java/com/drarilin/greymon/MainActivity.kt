/*
 * Android activity that hosts the Flutter app, with no custom overrides.
 */
package com.drarilin.greymon

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
