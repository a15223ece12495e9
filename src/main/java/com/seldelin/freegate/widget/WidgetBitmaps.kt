/*
 * Turns a bitmap into a center-cropped copy with rounded corners: cropSize() computes the crop
 * window and cropRounded() draws it.
 */
package com.seldelin.freegate.widget

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/**
 * Pixel work for the image widgets.
 *
 * All crops center on the middle of the frame.
 */
object WidgetBitmaps {

    /**
     * Center-crops [image] to [ratio] and clips the corners to [radiusPerWidth]
     * of the cropped width.
     */
    fun cropRounded(image: Bitmap, ratio: Float, radiusPerWidth: Float): Bitmap {
        val (cropWidth, cropHeight) = cropSize(image.width, image.height, ratio)
        val shader = BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(
                Matrix().apply {
                    // Shifts the source so the crop window's top-left lands at the canvas origin;
                    // a 1920x1080 image cropped to ratio 1.0 is moved left by 420 and drawn at
                    // 1080x1080.
                    setTranslate(-(image.width - cropWidth) / 2f, -(image.height - cropHeight) / 2f)
                },
            )
        }
        // For example, radiusPerWidth 0.05 on a 1080-wide crop gives a 54 px radius.
        val radius = cropWidth * radiusPerWidth
        return Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawRoundRect(
                RectF(0f, 0f, cropWidth.toFloat(), cropHeight.toFloat()),
                radius,
                radius,
                Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader },
            )
        }
    }

    /**
     * The center-crop window for a [width] x [height] image at [ratio]
     * (width / height). Wide images are cut left/right, tall ones top/bottom —
     * the same rule as [android.widget.ImageView]'s `centerCrop`.
     */
    internal fun cropSize(width: Int, height: Int, ratio: Float): Pair<Int, Int> {
        val imageRatio = width.toFloat() / height.toFloat()
        return if (imageRatio > ratio) {
            // Too wide: keep the full height, trim width.
            val cropWidth = (height * ratio).toInt().coerceAtLeast(1)
            cropWidth to height
        } else {
            // Too tall (or matching): keep the full width, trim height.
            val cropHeight = (width / ratio).toInt().coerceAtLeast(1)
            width to cropHeight
        }
    }
}
