// Stand-in for the Flutter engine, which no registry here serves: it holds the messenger that
// carries method calls between the Flutter side and the host, and nothing more.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
