/*
 * Runs as the image loader's completion callback. It compresses the bitmap and replaces the target
 * file with its Base64 text; a null bitmap writes nothing.
 */
package gr.melmeria.melmeriaApp

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.util.Base64
import android.view.View
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Saves the loaded splash ad image as Base64 text in the file fileName under "melmeria/" of the
 * external storage, where SplashActivity reads it at the next start. imageName's extension picks
 * the image format.
 */
class ImageLoadListener(private val fileName: String, private val imageName: String, context: Context) :
    SimpleImageLoadingListener() {

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        if (loadedImage == null) return
        val bytes = ByteArrayOutputStream()
        // The check ignores case, so photo.PNG gives PNG; any other extension, such as .webp,
        // falls back to JPEG.
        val format = if (imageName.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        loadedImage.compress(format, 100, bytes)
        val dir = File(Environment.getExternalStorageDirectory().toString() + "/melmeria/")
        // mkdirs does nothing when the folder already exists; writeText then replaces any earlier
        // file of the same name.
        dir.mkdirs()
        File(dir, fileName).writeText(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
    }
}
