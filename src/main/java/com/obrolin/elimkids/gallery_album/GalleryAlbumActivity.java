package com.obrolin.elimkids.gallery_album;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The drawer's "Gallery" screen, titled in the manifest; its content is not part of this code.
 */
public class GalleryAlbumActivity extends AppCompatActivity {
}
