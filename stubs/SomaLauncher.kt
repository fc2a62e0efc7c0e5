// Stands in for the Android device that hosts the app: under Robolectric it starts the backend
// stand-in, points the app at it, starts MainActivity and saves a PNG of its first screen.
// Run with: mvn -B test -Dtest=SomaLauncher
package com.sydetia.soma.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import com.sydetia.soma.MainActivity
import com.sydetia.soma.data.network.NetworkModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SomaLauncher {
    @Test
    fun start() {
        AndroidKeyStoreStandIn.install()
        val backend = SomaBackendStub().start()
        NetworkModule.baseUrl = backend.baseUrl
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Let start-up routing reach its first screen.
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val out = File("target/soma-start.png")
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Soma started against ${backend.baseUrl}; first screen saved to ${out.absolutePath}")
            }
        }
        backend.stop()
    }
}
