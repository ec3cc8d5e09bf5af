/*
 * Encodes a string into a QR code bitmap with ZXing, drawing each matrix cell in a caller-given
 * dark or light color. Character set, error correction and margin hints are added only when
 * non-empty, so empty strings fall back to ZXing's defaults. The bit matrix is copied row by row
 * into an ARGB_8888 pixel array of exactly width times height.
 */
package com.obdeno.common.qrcode

import android.graphics.Bitmap
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable

object QrCodeGenerator {

    /**
     * Returns null for empty content or a size below 1. Any other WriterException is printed, and
     * the method then returns null as well.
     */
    fun generateQrCode(content: String, width: Int, height: Int, characterSet: String, errorCorrectionLevel: String, margin: String, darkColor: Int, lightColor: Int): Bitmap? {
        if (TextUtils.isEmpty(content)) {
            return null
        }
        if (width <= 0 || height <= 0) {
            return null
        }
        try {
            /* 生成二维码参数设置  */
            val hints = Hashtable<EncodeHintType, String>()
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet) /* 设置字符编码类型 */
            }
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel) /* 设置容错级别 */
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin)
            }
            /*根据内容,格式和参数想成二维码  */
            val codeMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    width, height, hints)
            /*使用比特矩阵画图像*/
            val pixels = IntArray(width * height)
            // Row-major layout: with width 200, cell (x=5, y=2) lands at index 2*200+5 = 405.
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (codeMatrix.get(x, y)) {  /*codeMatrix.get(x，y)方法是获得二维码某个位置的值，  true 深色  false 浅色 */
                        pixels[y * width + x] = darkColor
                    } else {
                        pixels[y * width + x] = lightColor
                    }
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) /*通过像素数组生成bitmap    */
            // The stride equals the width, so each matrix row fills one bitmap row starting at
            // offset 0.
            bitmap.setPixels(pixels, 0,  /*设置bitmap的像素值*/
                    width,
                    0,
                    0,
                    width,
                    height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }
}
