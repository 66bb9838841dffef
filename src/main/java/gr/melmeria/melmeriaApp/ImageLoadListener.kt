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
 * Saves the loaded splash ad image where SplashActivity reads it: the folder melmeria on the
 * external storage, under fileName, as Base64 text of the image (PNG or JPEG after imageName's
 * extension).
 */
class ImageLoadListener(private val fileName: String, private val imageName: String, context: Context) :
    SimpleImageLoadingListener() {

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        if (loadedImage == null) return
        val format = if (imageName.endsWith(".png", ignoreCase = true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val bytes = ByteArrayOutputStream()
        loadedImage.compress(format, 100, bytes)
        val dir = File(Environment.getExternalStorageDirectory().toString() + "/melmeria/")
        dir.mkdirs()
        File(dir, fileName).writeText(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
    }
}
