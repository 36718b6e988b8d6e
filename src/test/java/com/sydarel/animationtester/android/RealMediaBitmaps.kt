package com.sydarel.animationtester.android

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test helper: Robolectric's own MediaStore shadow answers getBitmap with a blank 100 x 100 bitmap;
 * this one decodes the image that the Uri names, as Android does.
 */
@Implements(MediaStore.Images.Media::class)
class RealMediaBitmaps {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap =
            resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }
}
